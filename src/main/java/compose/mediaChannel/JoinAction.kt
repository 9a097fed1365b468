/*
 * No-argument callback that forwards each tap to the screen's onJoinButtonClicked.
 */
package compose.mediaChannel

private class JoinAction(
    private val screen: MediaChannelScreen
) : Function0<Unit> {
    override fun invoke() {
        screen.onJoinButtonClicked()
    }
}
