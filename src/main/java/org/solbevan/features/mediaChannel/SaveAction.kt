/*
 * Wraps a save callback around a fixed message so it can be invoked with no arguments.
 */
package org.solbevan.features.mediaChannel

import org.solbevan.messenger.MessageObject

internal class SaveAction(
    private val onSaveClicked: (MessageObject) -> Unit,
    private val messageItem: MessageObject,
) : () -> Unit {
    override fun invoke() {
        onSaveClicked(messageItem)
    }
}
