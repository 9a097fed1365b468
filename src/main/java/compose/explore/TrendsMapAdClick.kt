/*
 * Click handler that TrendsScaffoldContent passes to the screen's Content as openMap. It sends the
 * tapped ad straight to Browser, using the context captured when the handler was made.
 */
package compose.explore

import android.content.Context

import org.solbevan.messenger.browser.Browser
import org.solbevan.tgnet.TLRPC

internal class TrendsMapAdClick(
    private val context: Context,
    private val screen: TrendsScreen
) : Function1<TLRPC.Ads_Ad, Unit> {

    /**
     * Queues no ad action and uses the given context, not the screen's parentActivity.
     */
    override fun invoke(mapAd: TLRPC.Ads_Ad) {
        Browser.performAdAction(
            context,
            mapAd,
            screen
        )
    }
}
