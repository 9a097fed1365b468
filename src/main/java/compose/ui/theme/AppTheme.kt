/*
 * Wraps composable content in a Material theme whose font follows a stored setting and whose
 * ripples take their colour from the app's theme. Each time SolbevanComposeTheme composes, it
 * picks a font asset and stores it in AppFontFamily for the fontFamily getter. It then runs the
 * night-theme check and nests the ripple flag, MaterialTheme and SolbevanRippleTheme around the
 * content.
 */
@file:Suppress("DEPRECATION_ERROR")

package compose.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalUseFallbackRippleImplementation
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.lifecycle.MutableLiveData

import org.solbevan.messenger.SharedConfig
import org.solbevan.ui.ActionBar.Theme

val onThemeChange = MutableLiveData(false)
lateinit var AppFontFamily: FontFamily
/**
 * Reading this before SolbevanComposeTheme has composed once throws, because AppFontFamily is
 * lateinit.
 */
val fontFamily: FontFamily get() = AppFontFamily

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SolbevanComposeTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // Setting values map to asset paths: 2 gives roboto, while 1 and any unlisted value, such as
    // 7, fall to vazir.
    val font = when (SharedConfig.fontFamily) {
        0 -> "fonts/iransans.ttf"
        2 -> "fonts/roboto.ttf"
        3 -> "fonts/nahid.ttf"
        4 -> "fonts/sahel.ttf"
        5 -> "fonts/tanha.ttf"
        else -> "fonts/vazir.ttf"
    }
    val context = LocalContext.current
    // Reassigned from the app's assets on every composition, so a changed font setting reaches the
    // global at the next composition.
    AppFontFamily = FontFamily(Font(font, context.assets))
    Theme.checkAutoNightThemeConditions()
    // MaterialTheme reads this flag for the ripple that it hands on: the earlier one, whose colours
    // come from LocalRippleTheme, and so from SolbevanRippleTheme.
    CompositionLocalProvider(LocalUseFallbackRippleImplementation provides true) {
        MaterialTheme {
            CompositionLocalProvider(
                LocalRippleTheme provides SolbevanRippleTheme,
                content = content
            )
        }
    }
}
