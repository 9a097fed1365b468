/*
 * Binds one message to a view-message callback, so a no-argument click handler can open that
 * message by passing it on when invoked.
 */
package compose.mediaChannel

import org.solbevan.messenger.MessageObject

internal class ViewMessageAction(
    onViewMessageClicked: (MessageObject) -> Unit,
    messageItem: MessageObject,
) : () -> Unit {
    private val messageItem = messageItem
    private val onViewMessageClicked = onViewMessageClicked

    override fun invoke() {
        onViewMessageClicked.invoke(messageItem)
    }
}
