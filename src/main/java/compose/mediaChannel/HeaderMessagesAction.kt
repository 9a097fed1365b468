/*
 * No-argument callback that forwards each tap to the screen's headerMessagesButtonClicked.
 */
package compose.mediaChannel

private class HeaderMessagesAction(
    private val screen: MediaChannelScreen
) : Function0<Unit> {
    override fun invoke() {
        screen.headerMessagesButtonClicked()
    }
}
