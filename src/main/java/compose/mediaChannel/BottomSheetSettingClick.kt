/*
 * Function object that forwards each call to the settings callback.
 */
package compose.mediaChannel

internal class BottomSheetSettingClick(
    private val onSettingClicked: () -> Unit,
) : () -> Unit {
    override fun invoke() = onSettingClicked()
}
