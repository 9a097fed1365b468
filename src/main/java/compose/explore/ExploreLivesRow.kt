/*
 * Adds one lazy-list item per entry in lives and draws each non-null chat with LiveComponent,
 * passing onClick through.
 */
package compose.explore

import androidx.compose.foundation.lazy.LazyListScope
import compose.explore.components.LiveComponent
import org.solbevan.tgnet.TLRPC

private class ExploreLivesRow(
    private val lives: List<TLRPC.Chat?>,
    private val onClick: (TLRPC.Chat) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(list: LazyListScope) {
        list.items(
            count = lives.size,
            contentType = { null },
            itemContent = { index ->
                val chat = lives[index]
                if (chat != null) LiveComponent(chat, onClick)
            },
        )
    }
}
