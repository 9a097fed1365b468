/*
 * Body of the trends screen's Scaffold. It calls the screen's Content with the scaffold padding,
 * the TrendViewModel that TrendsThemedContent obtained, TrendsAdClick as adOnClick and
 * TrendsMapAdClick as openMap, the last two built from the screen and the context.
 */
package compose.explore

import android.content.Context

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

import compose.explore.vm.TrendViewModel

    internal class TrendsScaffoldContent(
        private val screen: TrendsScreen,
        private val viewModel: TrendViewModel,
        private val context: Context
    ) {

        @Composable
        operator fun invoke(
            contentPadding: PaddingValues
        ) {
            // Forwards the Scaffold padding unchanged; both click handlers are new objects on each
            // recomposition.
            screen.Content(
                contentPadding,
                viewModel,
                adOnClick = TrendsAdClick(screen),
                openMap = TrendsMapAdClick(
                    context,
                    screen
                )
            )
        }
    }
