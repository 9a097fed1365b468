/*
 * Stores the first visible index and its offset only while no scroll is in progress, so mid-fling
 * positions are not saved.
 */
package compose.mediaChannel

import androidx.compose.foundation.lazy.grid.LazyGridState

internal fun saveScrollPosition(lazyGridState: LazyGridState, viewModel: MediaChannelViewModel) {
    if (!lazyGridState.isScrollInProgress) {
        viewModel.scrollIndex = lazyGridState.firstVisibleItemIndex
        viewModel.scrollOffset = lazyGridState.firstVisibleItemScrollOffset
    }
}
