/*
 * Supplies Compose's deprecated ripple API with colours taken from the app's theme rather than
 * Material defaults.
 */
@file:Suppress("DEPRECATION_ERROR")

package compose.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import org.solbevan.ui.ActionBar.Theme

internal object SolbevanRippleTheme : RippleTheme {
    @Composable
    override fun defaultColor(): Color = Color(Theme.getColor("chat_fieldOverlayText"))


    /**
     * Alpha is derived from the same theme colour, but the light-theme flag follows the system
     * dark mode, not the app theme.
     */
    @Composable
    override fun rippleAlpha(): RippleAlpha = RippleTheme.defaultRippleAlpha(
        Color(Theme.getColor("chat_fieldOverlayText")),
        !isSystemInDarkTheme()
    )
}
