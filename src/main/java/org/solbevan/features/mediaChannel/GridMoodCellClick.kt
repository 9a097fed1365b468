/*
 * A cell click handler that ignores which cell was tapped: it scrolls the list to the index it was
 * built with and turns off the screen's grid mode.
 */
package org.solbevan.features.mediaChannel

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.solbevan.features.explore.cells.KavoshMediaCell

internal class GridMoodCellClick(
    private val scope: CoroutineScope,
    private val screen: MediaChannelScreen,
    private val lazyListState: LazyListState,
    private val index: Int,
) : (KavoshMediaCell) -> Unit {
    override fun invoke(cell: KavoshMediaCell) {
        // The scroll runs in a launched coroutine, so it may finish after showInGridMood has
        // already been set to false.
        scope.launch { lazyListState.scrollToItem(index) }
        screen.showInGridMood = false
    }
}
