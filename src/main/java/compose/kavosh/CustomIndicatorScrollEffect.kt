package compose.kavosh

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState

/**
 * Puts the item two before the current page first. For example, page 5 scrolls item 3 to the
 * start, and pages 0 and 1 scroll item 0 to the start.
 */
suspend fun scrollIndicatorToPage(indicatorState: LazyListState, pagerState: PagerState) {
    indicatorState.animateScrollToItem((pagerState.currentPage - 2).coerceAtLeast(0))
}
