/*
 * Binds one message to a save callback, giving a no-argument handler that passes that message on
 * when invoked.
 */
package compose.mediaChannel

import org.solbevan.messenger.MessageObject

internal class SaveAction(
    onSaveClicked: (MessageObject) -> Unit,
    messageItem: MessageObject,
) : () -> Unit {
    private val messageItem = messageItem
    private val onSaveClicked = onSaveClicked

    override fun invoke() {
        onSaveClicked.invoke(messageItem)
    }
}
