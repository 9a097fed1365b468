/*
 * Handles a tap on a live chat in the app bar. With exactly one live it opens that chat directly;
 * otherwise it posts the chat to chatClick.
 */
package compose.explore

import androidx.compose.runtime.snapshots.SnapshotStateList
import org.solbevan.tgnet.TLRPC

internal class ExploreAppBarLivesChatClick(
    private val lives: SnapshotStateList<TLRPC.Chat>,
    private val screen: ExploreScreen,
    private val chat: TLRPC.Chat?,
) : () -> Unit {
    override fun invoke() {
        if (lives.size == 1) {
            screen.openLive(chat!!)
        } else {
            screen.chatClick.postValue(chat!!)
        }
    }
}
