package compose.explore

import org.solbevan.messenger.MessageObject

/**
 * No-op message callback; any message passed in is ignored.
 */
internal object ExploreScreenContent1 : (MessageObject) -> Unit {
    override fun invoke(it: MessageObject) {}
}
