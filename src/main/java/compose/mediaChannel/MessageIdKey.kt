/*
 * A key function that ignores the index and returns the message's id.
 */
package compose.mediaChannel

import org.solbevan.messenger.MessageObject

internal object MessageIdKey : (Int, MessageObject) -> Int {
    override fun invoke(index: Int, messageItem: MessageObject): Int = messageItem.id
}
