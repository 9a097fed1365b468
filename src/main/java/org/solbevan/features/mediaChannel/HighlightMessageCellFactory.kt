/*
 * Creates a MessageCell from a Context and binds the captured message to it.
 */
package org.solbevan.features.mediaChannel

import android.content.Context
import org.solbevan.features.explore.cells.MessageCell
import org.solbevan.messenger.MessageObject

private class HighlightMessageCellFactory(private val item: MessageObject) : (Context) -> MessageCell {
    override fun invoke(ctx: Context): MessageCell {
        return MessageCell(ctx, true).apply {
            // The message is set right after construction, with null as the second argument.
            setMessageObject(item, null)
        }
    }
}
