/*
 * Callback that calls the screen's onSettingButtonClicked, then sets showBottomSheet to false.
 */
package compose.mediaChannel

private class SettingAction(
    private val screen:MediaChannelScreen
) : Function0<Unit> {
    override fun invoke() {
        screen.onSettingButtonClicked()
        screen.showBottomSheet = false
    }
}
