/*
 * Callback that simply runs the wrapped onClick lambda each time it is invoked.
 */
package compose.mediaChannel

private class StoryLayoutClick(
    private val onClick: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        onClick()
    }
}
