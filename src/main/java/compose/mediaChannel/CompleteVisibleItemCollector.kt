package compose.mediaChannel

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.max
import kotlin.math.min

class CompleteVisibleItemCollector(
	private val lazyListState: LazyListState,
	private val completeVisibleItemIndex: MutableIntState
) : FlowCollector<List<LazyListItemInfo>> {
	
	override suspend fun emit(value: List<LazyListItemInfo>) {
		// Index of the item with the largest visible fraction, or -1 when nothing is visible
		val index = value.maxByOrNull { item ->
			val startOffset = lazyListState.layoutInfo.viewportStartOffset
			val endOffset = lazyListState.layoutInfo.viewportEndOffset
			val itemStart = item.offset
			val itemEnd = item.offset + item.size
			val visibleStart = max(itemStart, startOffset)
			val visibleEnd = min(itemEnd, endOffset)
			// Clamped at zero so an item lying outside the viewport scores 0 rather than a
			// negative fraction.
			val visibleSize = (visibleEnd - visibleStart).coerceAtLeast(0)
			// Example: a 200 px item with 150 px inside the viewport scores 0.75. An empty item
			// scores 0 rather than NaN, which would compare greatest.
			if (item.size == 0) 0f else visibleSize.toFloat() / item.size.toFloat()
		}
		?.index ?: -1
		if (completeVisibleItemIndex.intValue != index) {
			completeVisibleItemIndex.intValue = index
		}
	}
}
