/*
 * Fills a lazy list with a LiveComponent for each non-null chat, and every component shares one
 * click handler.
 */
package compose.explore

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import compose.explore.components.LiveComponent
import org.solbevan.tgnet.TLRPC

private class LiveListContent(
    private val lives: List<TLRPC.Chat?>,
    private val onClick: (TLRPC.Chat) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Null entries still take an item slot but draw nothing.
        scope.items(lives) { live ->
            live?.let { LiveComponent(it, onClick) }
        }
    }
}
