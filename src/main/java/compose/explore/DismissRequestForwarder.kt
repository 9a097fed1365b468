/*
 * Passes each dismiss request unchanged to the wrapped onDismissRequest callback.
 */
package compose.explore

private class DismissRequestForwarder(
    private val onDismissRequest: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onDismissRequest()
    }
}
