/*
 * Binds one message to a share callback, so the resulting no-argument handler forwards that
 * message each time it is invoked.
 */
package compose.mediaChannel

import org.solbevan.messenger.MessageObject

internal class ShareAction(
    onShareClicked: (MessageObject) -> Unit,
    messageItem: MessageObject,
) : () -> Unit {
    private val messageItem = messageItem
    private val onShareClicked = onShareClicked

    override fun invoke() {
        onShareClicked.invoke(messageItem)
    }
}
