/*
 * Placeholder ad click handler for callers that must pass one but want no effect.
 */
package compose.explore

import org.solbevan.tgnet.TLRPC

/**
 * No-op ad callback; the ad passed in is ignored.
 */
internal object NoAdClick : (TLRPC.Ads_Ad) -> Unit {
    override fun invoke(ad: TLRPC.Ads_Ad) {}
}
