/*
 * Draws one message post of the explore grid for the index the lazy grid passes. It first decides
 * whether the pass can be skipped, then reads that message from the shared list. It reuses or
 * rebuilds a remembered ForwardMessageClick around messageOnClick and hands the message, a padded
 * modifier and the wrapper to GridPost. Unlike the ad and trend rows it depends on the index, so a
 * changed index forces the body to run.
 */
package compose.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import compose.explore.components.GridPost

import org.solbevan.messenger.MessageObject

internal class PostItem(
    private val list: SnapshotStateList<MessageObject>,
    private val messageOnClick: (MessageObject) -> Unit,
) : (LazyStaggeredGridItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyStaggeredGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        // When the caller left the index flag unset, asks the composer whether the index changed,
        // so a new index is not skipped.
        if (changed and 0x70 == 0) { dirty = dirty or if (composer.changed(index)) 0x20 else 0x10 }
        // Skips only when the composer allows it and the updated flags show no change.
        if (dirty and 0x2d1 == 0x90 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The trace section opens only after the skip check, so every start here is matched by the
        // traceEventEnd below.
        if (isTraceInProgress()) {
            traceEventStart(
                1944096630,
                dirty,
                -1,
                "compose.explore.ExploreScreen.Content.<anonymous>.<anonymous>.<anonymous> (ExploreScreen.kt:299)",
            )
        }
        val modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp)
        // Reads the live list; the index must be below list.size or this throws.
        val message = list[index]
        // Keeps one click wrapper per callback across recompositions
        composer.startReplaceableGroup(-1025105103)
        val onClickChanged = composer.changed(messageOnClick)
        var onClick = composer.rememberedValue()
        // Rebuilds the wrapper only when messageOnClick changed or nothing is remembered yet.
        if (onClickChanged || onClick === Composer.Empty) {
            onClick = ForwardMessageClick(messageOnClick)
            composer.updateRememberedValue(onClick)
        }
        composer.endReplaceableGroup()
        // Only ForwardMessageClick instances are written to this remembered slot, so the cast from
        // Any? holds.
        @Suppress("UNCHECKED_CAST")
        GridPost(
            modifier = modifier,
            peer = message,
            onClick = onClick as (MessageObject) -> Unit,
            composer = composer,
            changed = 70,
            changed1 = 0,
        )

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
