/*
 * Binds one message to a share-out callback, producing a no-argument handler that forwards that
 * message each time it is called.
 */
package compose.mediaChannel

import org.solbevan.messenger.MessageObject

internal class ShareOutAction(
    onShareOutClicked: (MessageObject) -> Unit,
    messageItem: MessageObject,
) : () -> Unit {
    private val messageItem = messageItem
    private val onShareOutClicked = onShareOutClicked

    override fun invoke() {
        onShareOutClicked.invoke(messageItem)
    }
}
