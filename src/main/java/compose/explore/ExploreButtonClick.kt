/*
 * Wraps a click lambda so that invoking this object runs onClick once.
 */
package compose.explore

private class ExploreButtonClick(
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
