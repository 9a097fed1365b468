/*
 * Sets the dialog-open state to true on any chat click, ignoring which chat, even null.
 */
package compose.explore

import androidx.compose.runtime.MutableState
import org.solbevan.tgnet.TLRPC

private class ChatClickOpensDialog(
    private val openDialog: MutableState<Boolean>
) : (TLRPC.Chat?) -> Unit {
    override fun invoke(chat: TLRPC.Chat?) {
        openDialog.value = true
    }
}
