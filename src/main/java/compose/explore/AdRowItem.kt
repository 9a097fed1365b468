/*
 * Draws the single ad row of the explore grid from the shared ads list. When the lazy grid invokes
 * it, the pass may be skipped outright. Otherwise it copies the ads and hands that copy, together
 * with a click wrapper kept in the composer's slot, to AdItems. It then sends a second, fresh copy
 * of the ads to the view model.
 */
package compose.explore

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.snapshots.SnapshotStateList

import compose.explore.vm.ExploreViewModel

import org.solbevan.tgnet.TLRPC

internal class AdRowItem(
    private val ads: SnapshotStateList<TLRPC.Ads_Ad>,
    private val adOnClick: (TLRPC.Ads_Ad) -> Unit,
    private val viewModel: ExploreViewModel,
) : (LazyStaggeredGridItemScope, Int, Composer, Int) -> Unit {
    /**
     * The index is never read, since this one item always shows every ad in the list.
     */
    override fun invoke(
        scope: LazyStaggeredGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Skips the whole body when the composer allows it and the flags show no change.
        if (changed and 0x281 == 0x80 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Tracing starts only after the skip check, so a skipped pass never opens a section that
        // traceEventEnd would have to close.
        if (isTraceInProgress()) {
            traceEventStart(
                -510350905,
                changed,
                -1,
                "compose.explore.ExploreScreen.Content.<anonymous>.<anonymous>.<anonymous> (ExploreScreen.kt:278)",
            )
        }
        // Hands over a copy, so later changes to ads don't alter this pass.
        val safeAds = ads.toMutableList()
        // Keeps one click wrapper per callback across recompositions
        composer.startReplaceableGroup(-1025135204)
        val onClickChanged = composer.changed(adOnClick)
        var onClick = composer.rememberedValue()
        // Rebuilds the wrapper only when adOnClick changed or nothing is remembered yet.
        if (onClickChanged || onClick === Composer.Empty) {
            onClick = ForwardAdClick(adOnClick)
            composer.updateRememberedValue(onClick)
        }
        composer.endReplaceableGroup()
        // Only ForwardAdClick instances are ever written to this remembered slot, so the cast from
        // Any? holds.
        @Suppress("UNCHECKED_CAST")
        AdItems(
            ads = safeAds,
            onClick = onClick as (TLRPC.Ads_Ad) -> Unit,
            composer = composer,
            changed = 8,
        )

        // Runs on every recomposition of this item, after AdItems, with a fresh copy of ads.
        viewModel.reportAdState(ads.toMutableList())

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
