package compose.mediaChannel

import android.content.Context
import compose.mediaChannel.component.MediaChannelPhotoVideoCell
import org.solbevan.messenger.MessageObject

/** Factory that creates a [MediaChannelPhotoVideoCell] from context and sets [messageObject] on it. */
internal class MediaItemCellFactory(private val messageObject: MessageObject) : (Context) -> MediaChannelPhotoVideoCell {
    override fun invoke(ctx: Context): MediaChannelPhotoVideoCell {
        val cell = MediaChannelPhotoVideoCell(ctx)
        // This runs only when a cell is created, so the cell gets the messageObject held by this
        // factory.
        cell.setItem(messageObject, false)
        return cell
    }
}
