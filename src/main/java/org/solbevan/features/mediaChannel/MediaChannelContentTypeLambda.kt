package org.solbevan.features.mediaChannel

import org.solbevan.messenger.MessageObject

class MediaChannelCountLambda (
    private val items: List<MessageObject>
) : (Int) -> Any? {
    /**
     * Always yields null, but it indexes items first, so an out-of-range p throws.
     */
    override fun invoke(p: Int): Any? {
        items[p]
        return null
    }
}
