/*
 * Shows the channel header inside a lazy grid item once chat details are loaded. It passes the
 * view model's current chat and pinned messages to the screen's Header together with the click
 * callbacks. The hashtag, bottom-sheet and highlight callbacks are wrapped in small action
 * objects. Those objects carry the screen, coroutine scope, sheet state and shared highlight state
 * they need.
 */
package compose.mediaChannel

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntOffset
import org.solbevan.tgnet.TLRPC
import kotlinx.coroutines.CoroutineScope

class ChatHeaderItem(
	private val chatInfo: State<TLRPC.ChatFull?>,
	private val screen: MediaChannelScreen,
	private val model: MediaChannelViewModel,
	private val onLinkClicked: (String) -> Unit,
	private val onMentionClicked: (String) -> Unit,
	private val onHeaderMessagesButton: () -> Unit,
	private val onHeaderJoinButton: () -> Unit,
	private val onHashtagClicked: (String, Long) -> Unit,
	private val coroutineScope: CoroutineScope,
	private val sheetState: SheetState,
	private val currentHighIndex: MutableState<Int>,
	private val selectedHighlightOffset: MutableState<IntOffset>,
	private val isCollapsed: MutableState<Boolean>
) {
	@Composable
	operator fun invoke(scope: LazyGridItemScope) {
		// While the chat details are still null nothing is emitted, so the grid item stays empty
		// until they arrive.
		chatInfo.value?.let { chatInfo ->
			screen.Header(
				chat = model.currentChat,
				chatInfo = chatInfo,
				pinnedMessages = model.pinnedMessages,
				onHashtagClicked = HashtagClickHandler(
					onHashtagClicked,
					screen
				),
				onLinkClicked = onLinkClicked,
				onMentionClicked = onMentionClicked,
				onHeaderMessagesButton = onHeaderMessagesButton,
				onHeaderJoinButton = onHeaderJoinButton,
				openBottomSheet = OpenBottomSheetAction(
					coroutineScope,
					screen,
					sheetState
				),
				highlightSelected = HighlightSelectedAction(
					screen,
					coroutineScope,
					currentHighIndex,
					selectedHighlightOffset,
					isCollapsed
				)
			)
		}
	}
}
