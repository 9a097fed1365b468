/*
 * Accepts a live chat click and discards it without any effect.
 */
package compose.explore

import org.solbevan.tgnet.TLRPC

private class IgnoreLiveClick : (TLRPC.Chat) -> Unit {
    override fun invoke(chat: TLRPC.Chat) = Unit
}
