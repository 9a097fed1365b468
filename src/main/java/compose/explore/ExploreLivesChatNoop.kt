/*
 * A chat click handler that ignores the chat and does nothing.
 */
package compose.explore

import org.solbevan.tgnet.TLRPC

private object ExploreLivesChatNoop : (TLRPC.Chat) -> Unit {
    override fun invoke(chat: TLRPC.Chat) {}
}
