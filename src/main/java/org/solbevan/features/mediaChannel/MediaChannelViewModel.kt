/*
 * Holds the state of a media channel screen: a list of channel messages that Compose observes, the
 * album groups they belong to, pinned messages, scroll position and a log of view-count changes.
 * addMessage takes each loaded batch, files album members into groupedMessagesMap, appends or
 * prepends the allowed photo and video items, and then removes duplicate ids. updateMessageViews
 * writes new view counts into the loaded messages and appends to updateViews so observers
 * recompose. clear resets every field so the screen can load again.
 */
package org.solbevan.features.mediaChannel

import android.util.SparseIntArray
import androidx.collection.LongSparseArray
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import org.solbevan.messenger.FileLog
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.UserConfig
import org.solbevan.tgnet.TLRPC

class MediaChannelViewModel : ViewModel() {
    // Messages list - use SnapshotStateList so Compose recomposes when items are added/removed
    val messages = mutableStateListOf<MessageObject>()
    private var currentAccount: Int = UserConfig.selectedAccount
    /**
     * Keyed by groupId; each entry collects the messages of one album sorted by ascending id.
     */
    val groupedMessagesMap = LongSparseArray<MessageObject.GroupedMessages>()

    // Another SnapshotStateList to trigger UI updates when view counts change
    val updateViews = mutableStateListOf<Pair<Int, Int>>(Pair(0, 0))

    // List for pinned messages - use SnapshotStateList for reactive UI
    val pinnedMessages = mutableStateListOf<MessageObject>()

    // lateinit property for the current chat; must be set before it is read.
    lateinit var currentChat: TLRPC.Chat

    // UI State properties
    var scrollIndex: Int by mutableIntStateOf(0)
    var scrollOffset: Int by mutableIntStateOf(0)
    var allMessagesReceived: Boolean by mutableStateOf(false)
    /**
     * Set to the id of the last entry in messages after each addMessage call.
     */
    var maxId: Int = 0 // hold max message Id
        private set

    /**
     * When loadMore is true, each item goes to the front in turn, so a batch [a, b] ends up as [b,
     * a, ...] ahead of the older content.
     */
    fun addMessage(messageList: ArrayList<MessageObject>, loadMore: Boolean) {
        // An empty batch is read as the end of history; any non-empty batch clears the flag again.
        if(messageList.size == 0)
            allMessagesReceived = true
        else
            allMessagesReceived = false
        messageList.forEach { messageObject ->
            if (messageObject.groupId != 0L) {
                // Only the first message of an album reaches the list; later members only join the
                // group and replace a list entry.
                val groupedMsg = groupedMessagesMap[messageObject.groupId]
                if (groupedMsg != null) {
                    val groupedMessages = groupedMsg.messages
                    // Inserts before the first member with a larger id, so group members stay in
                    // ascending id order.
                    for (i in groupedMessages.indices) {
                        if (messageObject.id < groupedMessages[i].id) {
                            groupedMessages.add(i, messageObject)
                            break
                        }
                    }
                    // Covers an id larger than every current member, which the loop above does not
                    // insert.
                    if (groupedMessages.isEmpty() || messageObject.id > groupedMessages.last().id) {
                        groupedMessages.add(messageObject)
                    }
                    if (groupedMessages.size > 1) {
                        groupedMessages[0].isNotAloneInGroup = true
                    }
                    // Looks up the group's second member, or the new message itself, in the list,
                    // and puts the new message in its place if it is found.
                    val post = if (groupedMessages.size > 1) groupedMessages[1] else messageObject
                    val index = messages.indexOf(post)
                    if (index >= 0) {
                        messages[index] = messageObject
                    }
                    // Skips the media check below, so later album members are never appended as
                    // separate entries.
                    return@forEach
                } else {
                    val newGroupedMessages =
                        MessageObject.GroupedMessages()
                    newGroupedMessages.groupId = messageObject.groupId
                    newGroupedMessages.messages.add(messageObject)
                    groupedMessagesMap.put(newGroupedMessages.groupId, newGroupedMessages)
                }
            }
            // The first message of a new album also falls through to here and is added only if it
            // passes the media filter.
            if (isValidMedia(messageObject) ) {
                if (loadMore) {
                    messages.add(0, messageObject)
                } else {
                    messages.add(messageObject)
                }
            }
        }

        if (messages.isNotEmpty()) {
            maxId = messages.last().id
        }

        // Use a Set to keep track of the IDs we have already encountered
        val seenIds = mutableSetOf<Int>()
        // Walking from the end keeps the copy nearest the end and keeps indices valid after
        // removeAt; for ids [5, 7, 5] the result is [7, 5].
        for (i in messages.indices.reversed()) {
            // Check if add() returns false. This means the ID was already in the set.
            if (!seenIds.add(messages[i].id)) {
                messages.removeAt(i)
            }
        }
    }

    // updateViews uses 'updateMessageViews' function to update messages views.
    fun updateMessageViews(updatedPostViews: LongSparseArray<SparseIntArray?>) {
        try {
            if (!updatedPostViews.isEmpty()) {
                // Uses the dialog of the first loaded message; if messages is empty this throws,
                // and the catch below logs it so nothing is updated.
                val viewsByDialogId = updatedPostViews[messages[0].dialogId]
                if (viewsByDialogId != null) {
                    val size = viewsByDialogId.size()
                    for (i in 0..<size) {
                        val messageId = viewsByDialogId.keyAt(i)
                        val views = viewsByDialogId.valueAt(i)
                        val messageObject =
                            messages.firstOrNull { it.id == messageId }
                        messageObject?.messageOwner?.views = views
                        // A new pair is appended on every update, even for the same message, so
                        // observers of this list recompose; a message that is not loaded is
                        // recorded with id 0.
                        updateViews.add(Pair(messageObject?.id ?: 0, views))
                    }
                }
            }
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }


    /**
     * Resets each field to its starting value, including the maxId and the scroll position.
     */
    fun clear() {
        messages.clear()
        groupedMessagesMap.clear()
        maxId = 0
        scrollIndex = 0
        scrollOffset = 0
        allMessagesReceived = false
        pinnedMessages.clear()
        updateViews.clear()

    }

    /**
     * Accepts photos, or documents that are not round videos or GIFs, whose mime type is video/mp4
     * and whose document flags are not zero.
     */
    private fun isValidMedia(messageObject: MessageObject): Boolean {
        return messageObject.messageOwner.media is TLRPC.TL_messageMediaPhoto ||
                messageObject.messageOwner.media is TLRPC.TL_messageMediaDocument && !MessageObject.isRoundVideoMessage(
            messageObject.messageOwner
        ) && !MessageObject.isGifMessage(messageObject.messageOwner) && messageObject.mimeType != "application/pdf" &&
                messageObject.mimeType == "video/mp4" && messageObject.messageOwner.media.document.flags != 0
    }
}
