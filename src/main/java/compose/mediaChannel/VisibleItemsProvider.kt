/*
 * Each call returns the items laid out and visible right now, read fresh from layoutInfo rather
 * than cached.
 */
package compose.mediaChannel

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState

internal class VisibleItemsProvider(private val lazyListState: LazyListState) : () -> List<LazyListItemInfo> {

    override fun invoke() = lazyListState.layoutInfo.visibleItemsInfo
}
