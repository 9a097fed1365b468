/*
 * Content-type function for a lazy layout: it checks each index against items, then reports no
 * type.
 */
package org.solbevan.features.mediaChannel

class HighlightItemContentType(private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here; every valid index yields the null content type.
        items[index]
        return null
    }
}
