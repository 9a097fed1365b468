package org.solbevan.features.mediaChannel

internal class ItemsIndexedKeyLambda(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Passes the index and its item to key; i must be within items.
     */
    override fun invoke(i: Int): Any {
        return key.invoke(i, items[i])
    }
}
