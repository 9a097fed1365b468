/*
 * Theme-change callback that TrendsThemedContent wraps as an observer. It repaints the
 * TrendsScreen action bar background with the screen's current actionBarDefault colour.
 */
package compose.explore

internal class TrendsActionBarColorListener(val screen: TrendsScreen) : Function1<Boolean?, Unit> {

    /**
     * The Boolean is ignored; any theme change re-reads the action bar colour.
     */
    override fun invoke(value: Boolean?) {
        screen.actionBar.setBackgroundColor(screen.getThemedColor("actionBarDefault"))
    }
}
