/*
 * Reacts to a chat click by setting openDialog to true and ignores which chat was clicked.
 */
package compose.explore

import androidx.compose.runtime.MutableState
import org.solbevan.tgnet.TLRPC

private class ExploreContentChatClick(
    private val openDialog: MutableState<Boolean>,
) : (TLRPC.Chat?) -> Unit {
    override fun invoke(chat: TLRPC.Chat?) {
        openDialog.value = true
    }
}
