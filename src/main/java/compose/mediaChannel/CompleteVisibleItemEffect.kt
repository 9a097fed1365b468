/*
 * Turns the list's visible items into a snapshot flow and drops repeats. Each new list goes to
 * CompleteVisibleItemCollector, which stores the most visible item's index; invoke suspends while
 * collecting.
 */
package compose.mediaChannel

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

class CompleteVisibleItemEffect(
	private val lazyListState: LazyListState,
	private val completeVisibleItemIndex: MutableIntState
) {
	suspend operator fun invoke() {
		snapshotFlow(VisibleItemsSnapshot(lazyListState))
			.distinctUntilChanged()
			.collect(
				CompleteVisibleItemCollector(lazyListState, completeVisibleItemIndex)
			)
	}
}
