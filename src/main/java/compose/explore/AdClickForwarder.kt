/*
 * Passes each clicked ad unchanged to the wrapped adOnClick callback.
 */
package compose.explore

import org.solbevan.tgnet.TLRPC

private class AdClickForwarder(
    private val adOnClick: (TLRPC.Ads_Ad) -> Unit
) : (TLRPC.Ads_Ad) -> Unit {
    override fun invoke(ad: TLRPC.Ads_Ad) {
        adOnClick(ad)
    }
}
