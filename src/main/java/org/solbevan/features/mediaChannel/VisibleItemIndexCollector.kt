package org.solbevan.features.mediaChannel

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.max
import kotlin.math.min

/**
 * Writes the index of the list item with the largest visible fraction, or -1 when none are
 * visible.
 */
class VisibleItemIndexCollector(
    private val lazyListState: LazyListState,
    private val completeVisibleItemIndex: MutableIntState
) : FlowCollector<List<LazyListItemInfo>> {
    override suspend fun emit(value: List<LazyListItemInfo>) {
        val visibleAreaStart = lazyListState.layoutInfo.viewportStartOffset
        val visibleAreaEnd = lazyListState.layoutInfo.viewportEndOffset

        // Find the item that best fits the visible area
        val bestItem = value.maxByOrNull { item ->
            val visibleStart = max(item.offset, visibleAreaStart)
            val visibleEnd = min(item.offset + item.size, visibleAreaEnd)
            val visibleSize = (visibleEnd - visibleStart).coerceAtLeast(0)
            // Example: viewport 0..1000, offset -50, size 200 gives visible 0..150, so 150/200 =
            // 0.75. On ties, the first item wins. An empty item scores 0 rather than NaN.
            if (item.size == 0) 0f else visibleSize / item.size.toFloat() // visible fraction of the item
        }

        // Update only when the most visible item has changed
        val bestItemIndex = bestItem?.index ?: -1
        // The state is written only when the index changes, which avoids needless snapshot writes.
        if (completeVisibleItemIndex.intValue != bestItemIndex) {
            completeVisibleItemIndex.intValue = bestItemIndex
        }
    }
}
