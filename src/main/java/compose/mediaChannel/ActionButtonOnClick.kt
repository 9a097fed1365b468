/*
 * Wraps a click callback as a function object that forwards each call unchanged.
 */
package compose.mediaChannel

internal class ActionButtonOnClick(
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() = onClick()
}
