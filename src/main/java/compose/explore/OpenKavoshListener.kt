/*
 * Opens a KavoshScreen built from the given message on top of the screen.
 */
package compose.explore

import compose.kavosh.KavoshScreen

import org.solbevan.messenger.MessageObject

class OpenKavoshListener(
    private val screen: ExploreScreen
) : (MessageObject) -> Unit {
    override fun invoke(message: MessageObject) {
        screen.presentFragment(KavoshScreen(message))
    }
}
