/*
 * Starts three independent loads for the trends screen, each finishing through its own callback in
 * whatever order they return. Ads and trend groups are written into the passed MutableState
 * holders, and the user's location is forwarded to the view model's trend map request.
 */
package compose.explore

import androidx.compose.runtime.MutableState
import compose.explore.vm.TrendViewModel
import org.solbevan.messenger.LocaleController
import org.solbevan.tgnet.TLRPC
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ContentLoadEffect(
    private val viewModel: TrendViewModel,
    private val screen: TrendsScreen,
    private val adsState: MutableState<ArrayList<TLRPC.Ads_Ad>>,
    private val trendsState: MutableState<List<TLRPC.TrendGroup>>
) {
    operator fun invoke(scope: CoroutineScope) {
        viewModel.loadTrendsAds({ ads ->
            adsState.value = ads
        })
        screen.getUserLocation(UserLocationCallback { location ->
            viewModel.getTrendMap(location)
        })
        viewModel.loadDataTrends { response ->
            val groups = response.trendGroups
            trendsState.value = groups
            // The subtitle shows the date of the trends update.
            CoroutineScope(Dispatchers.Main).launch {
                // Runs on the main dispatcher, and the response date is widened to Long for
                // formatting.
                screen.actionBar.setSubtitle(LocaleController.formatDateChat(response.date.toLong()))
            }
        }
    }
}
