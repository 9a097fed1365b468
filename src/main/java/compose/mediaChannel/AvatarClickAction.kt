/*
 * Binds one message to an avatar callback, so a no-argument click handler reports that message's
 * dialogId when invoked.
 */
package compose.mediaChannel

import org.solbevan.messenger.MessageObject

internal class AvatarClickAction(
    onAvatarClicked: (Long) -> Unit,
    messageItem: MessageObject,
) : () -> Unit {
    private val messageItem = messageItem
    private val onAvatarClicked = onAvatarClicked

    override fun invoke() {
        onAvatarClicked.invoke(messageItem.dialogId)
    }
}
