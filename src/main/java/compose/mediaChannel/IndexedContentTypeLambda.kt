package compose.mediaChannel

import org.solbevan.messenger.MessageObject

/**
 * Every item gets the same null content type, so any cell can be reused.
 */
internal class IndexedContentTypeLambda(
    private val items: List<MessageObject>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is still looked up, so an out-of-range index fails here
        items[index]
        return null
    }
}
