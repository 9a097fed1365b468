package org.solbevan.features.mediaChannel

import org.solbevan.messenger.MessageObject

class MediaChannelKeyLambda(
    private val key: ((Int, Any) -> Any),
    private val items: List<MessageObject>,
) : (Int) -> Any {
    /**
     * Passes the index and the item at that index to key. index must be a valid index into items.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
