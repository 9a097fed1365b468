package compose.mediaChannel

import org.solbevan.messenger.MessageObject

/**
 * Click callback that calls [onMediaClicked] with null.
 */
internal class MediaItemClick(private val onMediaClicked: (MessageObject?) -> Unit) : () -> Unit {
    override fun invoke() {
        // Always passes null, so the receiver never gets a message object.
        onMediaClicked(null)
    }
}
