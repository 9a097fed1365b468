package compose.explore

import org.solbevan.messenger.FileLoader
import org.solbevan.messenger.ImageLocation
import org.solbevan.messenger.UserConfig
import org.solbevan.tgnet.TLRPC
import java.io.File

/** A chat photo as an image model: its cached file, which is fetched from the server when it is not there yet. */
class FileLocation(location: TLRPC.FileLocation) :
    File(FileLoader.getInstance(UserConfig.selectedAccount).getPathToAttach(location, null, true).path) {
    init {
        // Building another instance while the photo is still missing starts another load request.
        if (!exists()) {
            FileLoader.getInstance(UserConfig.selectedAccount).loadFile(ImageLocation().also { it.location = location }, null, null, 0, 1)
        }
    }
}

/** An image that the app ships among its assets, as an image model. */
fun assetImageUri(name: String): String = "file:///android_asset/$name"
