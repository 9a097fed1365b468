package org.solbevan.features.mediaChannel

internal class ItemsIndexedKeyLambda(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Passes the index and its item to key; index must be within items.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
