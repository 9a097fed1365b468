/*
 * Function object that forwards each call to the header messages callback.
 */
package compose.mediaChannel

internal class ButtonSectionMessagesClick(
    private val onHeaderMessagesButton: () -> Unit,
) : () -> Unit {
    override fun invoke() = onHeaderMessagesButton()
}
