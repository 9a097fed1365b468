/*
 * Builds the themed trends screen. It obtains the TrendViewModel and ties action bar recolouring
 * to theme changes for the current lifecycle owner. It then invalidates the action bar and lays
 * out a Scaffold on the windowBackgroundGray colour. The view model and context flow from here
 * into TrendsScaffoldContent and, through it, into the screen's Content.
 */
package compose.explore

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import compose.explore.vm.TrendViewModel
import compose.ui.theme.onThemeChange

import org.solbevan.ui.ActionBar.Theme

    /**
     * محتوای تم‌شده
     */
    internal class TrendsThemedContent(
        private val screen: TrendsScreen,
        private val context: Context
    ) {

        /**
         * This must run inside composition, since viewModel() and LocalLifecycleOwner both read
         * composition locals.
         */
        @Composable
        operator fun invoke() {
            // Returns the same view model across recompositions while the owning
            // ViewModelStoreOwner lives.
            val viewModel: TrendViewModel = viewModel()
            val lifecycleOwner = LocalLifecycleOwner.current

            // Theme changes recolour the action bar for as long as the lifecycle owner is active.
            // The observer is remembered, so a recomposition does not add another.
            onThemeChange.observe(
                lifecycleOwner,
                remember { LiveDataObserverAdapter(TrendsActionBarColorListener(screen)) }
            )

            // Redraws the action bar on every recomposition.
            screen.actionBar.invalidate()

            // The background colour is read from Theme only when this recomposes.
            Scaffold(
                modifier = Modifier.background(
                    androidx.compose.ui.graphics.Color(
                        Theme.getColor("windowBackgroundGray")
                    )
                ),
                content = { TrendsScaffoldContent(screen, viewModel, context)(it) }
            )
        }
    }
