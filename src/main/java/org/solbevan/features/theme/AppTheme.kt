@file:Suppress("DEPRECATION_ERROR")

package org.solbevan.features.theme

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

/**
 * Reading fontFamily before SolbevanComposeTheme has composed once throws
 * UninitializedPropertyAccessException.
 */
lateinit var AppFontFamily: FontFamily
private val onThemeChange = MutableLiveData<Boolean>(false)


val fontFamily: FontFamily
    get() {
        return AppFontFamily
    }


@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SolbevanComposeTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    isInScreenView: Boolean = true,
    content: @Composable () -> Unit
){
    // font asset chosen from the SharedConfig.fontFamily index
    val customFont=  when(SharedConfig.fontFamily){
        // Only indices 1 to 5 are mapped. Any other value, including 0, falls back to vazir.
        1 -> "fonts/iransans.ttf"
        2 -> "fonts/roboto.ttf"
        3 -> "fonts/nahid.ttf"
        4 -> "fonts/sahel.ttf"
        5 -> "fonts/tanha.ttf"
        else -> "fonts/vazir.ttf"
    }
    // This global is reassigned on every recomposition, so the last composed theme sets the font
    // for all readers.
    AppFontFamily = FontFamily(Font(customFont, LocalContext.current.assets))
    //check auto night theme conditions
    Theme.checkAutoNightThemeConditions()
    // MaterialTheme reads this flag for the ripple that it hands on: the earlier one, whose colours
    // come from LocalRippleTheme, and so from SolbevanRippleTheme.
    CompositionLocalProvider(LocalUseFallbackRippleImplementation provides true) {
        MaterialTheme(){
            CompositionLocalProvider(
                LocalRippleTheme provides SolbevanRippleTheme,
                content = content
            )
        }
    }
}
