/*
 * Builds an avatar view in code for the selected account: a circular TextView with the first
 * letter of the name, and an ImageView stacked above it for the chat photo. The photo is decoded
 * from the FileLoader cache when it is present. Otherwise the view listens for fileLoaded, starts
 * the download, and decodes the photo when a notification for its path arrives.
 */
package compose.explore.components

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.solbevan.messenger.FileLoader
import org.solbevan.messenger.ImageLocation
import org.solbevan.messenger.NotificationCenter
import org.solbevan.messenger.UserConfig
import org.solbevan.messenger.UserObject
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.Theme
import java.io.File

/**
 * A user's or chat's avatar: its first letter on a coloured circle, and the chat's photo over it
 * once that is fetched.
 */
class AvatarImageLoader(context: Context, user: TLRPC.User?, chat: TLRPC.Chat?) : FrameLayout(context),
    NotificationCenter.NotificationCenterDelegate {

    private val account = UserConfig.selectedAccount
    private val imageView = ImageView(context)
    private var photoFile: File? = null

    init {
        // A user's name is preferred over the chat title; for example, a chat titled news with no
        // user shows the letter N.
        val name = if (user != null) UserObject.getUserName(user) else chat?.title ?: ""
        addView(TextView(context).apply {
            text = name.take(1).uppercase()
            gravity = Gravity.CENTER
            setTextColor(0xffffffff.toInt())
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Theme.getColor(Theme.key_chats_actionBackground))
            }
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Only chat is passed to the lookup, so a photo can never come from user.
        val location = ImageLocation.getForUserOrChat(chat, ImageLocation.TYPE_SMALL)
        if (location != null) {
            val file = FileLoader.getInstance(account).getPathToAttach(location.location, null, true)
            photoFile = file
            if (file.exists()) {
                imageView.setImageBitmap(BitmapFactory.decodeFile(file.path))
            } else {
                // The observer is registered before the load starts, so a fileLoaded sent as soon
                // as loading begins is not missed.
                NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.fileLoaded)
                FileLoader.getInstance(account).loadFile(location, chat, null, 0, 1)
            }
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // photoFile is set only when a location was found, so with no location every notification
        // returns here.
        val file = photoFile ?: return
        // args[0] is compared with the full cached path; notifications for other files are ignored
        // and the observer stays registered.
        if (id == NotificationCenter.fileLoaded && file.path == args[0]) {
            NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.fileLoaded)
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.path))
        }
    }
}
