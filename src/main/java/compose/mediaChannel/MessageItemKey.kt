/*
 * Key function for list items that uses each message's id and ignores its position.
 */
package compose.mediaChannel

import org.solbevan.messenger.MessageObject

object MessageItemKey : (Int, MessageObject) -> Int {
	override fun invoke(
		index: Int,
		item: MessageObject
	): Int {
		return item.id
	}
}
