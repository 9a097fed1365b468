/*
 * Callback that adds a loaded batch of trend strings to the end of the shared snapshot list,
 * keeping the order they arrive in.
 */
package compose.explore

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class AppendLoadedTrends(private val trends: SnapshotStateList<String>) : (ArrayList<String>?) -> Unit {
    override fun invoke(loaded: ArrayList<String>?) {
        // A null result is ignored and existing trends stay unchanged.
        if (loaded != null) {
            trends.addAll(loaded)
        }
    }
}
