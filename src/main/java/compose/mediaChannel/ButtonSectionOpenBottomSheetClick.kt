/*
 * Function object that forwards each call to the open-bottom-sheet callback.
 */
package compose.mediaChannel

internal class ButtonSectionOpenBottomSheetClick(
    private val onOpenBottomSheet: () -> Unit,
) : () -> Unit {
    override fun invoke() = onOpenBottomSheet()
}
