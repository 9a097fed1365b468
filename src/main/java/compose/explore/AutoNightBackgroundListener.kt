/*
 * Pushes the theme's gray background into Compose state on each call; the Boolean argument is
 * ignored.
 */
package compose.explore

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import org.solbevan.ui.ActionBar.Theme

// Re-reads the background color after the auto-night theme check.
private class AutoNightBackgroundListener(
    private val backgroundColor: MutableState<Color>
) : (Boolean?) -> Unit {
    override fun invoke(value: Boolean?) {
        // Must run before the color read below so it sees the current theme.
        Theme.checkAutoNightThemeConditions()
        backgroundColor.value = Color(Theme.getColor("windowBackgroundGray"))
    }
}
