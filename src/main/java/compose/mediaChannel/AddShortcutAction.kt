/*
 * Callback that calls the screen's addShortcut, then sets showBottomSheet to false.
 */
package compose.mediaChannel

private class AddShortcutAction(
    private val screen: MediaChannelScreen
) : Function0<Unit> {
    override fun invoke() {
        screen.addShortcut()
        screen.showBottomSheet = false
    }
}
