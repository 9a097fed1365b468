/*
 * Accepts an ad click and does nothing with the ad.
 */
package compose.explore

import org.solbevan.tgnet.TLRPC

internal class IgnoreAdClick : (TLRPC.Ads_Ad) -> Unit {
    override fun invoke(ad: TLRPC.Ads_Ad) = Unit
}
