/*
 * Binds one message to a media-click callback, turning a handler that receives only the tapped
 * KavoshMediaCell into one that also passes that message.
 */
package compose.mediaChannel

import org.solbevan.messenger.MessageObject
import org.solbevan.features.explore.cells.KavoshMediaCell

internal class MediaClickAction(
    onMediaClicked: (KavoshMediaCell, MessageObject) -> Unit,
    messageItem: MessageObject,
) : (KavoshMediaCell) -> Unit {
    private val messageItem = messageItem
    private val onMediaClicked = onMediaClicked

    override fun invoke(cell: KavoshMediaCell) {
        onMediaClicked.invoke(cell, messageItem)
    }
}
