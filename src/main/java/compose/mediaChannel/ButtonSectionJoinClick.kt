/*
 * Function object that forwards each call to the header join callback.
 */
package compose.mediaChannel

internal class ButtonSectionJoinClick(
    private val onHeaderJoinButton: () -> Unit,
) : () -> Unit {
    override fun invoke() = onHeaderJoinButton()
}
