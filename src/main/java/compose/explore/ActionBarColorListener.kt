/*
 * Repaints the screen's action bar with its themed default background on every call, ignoring the
 * Boolean.
 */
package compose.explore

class ActionBarColorListener(
    private val screen: ExploreScreen
) : (Boolean?) -> Unit {
    override fun invoke(value: Boolean?) {
        screen.actionBar.setBackgroundColor(screen.getThemedColor("actionBarDefault"))
    }
}
