/*
 * Ad click handler that TrendsScaffoldContent hands to the screen's Content as adOnClick. Unlike
 * TrendsMapAdClick, it records the ad before Browser acts on it, and it takes its context from the
 * screen.
 */
package compose.explore

import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.UserConfig
import org.solbevan.messenger.browser.Browser
import org.solbevan.tgnet.TLRPC

internal class TrendsAdClick(
    private val screen: TrendsScreen
) : Function1<TLRPC.Ads_Ad, Unit> {

    override fun invoke(ad: TLRPC.Ads_Ad) {
        // Queues the ad action for the selected account with the trends location before the
        // browser handles the ad.
        MessagesController.getInstance(UserConfig.selectedAccount)
            .addToAdActionsQueue(
                ad.id,
                TLRPC.TL_ads_inputAdsLocationTrends()
            )
        Browser.performAdAction(screen.parentActivity, ad, screen)
    }
}
