/*
 * Snapshot block that returns the list's visible item info, so reading layoutInfo makes
 * snapshotFlow emit again on layout changes.
 */
package compose.mediaChannel

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState

class VisibleItemsSnapshot(

	private val lazyListState: LazyListState
) : () -> List<LazyListItemInfo> {
	
	override fun invoke(): List<LazyListItemInfo> {
		return lazyListState.layoutInfo.visibleItemsInfo
	}
}
