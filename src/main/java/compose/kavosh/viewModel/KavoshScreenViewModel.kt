/*
 * Drives a paged global message search and the pool of hashtags that seeds it. search sends one
 * page request, caches the returned users and chats in MessagesController and MessagesStorage, and
 * appends the results to messages. An empty page blocks further paging until clear resets it.
 * loadTrends adds hashtags to the pool that search draws from when no query is given.
 * updateMessageViews raises stored view counts from pushed updates and records each raise in
 * updateViews for the UI.
 */
package compose.kavosh.viewModel

import android.util.SparseIntArray
import androidx.collection.LongSparseArray
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.MessagesStorage
import org.solbevan.messenger.UserConfig
import org.solbevan.tgnet.ConnectionsManager
import org.solbevan.tgnet.TLObject
import org.solbevan.tgnet.TLRPC
import java.util.Locale

class KavoshScreenViewModel : ViewModel() {

    private var currentAccount = UserConfig.selectedAccount

    var messages: MutableList<MessageObject> = mutableListOf()
        private set

    /**
     * Starts with a single (0, 0) entry; each raised count appends a (message id, new count) pair.
     */
    var updateViews = mutableStateListOf( 0 to 0 )
        private set



    /**
     * Fallback query pool. It starts with one entry and only grows, so a random pick never meets
     * an empty list.
     */
    private var trendsList: MutableList<String> = mutableListOf(
        "#ایران",
    )


    var isLoading by mutableStateOf(false)

    /** Set when a page comes back empty: there is nothing after it to ask for. */
    private var reachedEnd = false


    // ============================================= Api Calls
    fun search(q: String?) {
        // After an empty page nothing more is requested until clear.
        if (reachedEnd) return
        isLoading = true

        val keyQuery =q?:trendsList[(trendsList.indices).random()]

        val req = TLRPC.TL_messages_searchGlobalExt().apply {
            // Asks for the next page, up to 20 results after the last message loaded, with an empty
            // offset peer.
            limit = 20
            this.q = keyQuery
            flags = 1 shl 18
            // With 20 loaded results whose last id is 500, the next request starts after 500; an
            // empty list gives 0, which starts from the top.
            offset_id = messages.lastOrNull()?.id ?: 0
            offset_peer = TLRPC.TL_inputPeerEmpty()

        }
        ConnectionsManager.getInstance(currentAccount)
            .sendRequest(req) { response: TLObject?, error ->

                if (error == null) {
                    val res = response as TLRPC.messages_Messages

                    MessagesController.getInstance(currentAccount).putChats(res.chats, false)
                    MessagesController.getInstance(currentAccount).putUsers(res.users, false)

                    MessagesStorage.getInstance(currentAccount).apply {
                        putUsersAndChats(res.users, res.chats, true, true)
                    }
                    // A full page, for example 20 messages, leaves this false, so paging
                    // continues.
                    reachedEnd = res.messages.isEmpty()
                    res.messages.forEach {
                        messages.add(
                            MessageObject(currentAccount, it, false, true,1)
                        )
                    }

                }
                // Cleared on errors too; an error leaves messages and reachedEnd unchanged.
                isLoading = false
            }
    }

    fun loadTrends() {
        val req = TLRPC.TL_get_trends()
        // The device language code in lowercase selects the trends.
        req.lang = Locale.getDefault().language.lowercase(Locale.getDefault())

        ConnectionsManager.getInstance(currentAccount)
            .sendRequest(req, { response, error ->
                if (error == null) {
                    val res = response as TLRPC.TL_updateTrends
                    // Only one randomly chosen trend group is used, none when there is none. Its
                    // hashtags come without the '#' and are appended with it, so repeated loads can
                    // add duplicates.
                    val trend = res.trendGroups.randomOrNull()
                    trend?.trends?.forEach {
                        trendsList.add("#" + it.hashtag)
                    }
                }
            }, 2)
    }

    /**
     * For each loaded message, looks up its dialog's id-to-count map and replaces the count only
     * when the new value is higher. For example, stored 100 and update 120 sets 120 and appends
     * (id, 120), while a later update of 90 is ignored.
     */
    fun updateMessageViews(updatedPostViews: LongSparseArray<SparseIntArray>) {
        messages.forEach {
            updatedPostViews.get(it.dialogId)?.let { dialogViews ->
                for (i in 0 until dialogViews.size()) {
                    dialogViews.keyAt(i).let { msgID ->
                        if (msgID == it.id) {
                            dialogViews.get(msgID)
                                .let { newView ->
                                    if (newView>it.messageOwner.views){
                                        it.messageOwner.views=newView
                                        updateViews.add(it.id to newView)
                                    }

                                }

                        }
                    }
                }
            }
        }
    }

    /**
     * Resets paging so the next search starts at offset 0; updateViews and the trend pool are
     * kept.
     */
    fun clear() {
        messages.clear()
        reachedEnd = false
        isLoading=false
    }
}
