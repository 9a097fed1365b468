/*
 * Suspending jump of the list to a fixed item index, without animation.
 */
package compose.mediaChannel

import androidx.compose.foundation.lazy.LazyListState

class ScrollToItemAction(
	private val lazyListState: LazyListState,
	private val index: Int
) {
	suspend operator fun invoke() {
		lazyListState.scrollToItem(index)
	}
}
