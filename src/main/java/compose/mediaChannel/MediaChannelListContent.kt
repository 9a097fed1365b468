/*
 * Builds the lazy list of channel messages. For each message it looks up the group, view count and
 * sticky state, then draws a KavoshCellCompose whose click callbacks are wrappers binding that
 * message to the screen's handlers. As items near the end are composed, it requests the next page
 * of media, guarded by the screen's isLoading flag and the view model's allMessagesReceived flag.
 */
package compose.mediaChannel

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import compose.kavosh.KavoshCellCompose
import org.solbevan.messenger.MediaDataController
import org.solbevan.messenger.MessageObject

internal class MediaChannelListContent(
    private val viewModel         : MediaChannelViewModel,
    private val screen            : MediaChannelScreen,
    private val onMentionClicked  : (String) -> Unit,
    private val onHashtagClicked  : (String, String?) -> Unit,
    private val onLinkClicked     : (String) -> Unit,
    private val completeVisibleItemIndex : MutableIntState,
    private val onAvatarClicked   : (String?) -> Unit,
    private val onMediaClicked    : (List<MessageObject>?, Int?) -> Unit,
    private val onShareOutClicked : (MessageObject?) -> Unit,
    private val onShareClicked    : (MessageObject?) -> Unit,
    private val onViewMessageClicked: (List<MessageObject>?) -> Unit,
    private val onSaveClicked : (MessageObject?) -> Unit
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        with(lazyColumn) {
            // The list is read once here, and the key and contentType lambdas index into this same
            // reference.
            val messages = viewModel.messages
            items(
                count          = messages.size,
                key            = { index -> MediaChannelKeyFunction(index, messages[index]) },
                contentType    = MediaChannelIndexedContentType(messages)
            ) {
                val messageObject        = messages[it]
                val isForwardProtected: Boolean = screen.noForward
                val groupedMessages: MessageObject.GroupedMessages?      = viewModel.groupedMessagesMap[messageObject.groupId]
                // Finds the pair whose first value is this message id and uses its second. With no
                // match, the count defaults to 1.
                val updateViews: Int     =
                    viewModel.updateViews.find { it.first == messageObject.id }?.second ?: 1
                // True only for the item whose index equals the value
                // MediaChannelScreen.visibleItemIndex derives from completeVisibleItemIndex.
                val isSticked: Boolean               = MediaChannelScreen.visibleItemIndex(
                    completeVisibleItemIndex
                ) == it

                KavoshCellCompose(
                    noForward       = isForwardProtected,
                    messageObject   = messageObject,
                    groupedMessages = groupedMessages,
                    updateViews     = updateViews,
                    isSticked       = isSticked,
                    onAvatarClicked = MediaChannelAvatarClick(onAvatarClicked,messageObject),
                    onMediaClicked  = MediaChannelMediaClick(onMediaClicked,messageObject),
                    onShareOutClicked = MediaChannelShareOutClick(onShareOutClicked,messageObject),
                    onShareClicked  = MediaChannelShareClick(onShareClicked,messageObject),
                    onViewMessageClicked = MediaChannelViewMessageClick(onViewMessageClicked,messageObject),
                    onSaveClicked = MediaChannelSaveClick(onSaveClicked,messageObject),
                    onMentionClicked = onMentionClicked,
                    onHashtagClicked = onHashtagClicked,
                    onLinkClicked   = onLinkClicked
                )

                // With 50 messages, items 47 to 49 qualify. Setting isLoading before the request
                // stops later qualifying items from requesting again.
                if (it >= viewModel.messages.size - 3 && !screen.isLoading && !viewModel.allMessagesReceived) {
                    screen.isLoading = true
                    // Requests a page of 50 for screen.dialog_id, passing viewModel.maxId.
                    MediaDataController.getInstance(screen.currentAccount).loadMedia(screen.dialog_id,50, viewModel.maxId,0,1,screen.classGuid)
                }
            }


        }
    }
}
