/*
 * Stores the grid's first visible item index and pixel offset in the view model, but only while no
 * scroll is in progress.
 */
package org.solbevan.features.mediaChannel

import androidx.compose.foundation.lazy.grid.LazyGridState

fun saveGridScrollPosition(lazyGridState: LazyGridState, viewModel: MediaChannelViewModel) {
    if (!lazyGridState.isScrollInProgress) {
        viewModel.scrollIndex = lazyGridState.firstVisibleItemIndex
        viewModel.scrollOffset = lazyGridState.firstVisibleItemScrollOffset
    }
}
