package org.solbevan.features.mediaChannel

class HighlightItemKeyDefault(private val items: List<*>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // An out-of-range i throws here; every valid index yields a null key.
        items[i]
        return null
    }
}
