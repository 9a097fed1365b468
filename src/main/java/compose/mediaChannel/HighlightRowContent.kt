/*
 * Adds one lazy-row item per message in listOfImages, and one shared HighlightItemContent draws
 * all of them. The same list is passed both as the message source and as the reference for the
 * last index, so the two always agree.
 */
package compose.mediaChannel

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.IntOffset
import org.solbevan.messenger.MessageObject
import org.solbevan.tgnet.TLRPC

internal class HighlightRowContent(
    private val listOfImages: SnapshotStateList<MessageObject>,
    private val onHighlightClicked: (Int, IntOffset) -> Unit,
    private val screen: MediaChannelScreen,
    private val currentChat: TLRPC.Chat
) : (LazyListScope) -> Unit {

    override fun invoke(lazyRow: LazyListScope) {
        val itemContent = HighlightItemContent(listOfImages, listOfImages, onHighlightClicked, screen, currentChat)
        // No key is given, so items are identified by position, and a message's state follows its
        // index.
        lazyRow.itemsIndexed(listOfImages) { index, _ ->
            itemContent(index)
        }
    }
}
