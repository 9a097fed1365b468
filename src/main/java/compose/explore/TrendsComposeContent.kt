/*
 * Top of the trends screen's Compose tree. It wraps everything in SolbevanComposeTheme and renders
 * by creating a TrendsThemedContent for the same screen and context and invoking it at once.
 */
package compose.explore

import android.content.Context

import androidx.compose.runtime.Composable

import compose.ui.theme.SolbevanComposeTheme

/**
 * تابع سازنده View برای Compose با Material Theme
 */
internal class TrendsComposeContent(
    private val screen: TrendsScreen,
    private val context: Context
) {
    @Composable
    operator fun invoke() {
        // Content inside gets SolbevanComposeTheme values; the themed content object is rebuilt on
        // each recomposition.
        SolbevanComposeTheme {
            TrendsThemedContent(
                screen,
                context
            )()
        }
    }
}
