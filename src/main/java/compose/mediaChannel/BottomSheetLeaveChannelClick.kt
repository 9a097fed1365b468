/*
 * Function object that forwards each call to the leave-channel callback.
 */
package compose.mediaChannel

internal class BottomSheetLeaveChannelClick(
    private val onLeaveChannelClicked: () -> Unit,
) : () -> Unit {
    override fun invoke() = onLeaveChannelClicked()
}
