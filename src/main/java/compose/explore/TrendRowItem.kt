/*
 * Draws the single trends row of the explore grid from the shared trends list. A pass may be
 * skipped outright. Otherwise it copies the current trends and passes them, with a click wrapper
 * kept in the composer's slot, to HashtagTrends. Unlike AdRowItem, it reports nothing back to a
 * view model.
 */
package compose.explore

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class TrendRowItem(
    private val trends: SnapshotStateList<String>,
    private val hashtagOnClick: (String) -> Unit,
) : (LazyStaggeredGridItemScope, Int, Composer, Int) -> Unit {
    /**
     * The index is never read, since the single item always shows every trend.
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
        if (isTraceInProgress()) {
            traceEventStart(
                659136830,
                changed,
                -1,
                "compose.explore.ExploreScreen.Content.<anonymous>.<anonymous>.<anonymous> (ExploreScreen.kt:288)",
            )
        }
        // Hands over a copy, so later changes to trends don't alter this pass.
        val trendList = trends.toMutableList()
        // Keeps one click wrapper per callback across recompositions
        composer.startReplaceableGroup(-1025123455)
        val onClickChanged = composer.changed(hashtagOnClick)
        var onClick = composer.rememberedValue()
        // Rebuilds the wrapper only when hashtagOnClick changed or nothing is remembered yet.
        if (onClickChanged || onClick === Composer.Empty) {
            onClick = ForwardHashtagClick(hashtagOnClick)
            composer.updateRememberedValue(onClick)
        }
        composer.endReplaceableGroup()
        // Only ForwardHashtagClick instances are written to this remembered slot, so the cast
        // holds.
        @Suppress("UNCHECKED_CAST")
        HashtagTrends(
            trends = trendList,
            onClick = onClick as (String) -> Unit,
            composer = composer,
            changed = 8,
        )

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
