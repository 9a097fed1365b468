/*
 * Function object that forwards each call to the add-shortcut callback.
 */
package compose.mediaChannel

internal class BottomSheetAddShortcutClick(
    private val onAddShortcutClicked: () -> Unit,
) : () -> Unit {
    override fun invoke() = onAddShortcutClicked()
}
