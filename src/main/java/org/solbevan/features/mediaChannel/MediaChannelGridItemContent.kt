/*
 * Renders one cell of a lazy media grid for the message at a given index, and starts loading the
 * next page when that cell is near the end of the loaded messages. invoke records whether the grid
 * scope or index changed, and skips the cell when nothing changed and the composer allows
 * skipping. Otherwise it remembers a click handler built from the coroutine scope, screen, list
 * state and index, and draws the message through screen.MediaItem. It may then call loadMedia,
 * guarded by screen.isLoading, a flag the list row content also reads and sets.
 */
package org.solbevan.features.mediaChannel

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import org.solbevan.messenger.MediaDataController
import org.solbevan.messenger.MessageObject

class MediaChannelGridItemContent(
    private val items: List<MessageObject>,
    private val screen: MediaChannelScreen,
    private val coroutineScope: CoroutineScope,
    private val lazyListState: LazyListState,
    private val viewModel: MediaChannelViewModel,
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        lazyGridItemScope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changedFlags: Int,
    ) {
        var changedFlags = changedFlags
        // The composer is asked about the scope only when the incoming flags carry no information
        // about it yet; the index is handled the same way below.
        if ((changedFlags and 14) == 0) {
            changedFlags = changedFlags or (if (composer.changed(lazyGridItemScope)) 4 else 2)
        }
        if ((changedFlags and 112) == 0) {
            changedFlags = changedFlags or (if (composer.changed(index)) 32 else 16)
        }
        // The body runs unless the flags show an unchanged scope and index while the composer is
        // skipping; in that case the else branch skips the whole group.
        if ((changedFlags and 731) != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1229287273,
                    changedFlags,
                    -1,
                    "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:487)"
                )
            }
            // index must lie within items, or this throws.
            val msg: MessageObject = items[index]
            composer.startReplaceableGroup(-153458020)
            composer.startReplaceableGroup(-1224400529)
            // The handler is rebuilt whenever the coroutine scope, list state, index or screen
            // differs from the last composition, so it never keeps stale captures.
            var changedInstance = composer.changedInstance(coroutineScope) or
                    composer.changed(lazyListState) or
                    (((changedFlags and 112) xor 48) > 32 && composer.changed(index))
            changedInstance = (changedInstance or ((changedFlags and 48) == 32) or composer.changedInstance(
                screen
            ))
            // Read the remembered slot once; reading it again would advance the composer
            var rememberedValue = composer.rememberedValue()
            // Empty marks a slot that was never written, so the first composition of a cell always
            // creates the handler.
            if (changedInstance || rememberedValue === Composer.Companion.Empty) {
                rememberedValue = MediaChannelItemClick(
                    coroutineScope,
                    screen,
                    lazyListState,
                    index
                )
                composer.updateRememberedValue(rememberedValue)
            }
            val onMediaClick = rememberedValue as (MessageObject) -> Unit
            composer.endReplaceableGroup()
            screen.MediaItem(msg, onMediaClick, composer, 0)
            // With 20 loaded messages, indexes 17, 18 and 19 qualify; isLoading is set before the
            // request, so later cells do not request again while it stays true, and nothing is
            // requested once allMessagesReceived is true.
            if (index >= viewModel.messages.size - 3 && !screen.isLoading && !viewModel.allMessagesReceived) {
                screen.isLoading = true
                // Asks the account's MediaDataController for more media of screen.dialog_id,
                // passing viewModel.maxId and the screen's classGuid.
                MediaDataController.getInstance(screen.currentAccount)
                    .loadMedia(
                        screen.dialog_id,
                        50,
                        viewModel.maxId,
                        0,
                        0,
                        0,
                        1,
                        screen.classGuid,
                        0,
                        null,
                        null
                    )
            }
            // Closes the outer group opened before the remembered handler; every start must be
            // matched, or the composer's group structure breaks.
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
