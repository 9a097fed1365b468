/*
 * Builds a MessageCell for the given Context, passing true as its second argument, and binds the
 * captured message to it through setMessageObject.
 */
package compose.mediaChannel

import android.content.Context
import org.solbevan.messenger.MessageObject
import org.solbevan.features.explore.cells.MessageCell
import kotlin.jvm.internal.Lambda

internal class HighlightCellFactory(
    private val item: MessageObject
) : Lambda<MessageCell>(1), Function1<Context, MessageCell> {
    override fun invoke(ctx: Context): MessageCell {
        return MessageCell(ctx, true).apply {
            setMessageObject(item, null)
        }
    }
}
