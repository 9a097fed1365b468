package compose.mediaChannel

/**
 * Action-button callback that invokes [onClick].
 */
internal class SheetActionButtonClick(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        // Forwards every call unchanged, with no guard against repeated taps.
        onClick()
    }
}
