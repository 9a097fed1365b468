/*
 * Theme-change callback for the screen background. After Theme re-checks its automatic night
 * conditions, the current windowBackgroundGray colour is handed, with the backgroundColor state,
 * to contentLambda5.
 */
package compose.explore

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import org.solbevan.ui.ActionBar.Theme

/**
 * Ignores its argument and always re-reads windowBackgroundGray into backgroundColor.
 */
internal class BackgroundThemeListener(private val backgroundColor: MutableState<Color>) : (Boolean?) -> Unit {
    override fun invoke(value: Boolean?) {
        // Runs before the color read, so any theme switch it makes is picked up.
        Theme.checkAutoNightThemeConditions()
        contentLambda5(
            backgroundColor,
            Color(Theme.getColor("windowBackgroundGray")),
        )
    }
}
