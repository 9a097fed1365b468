/*
 * Forwards a no-argument click straight to the wrapped onClick callback.
 */
package compose.explore

private class ButtonClickForwarder(
    private val onClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
