package compose.explore

import androidx.compose.runtime.snapshots.SnapshotStateList

import compose.explore.vm.ExploreViewModel

import org.solbevan.tgnet.TLRPC

/**
 * Starts both loads; each result is appended to its list by a callback.
 */
internal fun exploreScreenContent5(
    viewModel: ExploreViewModel,
    ads: SnapshotStateList<TLRPC.Ads_Ad>,
    trends: SnapshotStateList<String>,
) {
    viewModel.loadAds(ExploreScreenContent5Ads(ads))
    viewModel.loadTrends(ExploreScreenContent5Trends(trends))
}
