/*
 * Builds the content of a media channel's lazy grid: a full-width header, one cell per loaded
 * message, then a full-width loading row while a page is loading. The grid calls it as its content
 * lambda, and it reads viewModel.messages and composeScreen.isLoading each time it runs. When an
 * item within three of the end is composed, it requests the next page through MediaDataController.
 * It sets isLoading first, so later items do not repeat the request. Tapping a media cell scrolls
 * lazyListState to that item's index and sets composeScreen.showInGridMood to false.
 */
package compose.mediaChannel

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.solbevan.messenger.MediaDataController
import org.solbevan.tgnet.TLRPC
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MediaChannelGridContent(
    private val viewModel: MediaChannelViewModel,
    private val composeScreen: MediaChannelScreen,
    private val chatInfoForHeader: State<TLRPC.ChatFull?>,
    private val onLinkClick: (String) -> Unit,
    private val onMentionClick: (Long) -> Unit,
    private val onMessagesButtonClick: () -> Unit,
    private val onJoinButtonClick: () -> Unit,
    private val hashtagListener: (String, Long) -> Unit,
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val currentHighIndexState: MutableState<Int>,
    private val selectedHighlightOffsetState: MutableState<Int>,
    private val isCollapsedState: MutableState<Boolean>,
    private val lazyListState: LazyListState,
) : (LazyGridScope) -> Unit {

    override fun invoke(scope: LazyGridScope) {
        // maxLineSpan makes the header fill the whole row, whatever the column count.
        scope.item(span = { GridItemSpan(maxLineSpan) }) {
            MediaHeader(
                chatInfoState = chatInfoForHeader,
                composeScreen = composeScreen,
                viewModel = viewModel,
                onLinkClick = onLinkClick,
                onMentionClick = onMentionClick,
                onMessagesButtonClick = onMessagesButtonClick,
                onJoinButtonClick = onJoinButtonClick,
                hashtagListener = hashtagListener,
                scope = this@MediaChannelGridContent.scope,
                sheetState = sheetState,
                currentHighIndexState = currentHighIndexState,
                selectedHighlightOffsetState = selectedHighlightOffsetState,
                isCollapsedState = isCollapsedState,
            )
        }

        // The key and item lambdas index into this captured reference, while the paging check
        // below reads viewModel.messages again.
        val messages = viewModel.messages
        // Message ids are used as keys, so they must be unique in the list, because duplicate keys
        // make the lazy grid throw. A null contentType gives every cell the same type.
        scope.items(
            count = messages.size,
            key = { index -> messages[index].id },
            contentType = { null },
        ) { index ->
            val messageItem = messages[index]

            composeScreen.MediaItem(
                messageItem = messageItem,
                onMediaClick = { mediaCell ->
                    this@MediaChannelGridContent.scope.launch {
                        // scrollToItem suspends, so it runs in a coroutine on the captured scope.
                        // The grid-mode flag is then cleared right away, without waiting for the
                        // scroll to finish.
                        lazyListState.scrollToItem(index)
                    }
                    composeScreen.showInGridMood = false
                },
            )

            // Load the next page when close to the end of the list
            if (index >= viewModel.messages.size - 3 &&
                !composeScreen.isLoading &&
                !viewModel.allMessagesReceived
            ) {
                // This is set before the request so that items composed next skip this block. For
                // example, with 20 messages, indices 17, 18 and 19 pass the threshold, but only
                // the first sends a request.
                composeScreen.isLoading = true
                // Requests 50 items for this dialog starting from viewModel.maxId, tagged with the
                // screen's classGuid. The other arguments are passed as literals.
                MediaDataController.getInstance(composeScreen.currentAccount).loadMedia(
                    composeScreen.dialog_id,
                    50,
                    viewModel.maxId,
                    0,
                    1,
                    composeScreen.classGuid,
                )
            }
        }

        // This is checked while the content is built, so the loading row appears only if isLoading
        // was already true at that point.
        if (composeScreen.isLoading) {
            // A full-width span gives the indicator a row of its own.
            val span: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(maxLineSpan) }
            scope.item(
                span = span,
                content =
                    {
                        LoadingIndicator(
                            modifier = Modifier.padding(24.dp),
                            color = md_theme_secondaryContainer,
                            doubleSize = true,
                        )
                    },
            )
        }
    }
}
