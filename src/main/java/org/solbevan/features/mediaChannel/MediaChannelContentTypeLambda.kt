/*
 * Content-type function for a lazy layout over messages; every item shares the null type, so
 * Compose treats them all as one kind.
 */
package org.solbevan.features.mediaChannel

import org.solbevan.messenger.MessageObject

class MediaChannelContentTypeLambda(
    private val items: List<MessageObject>
) : (Int) -> Any? {
    /**
     * Always yields null, but it indexes items first, so an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
