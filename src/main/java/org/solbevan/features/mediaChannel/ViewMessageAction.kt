/*
 * Holds one message and passes it to the view-message callback whenever this no-argument action is
 * invoked.
 */
package org.solbevan.features.mediaChannel

import org.solbevan.messenger.MessageObject

internal class ViewMessageAction(
    private val onViewMessageClicked: (MessageObject) -> Unit,
    private val messageItem: MessageObject,
) : () -> Unit {
    override fun invoke() {
        onViewMessageClicked(messageItem)
    }
}
