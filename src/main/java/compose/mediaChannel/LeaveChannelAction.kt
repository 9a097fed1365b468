/*
 * Callback that calls the screen's leaveChannel, then sets showBottomSheet to false.
 */
package compose.mediaChannel

private class LeaveChannelAction(
    private val screen: MediaChannelScreen
) : Function0<Unit> {
    override fun invoke() {
        screen.leaveChannel()
        screen.showBottomSheet = false
    }
}
