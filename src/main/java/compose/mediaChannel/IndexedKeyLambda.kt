/*
 * Adapts a two-argument key function to an index-only one by looking up the item at that index
 * first.
 */
package compose.mediaChannel

import org.solbevan.messenger.MessageObject

internal class IndexedKeyLambda(
    private val key: (Int, MessageObject) -> Any,
    private val items: List<MessageObject>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key.invoke(index, items[index])
}
