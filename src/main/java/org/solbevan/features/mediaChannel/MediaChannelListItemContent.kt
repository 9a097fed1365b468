/*
 * Renders one row of a lazy media list for the message at the given index through
 * KavoshCellCompose, wires up its callbacks, and triggers the next page load near the end of the
 * list. invoke folds change checks for the scope and index into the flags, and skips the row when
 * nothing changed and the composer is skipping. Otherwise it gathers the row's data: the screen's
 * forward restriction, the message's group, its view count and whether it is the completely
 * visible item. The six callbacks that take the message are wrapped in remembered adapters bound
 * to the item. The mention, hashtag and link callbacks pass through as they are.
 */
package org.solbevan.features.mediaChannel

import android.widget.ImageView
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import org.solbevan.features.kavosh.KavoshCellCompose
import org.solbevan.messenger.MediaDataController
import org.solbevan.messenger.MessageObject

/**
 * completeVisibleItemIndexDelegate holds the index that counts as completely visible; each row
 * compares its own index with it through MediaChannelScreen.visibleItemIndex.
 */
class MediaChannelListItemContent(
    private val items: List<MessageObject>,
    private val screen: MediaChannelScreen,
    private val viewModel: MediaChannelViewModel,
    private val onAvatarClicked: (MessageObject) -> Unit,
    private val onMediaClicked: (MessageObject, ImageView) -> Unit,
    private val onShareOutClicked: (MessageObject) -> Unit,
    private val onShareClicked: (MessageObject) -> Unit,
    private val onViewMessageClicked: (MessageObject) -> Unit,
    private val onSaveClicked: (MessageObject) -> Unit,
    private val onMentionClicked: (String) -> Unit,
    private val onHashtagClicked: (String, Int) -> Unit,
    private val onLinkClicked: (String) -> Unit,
    private val completeVisibleItemIndexDelegate: MutableIntState
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changedFlags: Int,
    ) {
        var changedFlags = changedFlags
        if ((changedFlags and 14) == 0) {
            changedFlags = changedFlags or (if (composer.changed(lazyItemScope)) 4 else 2)
        }
        if ((changedFlags and 112) == 0) {
            changedFlags = changedFlags or (if (composer.changed(index)) 32 else 16)
        }
        // Runs the row unless the flags show an unchanged scope and index while the composer is
        // skipping; then the else branch skips the group.
        if ((changedFlags and 731) != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1091073711,
                    changedFlags,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:179)"
                )
            }
            val item = items[index]
            composer.startReplaceableGroup(631269922)
            val noForward = screen.noForward
            // If no group is stored for item.groupId, the lookup gives null, and the nullable cast
            // accepts it.
            val messageGroup = viewModel.groupedMessagesMap[item.groupId] as MessageObject.GroupedMessages?
            val pair = viewModel.updateViews.find { it.first == item.id }
            // Uses the first updateViews pair whose first value equals the item's id; if
            // updateViews holds (42, 7), message 42 shows 7 and any other message shows 1.
            val views: Int = if (pair != null) pair.second else 1
            // Only the single row whose index equals the stored value is marked completely
            // visible.
            val isCompletelyVisible = index == MediaChannelScreen.visibleItemIndex(
                completeVisibleItemIndexDelegate
            )
            // Each handler sits in its own group with the same key, and the remembered slots are
            // read in this fixed order; reordering them or skipping one conditionally would pair
            // the slots with the wrong handler.
            composer.startReplaceableGroup(-1633490746)
            var changed: Boolean = composer.changed(onAvatarClicked) or composer.changedInstance(item)
            var avatarClick = composer.rememberedValue()
            // Rebuilt when onAvatarClicked or the item changes, so a reused row never reports the
            // previous message.
            if (changed || avatarClick === Composer.Companion.Empty) {
                avatarClick = MediaChannelAvatarClick(
                    onAvatarClicked,
                    item
                )
                composer.updateRememberedValue(avatarClick)
            }
            val onAvatarClick: Function0<Unit> = avatarClick as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            changed = composer.changed(onMediaClicked) or composer.changedInstance(item)
            var mediaClick = composer.rememberedValue()
            if (changed || mediaClick === Composer.Companion.Empty) {
                mediaClick = MediaChannelMediaClick(
                    onMediaClicked,
                    item
                )
                composer.updateRememberedValue(mediaClick)
            }
            // The media handler still takes the clicked ImageView at call time; only the message
            // is bound in advance.
            val onMediaClick: Function1<ImageView, Unit> = mediaClick as Function1<ImageView, Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            changed = composer.changed(onShareOutClicked) or composer.changedInstance(item)
            var shareOutClick = composer.rememberedValue()
            if (changed || shareOutClick === Composer.Companion.Empty) {
                shareOutClick = MediaChannelShareOutClick(
                    onShareOutClicked,
                    item
                )
                composer.updateRememberedValue(shareOutClick)
            }
            val onShareOutClick: Function0<Unit> = shareOutClick as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            changed = composer.changed(onShareClicked) or composer.changedInstance(item)
            var shareClick = composer.rememberedValue()
            if (changed || shareClick === Composer.Companion.Empty) {
                shareClick = MediaChannelShareClick(
                    onShareClicked,
                    item
                )
                composer.updateRememberedValue(shareClick)
            }
            val onShareClick: Function0<Unit> = shareClick as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            changed = composer.changed(onViewMessageClicked) or composer.changedInstance(item)
            var viewMessageClick = composer.rememberedValue()
            if (changed || viewMessageClick === Composer.Companion.Empty) {
                viewMessageClick = MediaChannelViewMessageClick(
                    onViewMessageClicked,
                    item
                )
                composer.updateRememberedValue(viewMessageClick)
            }
            val onViewMessageClick: Function0<Unit> = viewMessageClick as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            changed = composer.changed(onSaveClicked) or composer.changedInstance(item)
            var saveClick = composer.rememberedValue()
            if (changed || saveClick === Composer.Companion.Empty) {
                saveClick = MediaChannelSaveClick(
                    onSaveClicked,
                    item
                )
                composer.updateRememberedValue(saveClick)
            }
            val onSaveClick: Function0<Unit> = saveClick as Function0<Unit>
            composer.endReplaceableGroup()
            // The mention, hashtag and link callbacks are passed without remembering, since they
            // do not capture the item.
            KavoshCellCompose(
                noForward, item, messageGroup, views, isCompletelyVisible,
                onAvatarClick, onMediaClick, onShareOutClick, onShareClick, onViewMessageClick,
                onSaveClick,
                onMentionClicked,
                onHashtagClicked,
                onLinkClicked,
                composer, 0, 0
            )
            // With 30 loaded messages, rows 27 to 29 qualify; isLoading is set before the request,
            // so the following rows do not request again while it stays true.
            if (index >= viewModel.messages.size - 3 && !screen.isLoading && !viewModel.allMessagesReceived) {
                screen.isLoading = true
                MediaDataController.getInstance(screen.currentAccount).loadMedia(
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
            // Closes the group opened right after the trace start; it must match that start.
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
