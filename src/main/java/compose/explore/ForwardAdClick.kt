/*
 * Click wrapper that AdRowItem keeps in its remembered slot and rebuilds only when adOnClick
 * changes.
 */
package compose.explore

import org.solbevan.tgnet.TLRPC

/**
 * Forwards the clicked ad unchanged to adOnClick.
 */
internal class ForwardAdClick(private val adOnClick: (TLRPC.Ads_Ad) -> Unit) : (TLRPC.Ads_Ad) -> Unit {
    override fun invoke(ad: TLRPC.Ads_Ad) {
        adOnClick(ad)
    }
}
