/*
 * Tracks the list's most visible item for as long as this suspends, writing its index into
 * completeVisibleItemIndex.
 */
package org.solbevan.features.mediaChannel

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun collectVisibleItemIndex(
    lazyListState: LazyListState,
    completeVisibleItemIndex: MutableIntState
) {
    // snapshotFlow re-reads the visible items on each snapshot change, and distinctUntilChanged
    // skips lists equal to the previous one.
    snapshotFlow { lazyListState.layoutInfo.visibleItemsInfo }
        .distinctUntilChanged()
        .collect(VisibleItemIndexCollector(lazyListState, completeVisibleItemIndex))
}
