/*
 * Holds the media channel's displayed messages and their paging, scroll, view-count and pinned
 * state for the Compose UI. addMessage merges each loaded page into messages, keeps album members
 * in groupedMessagesMap, filters out non-media and then drops duplicate ids. updateMessageViews
 * writes new view counts into loaded messages and records them in updateViews. clear resets all of
 * this except the chat and account.
 */
package compose.mediaChannel

import android.util.SparseIntArray
import androidx.collection.LongSparseArray
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import org.solbevan.messenger.FileLog
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.UserConfig
import org.solbevan.tgnet.TLRPC

class MediaChannelViewModel : ViewModel() {
    lateinit var currentChat: TLRPC.Chat
    /**
     * Holds the id of the last entry in messages after the latest addMessage call, taken before
     * duplicates are dropped; the last entry always survives that pass.
     */
    var maxId = 0
        private set


    /**
     * Captured once from the selected account when the view model is created.
     */
    private var currentAccount = UserConfig.selectedAccount

    val messages = mutableStateListOf<MessageObject>()
    val groupedMessagesMap = LongSparseArray<Any>()

    /**
     * The list starts with a Pair(0, 0) entry, but clear empties it entirely.
     */
    val updateViews = mutableStateListOf<Pair<Int, Int>>(Pair(0, 0))
    val pinnedMessages = mutableStateListOf<Any>()
    /**
     * Scroll position and the end-of-list flag are backed by Compose state, so composables that
     * read them recompose when they change.
     */
    private val scrollIndexState = mutableIntStateOf(0)
    var scrollIndex: Int
        get() = scrollIndexState.intValue
        set(value) {
            scrollIndexState.intValue = value
        }

    private val scrollOffsetState = mutableIntStateOf(0)
    var scrollOffset: Int
        get() = scrollOffsetState.intValue
        set(value) {
            scrollOffsetState.intValue = value
        }

    private val allMessagesReceivedState = mutableStateOf(false)
    var allMessagesReceived: Boolean
        get() = allMessagesReceivedState.value
        set(value) {
            allMessagesReceivedState.value = value
        }

    /**
     * With newMessage true, each accepted message goes to the top; with false, it goes to the
     * bottom. An empty list marks all messages as received, and any non-empty list clears that
     * flag.
     */
    fun addMessage(messageList: ArrayList<MessageObject>, newMessage: Boolean) {
        if (messageList.size == 0) {
            allMessagesReceived = true
        } else {
            allMessagesReceived = false
        }
        for (mediaMessage in messageList) {
            // Only the first member of a group reaches the list, because its group is created
            // here. Later members go into the group only and skip the media check via continue.
            if (mediaMessage.groupId != 0L) {
                val groupedMessages = groupedMessagesMap[mediaMessage.groupId] as MessageObject.GroupedMessages?
                if (groupedMessages != null) {
                    for (k in groupedMessages.messages.indices) {
                        // The member is inserted before the first member with a larger id, or
                        // appended below when none is larger, keeping each group in ascending id
                        // order.
                        if (mediaMessage.id < groupedMessages.messages[k].id) {
                            groupedMessages.messages.add(k, mediaMessage)
                            break
                        }
                    }
                    if (groupedMessages.messages.isEmpty() || mediaMessage.id > groupedMessages.messages.last().id) {
                        groupedMessages.messages.add(mediaMessage)
                    }
                    if (groupedMessages.messages.size > 1) {
                        groupedMessages.messages[0].isNotAloneInGroup = true
                    }
                    // When a member lands in front of the group, the list entry equal to the old
                    // first member is swapped for it. For example, group [10, 11] plus 9 becomes
                    // [9, 10, 11], and 10 in messages is replaced by 9.
                    val message: MessageObject? =
                        if (groupedMessages.messages.size > 1) groupedMessages.messages[1] else mediaMessage
                    if (message != null) {
                        val idx = messages.indexOf(message)
                        if (idx >= 0) {
                            messages[idx] = mediaMessage
                        }
                    }
                    continue
                } else {
                    val newGroupedMessages = MessageObject.GroupedMessages()
                    newGroupedMessages.groupId = mediaMessage.groupId
                    newGroupedMessages.messages.add(mediaMessage)
                    groupedMessagesMap.put(newGroupedMessages.groupId, newGroupedMessages)
                }
            }
            if (isValidMedia(mediaMessage)) {
                if (newMessage) {
                    messages.add(0, mediaMessage)
                } else {
                    messages.add(mediaMessage)
                }
            }
        }

        if (!messages.isEmpty()) {
            maxId = messages.last().id
        }
        // Drop duplicate ids, walking from the end of the list
        val set = HashSet<Int>()
        // Walking backwards keeps the occurrence nearest the end, so ids [5, 7, 5] become [7, 5].
        for (i in messages.size - 1 downTo 0) {
            if (!set.add(messages[i].id)) {
                messages.removeAt(i)
            }
        }
    }

    /**
     * Photos are always accepted. Documents are accepted only when they are video/mp4, are not
     * round videos or GIFs, and have non-zero document flags. Everything else is rejected.
     */
    private fun isValidMedia(messageObject: MessageObject): Boolean {
        val message = messageObject.messageOwner
        val messageMedia = message.media
        if (messageMedia is TLRPC.TL_messageMediaPhoto) {
            return true
        }
        if (messageMedia is TLRPC.TL_messageMediaDocument) {
            if (!MessageObject.isRoundVideoMessage(messageObject.messageOwner) &&
                !MessageObject.isGifMessage(messageObject.messageOwner) &&
                messageObject.mimeType != "application/pdf"
            ) {
                if (messageObject.mimeType == "video/mp4") {
                    if (messageObject.messageOwner.media.document.flags != 0) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * View counts are looked up only under the dialog id of the first message; with an empty list
     * that index throws and the exception is logged. Ids with no loaded message still add an
     * entry, as Pair(0, value).
     */
    fun updateMessageViews(updatedPostViews: LongSparseArray<Any>) {
        try {
            if (!updatedPostViews.isEmpty()) {
                val array =
                    updatedPostViews[messages[0].dialogId] as SparseIntArray?
                if (array != null) {
                    for (i in 0 until array.size()) {
                        val id = array.keyAt(i)
                        val value = array.valueAt(i)
                        val message = messages.find { it.id == id }
                        message?.messageOwner?.views = value
                        updateViews.add(Pair(message?.id ?: 0, value))
                    }
                }
            }
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    /**
     * currentChat and currentAccount are left untouched.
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
}
