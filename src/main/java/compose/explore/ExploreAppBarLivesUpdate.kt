/*
 * Replaces the shown lives with a fresh result and sets startOffset to the number of lives, capped
 * at maxLivesCount.
 */
package compose.explore

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.solbevan.tgnet.TLRPC

internal class ExploreAppBarLivesUpdate(
    private val lives: SnapshotStateList<TLRPC.Chat>,
    private val maxLivesCount: Int,
    private val startOffset: MutableIntState,
) : (List<TLRPC.Chat>?) -> Unit {
    override fun invoke(result: List<TLRPC.Chat>?) {
        lives.clear()
        lives.addAll(result!!)
        // For example, with a cap of 5, seven lives give 5 and three lives give 3.
        startOffset.intValue = if (lives.size <= maxLivesCount) lives.size else maxLivesCount
    }
}
