/*
 * Binds one ad to the openMap callback so the click needs no arguments.
 */
package compose.explore

import org.solbevan.tgnet.TLRPC

private class OpenMapAction(
    private val openMap: (TLRPC.Ads_Ad) -> Unit,
    private val ad: TLRPC.Ads_Ad
) : () -> Unit {
    override fun invoke() {
        openMap(ad)
    }
}
