/*
 * A no-argument action that forwards its stored message to the share-out callback each time it
 * runs.
 */
package org.solbevan.features.mediaChannel

import org.solbevan.messenger.MessageObject

internal class ShareOutAction(
    private val onShareOutClicked: (MessageObject) -> Unit,
    private val messageItem: MessageObject,
) : () -> Unit {
    override fun invoke() {
        onShareOutClicked(messageItem)
    }
}
