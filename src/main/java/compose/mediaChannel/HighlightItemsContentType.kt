/*
 * Answers content-type queries by index against the message list it holds, giving the same null
 * answer for every message it finds.
 */
package compose.mediaChannel

import org.solbevan.messenger.MessageObject
import kotlin.jvm.internal.Lambda

/**
 * Content-type lambda for indexed items. It always returns null, so all items share one content
 * type. An index outside items throws.
 */
class HighlightItemsContentType(
    private val items: List<MessageObject>
) : Lambda<Nothing?>(1), Function1<Int, Nothing?> {
    override fun invoke(index: Int): Nothing? {
        // the item is read, but every item has the default null content type
        items[index]
        return null
    }
}
