/*
 * Holds the state behind one search-result cell: the bound message, its media group, and the user
 * or chat shown as its sender. setMessageObject must run first. It stores the message, queues a
 * one-time view-count refresh and resolves the sender, and getChannelName and
 * getCurrentCaptionText then read that stored state. completelyVisible is a separate StateFlow
 * that the caller feeds through updateVisibility. All lookups go through the account that was
 * selected when the model was created.
 */
package compose.kavosh.viewModel

import android.text.Html
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.UserConfig
import org.solbevan.messenger.UserObject
import org.solbevan.tgnet.TLRPC
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class KavoshCellViewModel : ViewModel() {

    var currentMessageObject: MessageObject? = null
        private set
    private var currentGroupedMessages: MessageObject.GroupedMessages? = null
    /**
     * The account is read once, at construction, so a later change of the selected account does
     * not reach this model.
     */
    private var currentAccount = UserConfig.selectedAccount
    var currentUser: TLRPC.User? = null
        private set
    var currentChat: TLRPC.Chat? = null
        private set


    /**
     * Starts as (null, false); each update replaces the whole pair, so collectors always see a
     * message and its flag together.
     */
    private val _completelyVisible = MutableStateFlow<Pair<MessageObject?, Boolean>>(Pair(null, false))
    val completelyVisible = _completelyVisible.asStateFlow()

    fun updateVisibility(messageObject: MessageObject?, isVisible: Boolean) {
        _completelyVisible.value = Pair(messageObject, isVisible)
    }

    fun setMessageObject(currentMessageObject: MessageObject, currentGroupedMessages: MessageObject.GroupedMessages?) {
        this.currentMessageObject = currentMessageObject
        this.currentGroupedMessages = currentGroupedMessages
        // 0x400: the message carries a view counter
        if (
            (currentMessageObject.messageOwner.flags and 0x400) != 0 &&
            !currentMessageObject.viewsReloaded
        ) {
            MessagesController.getInstance(currentAccount).addToViewsQueue(
                currentMessageObject, 1
            )
            // Marking the message keeps a later rebinding of the same object from queuing it
            // again.
            currentMessageObject.viewsReloaded = true
        }
        // Runs after the fields are assigned because it reads currentMessageObject.
        updateCurrentUserAndChat()
    }

    // Resolves the user or chat shown as the sender of the current message
    private fun updateCurrentUserAndChat() {
        val currentMessageObject = currentMessageObject ?: return
        // The sender of the message bound before is not kept.
        currentUser = null
        currentChat = null
        val messagesController = MessagesController.getInstance(currentAccount)
        val fwd_from: TLRPC.MessageFwdHeader? = currentMessageObject.messageOwner.fwd_from
        val currentUserId: Long  = UserConfig.getInstance(currentAccount).getClientUserId()
        // A forward from a channel into the dialog whose id equals the client's own user id is
        // shown as coming from that channel.
        if (fwd_from != null && fwd_from.from_id.channel_id != 0L && (currentMessageObject.dialogId == currentUserId)) {
            currentChat =
                MessagesController.getInstance(currentAccount).getChat(fwd_from.from_id.channel_id)
        } else if ((fwd_from != null) && (fwd_from.saved_from_peer != null)) {
            // When the message was saved from a user, the forward's author id wins if present,
            // otherwise the saved peer is used.
            if (fwd_from.saved_from_peer.user_id != 0L) {
                if (fwd_from.from_id.user_id != 0L) currentUser =
                    messagesController.getUser(fwd_from.from_id.user_id) else currentUser =
                    messagesController.getUser(fwd_from.saved_from_peer.user_id)
            } else if (fwd_from.saved_from_peer.channel_id != 0L) {
                // A save from a megagroup with a known author shows that user; any other channel
                // save shows the channel itself.
                if (currentMessageObject.isSavedFromMegagroup() && fwd_from.from_id.user_id != 0L) currentUser =
                    messagesController.getUser(fwd_from.from_id.user_id) else currentChat =
                    messagesController.getChat(fwd_from.saved_from_peer.channel_id)
            } else if (fwd_from.saved_from_peer.chat_id != 0L) {
                if (fwd_from.from_id.user_id != 0L) currentUser =
                    messagesController.getUser(fwd_from.from_id.user_id) else currentChat =
                    messagesController.getChat(fwd_from.saved_from_peer.chat_id)
            }
        } else if ((fwd_from != null) && (fwd_from.from_id != null) && fwd_from.from_id.channel_id == 0L && (currentMessageObject.dialogId == currentUserId)) {
            // Forward into the own dialog from a non-channel source: the forward's author user is
            // shown.
            currentUser = messagesController.getUser((fwd_from.from_id.user_id))
        } else if (currentMessageObject.isFromUser()) {
            currentUser =
                messagesController.getUser(currentMessageObject.messageOwner.from_id.user_id)
        } else {
            // A negative channel id is negated before the lookup; otherwise a channel post
            // resolves through peer_id, and if neither holds both fields stay null.
            if (currentMessageObject.messageOwner.from_id.channel_id < 0) currentChat =
                messagesController.getChat(-currentMessageObject.messageOwner.from_id.channel_id) else if (currentMessageObject.messageOwner.post) currentChat =
                messagesController.getChat(currentMessageObject.messageOwner.peer_id.channel_id)
        }
    }


    /**
     * Picks the user's name, else the chat title, else "DELETED", and turns newlines into spaces.
     * The text is HTML-encoded and wrapped in bold tags, and toString drops the span again, so a
     * title such as "A & B" comes back as "A & B".
     */
    fun getChannelName():String {
        val user = currentUser
        val chat = currentChat
        return Html.fromHtml(
            "<b>" + (
                    if (user != null) UserObject.getUserName((user)) else if (chat != null) {
                        chat.title
                    } else "DELETED").replace('\n', ' ').let { TextUtils.htmlEncode(it) } + "</b>"
        ).toString()
    }

    fun getCurrentCaptionText(): String {
        val currentMessageObject = currentMessageObject ?: return ""
        val currentGroupedMessages = currentGroupedMessages
        var caption = currentMessageObject.messageOwner.message
        // The group is only scanned when the message has no text of its own and the group holds
        // more than one message.
        if (caption.isNullOrEmpty() && null!=currentGroupedMessages && currentGroupedMessages.messages.size > 1) {
            for (index in 0 until currentGroupedMessages.messages.size) {
                val message = currentGroupedMessages.messages[index]
                val captionTemp: CharSequence =
                    if (message.caption != null) message.caption else ""
                if (captionTemp.length > 0) {
                    caption = captionTemp.toString()
                    // The first non-empty caption is written into the message's own text, so later
                    // calls return it without scanning the group.
                    currentMessageObject.apply {
                        messageOwner.message = captionTemp.toString()
                    }
                    break
                }
            }
        }
        // A message with null text and no caption found yields an empty string.
        return caption ?: ""
    }
}
