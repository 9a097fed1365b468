/*
 * Callback that calls the screen's reportChat, then sets showBottomSheet to false.
 */
package compose.mediaChannel

private class ReportChatAction(
    private val screen: MediaChannelScreen
) : Function0<Unit> {
    override fun invoke() {
        screen.reportChat()
        screen.showBottomSheet = false
    }
}
