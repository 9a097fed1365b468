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
 * Content for one list row. It builds six click handlers bound to the row's message and passes
 * them, with the row's view state, to KavoshCellCompose.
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
        i: Int,
        composer: Composer,
        i2: Int,
    ) {
        var i2 = i2
        // Bits 1–3 describe the scope argument and bits 4–6 describe the index. When a field is
        // zero, the composer is asked whether the value changed and the answer is recorded.
        if ((i2 and 14) == 0) {
            i2 = i2 or (if (composer.changed(lazyItemScope)) 4 else 2)
        }
        if ((i2 and 112) == 0) {
            i2 = i2 or (if (composer.changed(i)) 32 else 16)
        }
        // The row is skipped only when both arguments are marked unchanged and the composer allows
        // skipping.
        if ((i2 and 731) != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1091073711,
                    i2,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:179)"
                )
            }
            val item = items[i]
            composer.startReplaceableGroup(631269922)
            val noForward = screen.noForward
            // This is null when the message's groupId has no entry in groupedMessagesMap.
            val messageGroup = viewModel.groupedMessagesMap[item.groupId] as MessageObject.GroupedMessages?
            val pair = viewModel.updateViews.find { it.first == item.id }
            // Uses the first updateViews entry whose first matches the message id, or 1 when there
            // is none.
            val groupOrSelectedIds: Int = if (pair != null) pair.second else 1
            // True only for the row at the fully visible index held in
            // completeVisibleItemIndexDelegate.
            val playSeen = i == MediaChannelScreen.visibleItemIndex(
                completeVisibleItemIndexDelegate
            )
            // Each handler sits in its own group, and all of them share one key. These six groups
            // must therefore stay in this order, with every start matched by an end. A handler is
            // rebuilt only when its own callback or the item changes.
            composer.startReplaceableGroup(-1633490746)
            var changed: Boolean = composer.changed(onAvatarClicked) or composer.changedInstance(item)
            var value2 = composer.rememberedValue()
            if (changed || value2 === Composer.Companion.Empty) {
                value2 = MediaChannelAvatarClick(
                    onAvatarClicked,
                    item
                )
                composer.updateRememberedValue(value2)
            }
            val f: Function0<Unit> = value2 as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            changed = composer.changed(onMediaClicked) or composer.changedInstance(item)
            var value3 = composer.rememberedValue()
            if (changed || value3 === Composer.Companion.Empty) {
                value3 = MediaChannelMediaClick(
                    onMediaClicked,
                    item
                )
                composer.updateRememberedValue(value3)
            }
            val f2: Function1<ImageView, Unit> = value3 as Function1<ImageView, Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            changed = composer.changed(onShareOutClicked) or composer.changedInstance(item)
            var value4 = composer.rememberedValue()
            if (changed || value4 === Composer.Companion.Empty) {
                value4 = MediaChannelShareOutClick(
                    onShareOutClicked,
                    item
                )
                composer.updateRememberedValue(value4)
            }
            val f3: Function0<Unit> = value4 as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            changed = composer.changed(onShareClicked) or composer.changedInstance(item)
            var value5 = composer.rememberedValue()
            if (changed || value5 === Composer.Companion.Empty) {
                value5 = MediaChannelShareClick(
                    onShareClicked,
                    item
                )
                composer.updateRememberedValue(value5)
            }
            val f4: Function0<Unit> = value5 as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            changed = composer.changed(onViewMessageClicked) or composer.changedInstance(item)
            var value6 = composer.rememberedValue()
            if (changed || value6 === Composer.Companion.Empty) {
                value6 = MediaChannelViewMessageClick(
                    onViewMessageClicked,
                    item
                )
                composer.updateRememberedValue(value6)
            }
            val f5: Function0<Unit> = value6 as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1633490746)
            changed = composer.changed(onSaveClicked) or composer.changedInstance(item)
            var value7 = composer.rememberedValue()
            if (changed || value7 === Composer.Companion.Empty) {
                value7 = MediaChannelSaveClick(
                    onSaveClicked,
                    item
                )
                composer.updateRememberedValue(value7)
            }
            val f6: Function0<Unit> = value7 as Function0<Unit>
            composer.endReplaceableGroup()
            KavoshCellCompose(
                noForward, item, messageGroup, groupOrSelectedIds, playSeen,
                f, f2, f3, f4, f5,
                f6,
                onMentionClicked,
                onHashtagClicked,
                onLinkClicked,
                composer, 0, 0
            )
            // Once a row falls within the last three loaded messages, 50 more are requested; for
            // example, index 47 of 50 triggers it. isLoading is set before the call so later rows
            // don't send a second request. With an empty list, every index qualifies.
            if (i >= viewModel.messages.size - 3 && !screen.isLoading && !viewModel.allMessagesReceived) {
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
            // Closes the group opened before the item state was read. It must pair with that start
            // whether or not loading was triggered.
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
