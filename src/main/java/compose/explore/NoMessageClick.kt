/*
 * Placeholder message click handler for callers that must pass one but want taps to have no
 * effect.
 */
package compose.explore

import org.solbevan.messenger.MessageObject

/**
 * No-op message callback; any message passed in is ignored.
 */
internal object NoMessageClick : (MessageObject) -> Unit {
    override fun invoke(message: MessageObject) {}
}
