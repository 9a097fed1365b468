/*
 * Forwards a dismiss request from the list to the supplied onDismissRequest callback.
 */
package compose.explore

private class ExploreListDismissAction(
    private val onDismissRequest: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismissRequest()
    }
}
