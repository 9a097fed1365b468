/*
 * Starts the view model's ad load and then its trend load, each with a callback that appends into
 * the matching snapshot list.
 */
package compose.explore

import androidx.compose.runtime.snapshots.SnapshotStateList

import compose.explore.vm.ExploreViewModel

import org.solbevan.tgnet.TLRPC

/**
 * Starts both loads; each result is appended to its list by a callback.
 */
internal fun loadAdsAndTrends(
    viewModel: ExploreViewModel,
    ads: SnapshotStateList<TLRPC.Ads_Ad>,
    trends: SnapshotStateList<String>,
) {
    viewModel.loadAds(AppendLoadedAds(ads))
    viewModel.loadTrends(AppendLoadedTrends(trends))
}
