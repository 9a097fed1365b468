/*
 * Stores a received chat list into Compose state, keeping the previous list when the new one is
 * empty.
 */
package compose.explore

import androidx.compose.runtime.MutableState
import org.solbevan.tgnet.TLRPC

private class LiveChatsListener(
    private val liveChats: MutableState<List<TLRPC.Chat>>
) : (List<TLRPC.Chat>?) -> Unit {
    override fun invoke(chats: List<TLRPC.Chat>?) {
        if (chats!!.isNotEmpty()) {
            liveChats.value = chats
        }
    }
}
