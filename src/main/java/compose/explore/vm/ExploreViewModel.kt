/*
 * Fetches explore-screen content over the network and hands each result to a caller-supplied
 * callback: an ad pack for the trends location, the hashtags of the first trend group, and pages
 * of global search results. Each request goes through ConnectionsManager, and a callback runs only
 * when the server reports no error. Search pages are chained through the shared offset field, so
 * repeated search calls continue from where the previous page ended. Ad views are queued at most
 * once per ad id for each view model instance.
 */
package compose.explore.vm

import android.util.Log
import android.util.SparseBooleanArray
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import org.solbevan.messenger.AndroidUtilities
import org.solbevan.messenger.ImageLoader
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.MessagesStorage
import org.solbevan.messenger.UserConfig
import org.solbevan.tgnet.ConnectionsManager
import org.solbevan.tgnet.TLObject
import org.solbevan.tgnet.TLRPC
import java.util.Locale

class ExploreViewModel : ViewModel() {

    /**
     * Captured once at construction and used by loadAds and loadTrends, while search and
     * reportAdState read UserConfig.selectedAccount when they are called, so the two groups can
     * target different accounts after a switch.
     */
    private var currentAccount = UserConfig.selectedAccount

    /**
     * Keyed by ad id; get returns false for ids never put, so reportAdState queues an id only the
     * first time it is seen.
     */
    private val adViewsSend = SparseBooleanArray()

    private var getTrendsReqId: Long = 0

    private var offset = 0

    /**
     * Holds the id returned by sendRequest as Compose state, -1 until loadAds has sent a request.
     */
    var adReqId by mutableIntStateOf(-1)

    fun loadAds(onFetch: (ArrayList<TLRPC.Ads_Ad>) -> Unit) {
        val req = TLRPC.TL_ads_getAdsPack()
        val location = TLRPC.TL_ads_inputAdsLocationTrends()
        location.groupTitle = ""
        req.location = location
        adReqId = ConnectionsManager.getInstance(currentAccount)
            .sendRequest(req, { response, error ->
                if (error == null) {
                    val adPack = response as TLRPC.TL_ads_AdPack
                    val adsList = ArrayList<TLRPC.Ads_Ad>()
                    // The ads are copied into a new ArrayList because the callback takes an
                    // ArrayList.
                    adPack.ads.forEach { ad: TLRPC.Ads_Ad -> adsList.add(ad) }
                    ImageLoader.saveAdsThumbs(adsList)
                    // An empty pack invokes no callback, so the caller keeps whatever ads it
                    // already shows.
                    if (adsList.isNotEmpty()) onFetch(adsList)
                }
            }, 2)
    }

    fun loadTrends(trends: (ArrayList<String>) -> Unit) {
        val req = TLRPC.TL_get_trends()
        // Language code only, lowercased; an English default locale sends "en".
        req.lang = Locale.getDefault().language.lowercase(Locale.getDefault())
        // The request id is widened to Long and reset to 0 when any response arrives, whether or
        // not it carries an error.
        getTrendsReqId = ConnectionsManager.getInstance(currentAccount)
            .sendRequest(req, { response, error ->
                getTrendsReqId = 0
                Log.d("rememberedViewModel", response.toString())
                if (error == null) {
                    response as TLRPC.TL_updateTrends
                    val trendGroups = ArrayList<TLRPC.TrendGroup>()
                    response.trendGroups.forEach { group -> trendGroups.add(group) }

                    val groups = ArrayList<ArrayList<String>>()

                    // Each trend group becomes a list of its hashtags in server order; for
                    // example, groups of 3 and 2 trends give lists of sizes 3 and 2, and only the
                    // first list is passed on.
                    trendGroups.forEach { trendGroup ->
                        trendGroup.trends
                            .run {
                                val group = ArrayList<String>()
                                forEach { trend ->
                                    group.add(trend.hashtag)
                                }
                                groups.add(group)
                            }
                    }
                    // Only the first group's hashtags reach the caller; with no group, nothing does.
                    groups.firstOrNull()?.let(trends)
                }
            }, 2).toLong()
    }

    fun search(onLoaded: (ArrayList<MessageObject>) -> Unit) {
        val accountNum = UserConfig.selectedAccount
        // The account is captured before posting, and the request is built and sent from the UI
        // thread with no delay.
        AndroidUtilities.runOnUIThread({
            val req = TLRPC.TL_messages_searchGlobalExt()
            req.limit = 20
            req.q = "#ویدیو"
            req.flags = 1 shl 18
            // 0 on the first call, then the id of the last message of the previous page.
            req.offset_id = offset
            req.offset_peer = TLRPC.TL_inputPeerEmpty()

            ConnectionsManager.getInstance(accountNum).sendRequest(req) { res: TLObject?, err: TLRPC.TL_error? ->
                if (err == null) {
                    res as TLRPC.messages_Messages
                    // Chats and users from the response are put into the in-memory controller and
                    // into storage before the messages are wrapped.
                    MessagesController.getInstance(accountNum)
                        .putChats(res.chats, false)
                    MessagesController.getInstance(accountNum)
                        .putUsers(res.users, false)
                    MessagesStorage.getInstance(accountNum)
                        .putUsersAndChats(res.users, res.chats, true, true)
                    // The next page starts after the last message of this one.
                    offset = res.messages.lastOrNull()?.id ?: offset
                    val messages = ArrayList<MessageObject>()
                    for (message in res.messages) {
                        messages.add(MessageObject(accountNum, message, false, true, 1))
                    }
                    onLoaded(messages)
                }
            }
        }, 0)
    }

    /**
     * Each ad id is added to the view queue with a trends location and then marked in adViewsSend,
     * so passing the same ads again queues nothing new.
     */
    fun reportAdState(adsSeen: List<TLRPC.Ads_Ad>) {
        adsSeen.forEach {
            if (!adViewsSend.get(it.id)) {
                MessagesController.getInstance(UserConfig.selectedAccount)
                    .addToAdViewsQueue(it.id, TLRPC.TL_ads_inputAdsLocationTrends())
                adViewsSend.put(it.id, true)
            }
        }
    }
}
