/*
 * Reports whether the staggered grid shows its last item by comparing the last visible index with
 * the total count.
 */
package compose.explore

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

private class ExploreListEndReached(
    private val listState: LazyStaggeredGridState,
) : () -> Boolean {
    override fun invoke(): Boolean {
        val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
        // With no visible items the index falls back to 0, so an empty grid counts as at the end.
        val lastVisibleIndex = lastVisibleItem?.index ?: 0
        val total = listState.layoutInfo.totalItemsCount
        return lastVisibleIndex >= total - 1
    }
}
