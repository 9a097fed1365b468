/*
 * Holds one bound message and works out whose name to show for it: a user or a chat, taken from
 * forward or saved-from data when present, otherwise from the message's own sender.
 * setMessageObject must run first; it stores the message and its album group, queues a view-count
 * reload once, and then resolves the sender. getChannelName and getCurrentCaptionText read that
 * stored state, and completelyVisible carries a separate visibility signal pushed in by
 * updateVisibility.
 */
package org.solbevan.features.kavosh.viewModel

import android.text.Html
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.UserConfig
import org.solbevan.messenger.UserObject
import org.solbevan.tgnet.TLRPC

class KavoshCellViewModel : ViewModel() {

    var currentUser: TLRPC.User? = null
        private set

    private var currentChat: TLRPC.Chat? = null

    var currentMessageObject: MessageObject? = null
        private set

    private var currentGroupedMessages: MessageObject.GroupedMessages? = null

    /**
     * Read once when the view model is created, so a later change of selectedAccount is not
     * followed here.
     */
    private var currentAccount = UserConfig.selectedAccount

    /**
     * Starts as null to false; StateFlow skips a value equal to the current one, so pushing the
     * same pair again emits nothing.
     */
    private val _completelyVisible = MutableStateFlow<Pair<MessageObject?, Boolean>>(null to false)
    val completelyVisible: StateFlow<Pair<MessageObject?, Boolean>> = _completelyVisible.asStateFlow()

    fun updateVisibility(messageObject: MessageObject?, visible: Boolean) {
        _completelyVisible.value = messageObject to visible
    }

    fun setMessageObject(currentMessageObject: MessageObject, currentGroupedMessages: MessageObject.GroupedMessages?) {
        this.currentMessageObject = currentMessageObject
        this.currentGroupedMessages = currentGroupedMessages

        // بارگذاری مجدد تعداد بازدیدها
        if ((currentMessageObject.messageOwner.flags and 0x400) != 0 && !currentMessageObject.viewsReloaded) {
            MessagesController.getInstance(currentAccount).addToViewsQueue(currentMessageObject)
            currentMessageObject.viewsReloaded = true
        }

        updateCurrentUserAndChat()
    }

    /**
     * Branches are checked in order and the first match wins; if none matches, both fields stay
     * null and getChannelName falls back to "DELETED".
     */
    private fun updateCurrentUserAndChat() {
        if (currentMessageObject == null) return
        // The sender of the message bound before is not kept.
        currentUser = null
        currentChat = null

        val messagesController = MessagesController.getInstance(currentAccount)
        val fwdFrom = currentMessageObject!!.messageOwner.fwd_from
        val currentUserId = UserConfig.getInstance(currentAccount).clientUserId

        // This branch only applies in the dialog whose id equals the account's own user id.
        if (fwdFrom != null && fwdFrom.from_id.channel_id != 0L && currentMessageObject!!.dialogId == currentUserId) {
            currentChat = messagesController.getChat(fwdFrom.from_id.channel_id)
        } else if (fwdFrom != null && fwdFrom.saved_from_peer != null) {
            if (fwdFrom.saved_from_peer.user_id != 0L) {
                // For a saved user, the original author in from_id is preferred and the saved peer
                // is the fallback.
                currentUser = if (fwdFrom.from_id.user_id != 0L) {
                    messagesController.getUser(fwdFrom.from_id.user_id)
                } else {
                    messagesController.getUser(fwdFrom.saved_from_peer.user_id)
                }
            } else if (fwdFrom.saved_from_peer.channel_id != 0L) {
                // In a megagroup save with a known author the author user is shown; otherwise the
                // channel is shown.
                if (!currentMessageObject!!.isSavedFromMegagroup() || fwdFrom.from_id.user_id == 0L) {
                    currentChat = messagesController.getChat(fwdFrom.saved_from_peer.channel_id)
                } else {
                    currentUser = messagesController.getUser(fwdFrom.from_id.user_id)
                }
            } else if (fwdFrom.saved_from_peer.chat_id != 0L) {
                if (fwdFrom.from_id.user_id != 0L) {
                    currentUser = messagesController.getUser(fwdFrom.from_id.user_id)
                } else {
                    currentChat = messagesController.getChat(fwdFrom.saved_from_peer.chat_id)
                }
            }
        } else if (fwdFrom != null && fwdFrom.from_id != null && fwdFrom.from_id.channel_id == 0L && currentMessageObject!!.dialogId == currentUserId) {
            currentUser = messagesController.getUser(fwdFrom.from_id.user_id)
        } else if (currentMessageObject!!.isFromUser) {
            currentUser = messagesController.getUser(currentMessageObject!!.messageOwner.from_id.user_id)
        } else if (currentMessageObject!!.messageOwner.from_id.channel_id < 0L) {
            // The id is negated before lookup, so from_id.channel_id = -5 looks up chat 5.
            currentChat = messagesController.getChat(-currentMessageObject!!.messageOwner.from_id.channel_id)
        } else if (currentMessageObject!!.messageOwner.post) {
            currentChat = messagesController.getChat(currentMessageObject!!.messageOwner.peer_id.channel_id)
        }
    }

    fun getChannelName(): String {
        val nameString = when {
            currentUser != null -> UserObject.getUserName(currentUser)
            currentChat != null -> currentChat!!.title
            else -> "DELETED"
        }
        // The name is escaped, wrapped in bold and parsed again; toString keeps only the text, so
        // "A\nB" comes back as "A B".
        return Html.fromHtml("<b>${TextUtils.htmlEncode(nameString.replace('\n', ' '))}</b>").toString()
    }

    fun getCurrentChat(): TLRPC.Chat? {
        return currentChat
    }

    fun getCurrentCaptionText(): String {
        if (currentMessageObject == null) return ""
        var caption: String? = currentMessageObject!!.messageOwner.message
        // The group is searched only when the message has no text and the group holds more than
        // one message. The first non-empty caption in group order is used.
        if (caption.isNullOrEmpty() && currentGroupedMessages != null) {
            if (currentGroupedMessages!!.messages.size > 1) {
                for (i in currentGroupedMessages!!.messages.indices) {
                    val message = currentGroupedMessages!!.messages[i]
                    if (!message.caption.isNullOrEmpty()) {
                        caption = message.caption.toString()
                        // Writing the caption back into the message means later calls return it
                        // directly, without searching the group again.
                        currentMessageObject!!.messageOwner.message = message.caption.toString()
                        break
                    }
                }
            }
        }
        return caption ?: ""
    }
}
