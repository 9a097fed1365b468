package org.solbevan.features.kavosh

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState

suspend fun scrollIndicatorToPage(indicatorState: LazyListState, pagerState: PagerState) {
    // Scrolls so the current page's item sits two slots after the first visible one, or to the
    // first item on pages 0 and 1.
    val indicatorPage = (pagerState.currentPage - 2).coerceAtLeast(0)
    indicatorState.animateScrollToItem(indicatorPage)
}
