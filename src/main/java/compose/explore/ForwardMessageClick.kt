/*
 * Click wrapper that PostItem keeps in its remembered slot and hands to GridPost; it is rebuilt
 * only when messageOnClick changes.
 */
package compose.explore

import org.solbevan.messenger.MessageObject

/**
 * Forwards the clicked message unchanged to messageOnClick.
 */
internal class ForwardMessageClick(private val messageOnClick: (MessageObject) -> Unit) : (MessageObject) -> Unit {
    override fun invoke(message: MessageObject) {
        messageOnClick(message)
    }
}
