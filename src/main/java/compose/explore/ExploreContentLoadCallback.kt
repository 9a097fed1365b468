/*
 * Appends a batch of loaded items to the shared list and records the list's new size in
 * currentSize.
 */
package compose.explore

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class ExploreContentLoadCallback(
    private val list: SnapshotStateList<Any?>,
    private val currentSize: MutableIntState,
) : (ArrayList<Any?>?) -> Unit {
    override fun invoke(newItems: ArrayList<Any?>?) {
        // A null batch leaves both the list and currentSize unchanged.
        if (newItems != null) {
            // The items are copied into a fresh list and then added in a single addAll call.
            val safeList = ArrayList<Any?>()
            safeList += newItems
            list.addAll(safeList)
            currentSize.intValue = list.size
        }
    }
}
