/*
 * Binds one message to an avatar callback, so invoking this with no arguments reports that
 * message's dialogId.
 */
package org.solbevan.features.mediaChannel

import org.solbevan.messenger.MessageObject

internal class AvatarClickAction(
    private val onAvatarClicked: (Long) -> Unit,
    private val messageItem: MessageObject,
) : () -> Unit {
    override fun invoke() {
        onAvatarClicked(messageItem.dialogId)
    }
}
