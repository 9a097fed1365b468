/*
 * Starts the next search once the grid reports that its end is reached, and hands the results to
 * ExploreContentLoadCallback.
 */
package compose.explore

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import compose.explore.vm.ExploreViewModel

private suspend fun loadMoreIfEndReached(
    list: SnapshotStateList<Any?>,
    model: ExploreViewModel,
    isEndReached: State<Boolean>,
    currentSize: MutableIntState,
) {
    if (!isEndReached.value) return
    // Ask for the next 20 items before starting the search
    currentSize.intValue = list.size + 20
    model.search(ExploreContentLoadCallback(list, currentSize))
}
