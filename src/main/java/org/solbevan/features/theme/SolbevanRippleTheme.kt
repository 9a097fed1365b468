/*
 * Gives ripples the theme's chat field overlay text colour, looked up through Theme.getColor on
 * each call, and picks ripple alpha from that colour.
 */
@file:Suppress("DEPRECATION_ERROR")

package org.solbevan.features.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.solbevan.ui.ActionBar.Theme

internal object SolbevanRippleTheme : RippleTheme {
    //override the default ripple color
    @Composable
    override fun defaultColor(): Color {
        return Color(Theme.getColor(Theme.key_chat_fieldOverlayText))
    }

    //ripple alpha derived from the overlay text color
    @Composable
    override fun rippleAlpha(): RippleAlpha {
     // The second argument means light theme, so it is true only when the system is not in dark
     // mode.
     return   RippleTheme.defaultRippleAlpha(
            Color(Theme.getColor(Theme.key_chat_fieldOverlayText)), !isSystemInDarkTheme()
        )

    }
}
