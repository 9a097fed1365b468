/*
 * Callback that takes a loaded batch of ads and adds it to the end of the shared snapshot list
 * that the explore grid reads.
 */
package compose.explore

import androidx.compose.runtime.snapshots.SnapshotStateList

import org.solbevan.tgnet.TLRPC

internal class AppendLoadedAds(private val ads: SnapshotStateList<TLRPC.Ads_Ad>) : (ArrayList<TLRPC.Ads_Ad>) -> Unit {
    /**
     * Appends rather than replaces, so loading twice leaves duplicate ads.
     */
    override fun invoke(loaded: ArrayList<TLRPC.Ads_Ad>) {
        ads.addAll(loaded)
    }
}
