package org.solbevan.features.kavosh

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState

suspend fun scrollIndicatorToPage(indicatorState: LazyListState, pagerState: PagerState) {
    // Scrolls so the current page's item sits two slots after the first visible one.
    val indicatorPage = pagerState.currentPage - 2
    indicatorState.animateScrollToItem(indicatorPage)
}
