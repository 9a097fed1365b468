/*
 * Shows the explore screen inside the app theme by passing the screen's own Content a view model,
 * Scaffold padding and click handlers. Theme changes refresh the screen's colors through a
 * lifecycle-bound observer. An ad click runs the ad action in the browser, then queues the ad id
 * with a trends location for the selected account.
 */
package compose.explore

import androidx.compose.foundation.background
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.viewmodel.compose.viewModel

import compose.explore.vm.ExploreViewModel
import compose.ui.theme.SolbevanComposeTheme
import compose.ui.theme.onThemeChange

import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.UserConfig
import org.solbevan.messenger.browser.Browser
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.Theme

@Composable
internal fun ExploreThemedContent(screen: ExploreScreen) {
    SolbevanComposeTheme {
        // viewModel() takes the instance from the nearest store owner, so recomposition reuses one
        // model.
        val viewModel: ExploreViewModel = viewModel()

        // The observer stops receiving updates when this owner's lifecycle ends.
        val lifecycleOwner = LocalLifecycleOwner.current
        // Theme changes arrive outside Compose, so the screen's colors are refreshed through this
        // observer, bound to the composition's lifecycle owner. It is remembered, so a
        // recomposition passes the same observer and LiveData does not add it again.
        onThemeChange.observe(
            lifecycleOwner,
            remember { Observer(ActionBarColorListener(screen)) }
        )
        // This runs on every composition here, not only after theme events.
        screen.actionBar.invalidate()

        // The color is read from Theme during composition rather than from Compose state, so it
        // updates only when this block recomposes.
        Scaffold(
            modifier = Modifier.background(Color(Theme.getColor("windowBackgroundGray")))
        ) { padding ->
            screen.Content(
                contentPadding = padding,
                model = viewModel,
                messageOnClick = OpenKavoshListener(screen),
                hashtagOnClick = HashtagClickListener(screen),
                adOnClick = { ad ->
                    Browser.performAdAction(screen.parentActivity, ad, screen)
                    MessagesController.getInstance(UserConfig.selectedAccount)
                        .addToAdActionsQueue(ad.id, TLRPC.TL_ads_inputAdsLocationTrends())
                }
            )
        }
    }
}
