package org.solbevan.features.mediaChannel

internal class ItemsIndexedContentTypeLambda(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // Default content type: every item shares the null type.
    override fun invoke(index: Int): Any? {
        // Reads the item anyway, so an out-of-range index still throws.
        items[index]
        return null
    }
}
