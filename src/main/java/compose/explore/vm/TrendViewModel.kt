/*
 * Holds Compose-observable state for a trends screen and a map ad section, and loads trends ads,
 * raw trend data and a location-based map ad for the selected account. Each public property wraps
 * a private mutableStateOf or mutableIntStateOf, so writes made from network callbacks are seen by
 * composables reading them. getTrendMap writes its result straight into these properties, whereas
 * loadTrendsAds and loadDataTrends hand results back through callbacks. sendAdState queues each ad
 * id for view reporting once per instance, tracked in adViewsSend.
 */
package compose.explore.vm

import android.location.Location
import android.util.SparseBooleanArray
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import org.solbevan.messenger.FileLoader
import org.solbevan.messenger.ImageLoader
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.UserConfig
import org.solbevan.tgnet.ConnectionsManager
import org.solbevan.tgnet.TLRPC
import java.util.Locale

class TrendViewModel : ViewModel() {

    private val adViewsSend = SparseBooleanArray()
    private var getTrendsReqId: Long = 0

    /**
     * Shown as "Map" until a map ad that is not empty replaces it with the ad's title.
     */
    private var mapTitleState = mutableStateOf("Map")
    var mapTitle: String
        get() = mapTitleState.value
        set(value) {
            mapTitleState.value = value
        }
    private var imagePathState = mutableStateOf("")
    var imagePath: String
        get() = imagePathState.value
        set(value) {
            imagePathState.value = value
        }
    /**
     * Starts as a fresh Ads_Ad instance rather than null, so readers never need a null check.
     */
    private var mapAdState = mutableStateOf(TLRPC.Ads_Ad())
    var mapAd: TLRPC.Ads_Ad
        get() = mapAdState.value
        set(value) {
            mapAdState.value = value
        }
    /**
     * Set true when the first ad of the map pack is an empty ad, false when a real ad arrives.
     */
    private var hideMapSectionState = mutableStateOf(false)
    var hideMapSection: Boolean
        get() = hideMapSectionState.value
        set(value) {
            hideMapSectionState.value = value
        }

    /**
     * -1 until loadTrendsAds has sent a request; afterwards it holds that request's id.
     */
    private var trendAdReqIdState = mutableIntStateOf(-1)
    var trendAdReqId: Int
        get() = trendAdReqIdState.intValue
        set(value) {
            trendAdReqIdState.intValue = value
        }


    /**
     * -1 until getTrendMap has sent a request.
     */
    private var mapAdReqIdState = mutableIntStateOf(-1)
    var mapAdReqId: Int
        get() = mapAdReqIdState.intValue
        set(value) {
            mapAdReqIdState.intValue = value
        }

    /**
     * Both callbacks run only for an error-free, non-empty pack, onFetch first and then title with
     * the pack's title; title defaults to doing nothing.
     */
    fun loadTrendsAds(
        onFetch: (ArrayList<TLRPC.Ads_Ad>) -> Unit,
        title: (String) -> Unit = {}
    ) {
        trendAdReqId = ConnectionsManager.getInstance(UserConfig.selectedAccount)
            .sendRequest(TLRPC.TL_ads_getAdsPack().apply {
                location = TLRPC.TL_ads_inputAdsLocationTrends().apply { this.groupTitle = "" }
            }, { res, error ->
                if (error == null) {
                    res as TLRPC.TL_ads_AdPack
                    val adsList = ArrayList<TLRPC.Ads_Ad>()
                    res.ads.forEach { ad: TLRPC.Ads_Ad -> adsList.add(ad) }
                    ImageLoader.saveAdsThumbs(adsList)
                    if (adsList.isNotEmpty()) {
                        onFetch(adsList)
                        title(res.title)
                    }
                }
            }, 2)
    }

    /**
     * Passes the whole TL_updateTrends to the caller without flattening it into hashtag lists.
     */
    fun loadDataTrends(trends: (TLRPC.TL_updateTrends) -> Unit) {
        getTrendsReqId = ConnectionsManager.getInstance(UserConfig.selectedAccount)
            .sendRequest(TLRPC.TL_get_trends().apply {
                lang = Locale.getDefault().language.lowercase(Locale.getDefault())
            }, { res, error ->
                getTrendsReqId = 0
                if (error == null) {
                    res as TLRPC.TL_updateTrends
                    trends(res)
                }
            }, 2).toLong()
    }

    fun sendAdState(adsSeen: ArrayList<TLRPC.Ads_Ad>) {
        adsSeen.forEach {
            if (!adViewsSend.get(it.id)) {
                MessagesController.getInstance(UserConfig.selectedAccount)
                    .addToAdViewsQueue(it.id, TLRPC.TL_ads_inputAdsLocationTrends())
                adViewsSend.put(it.id, true)
            }
        }
    }

    /**
     * Builds a map-location ad request carrying the device's latitude and longitude and stores the
     * outcome in the state properties above.
     */
    fun getTrendMap(location: Location) {
        val req = TLRPC.TL_ads_getAdsPack()
        req.location = TLRPC.TL_ads_inputAdsLocationMap()
        req.flags = 0
        req.location.lat = location.latitude
        req.location.lon = location.longitude
        mapAdReqId = ConnectionsManager.getInstance(UserConfig.selectedAccount)
            .sendRequest(req, { response, error ->
                if (response != null) {
                    try {
                        response as TLRPC.TL_ads_AdPack
                        val firstAd = response.ads[0]
                        // Only the first ad in the pack decides the section; an empty ad hides it,
                        // and anything else fills in the ad, title and image.
                        if (firstAd is TLRPC.TL_ads_emptyAd) hideMapSection = true
                        else {
                            hideMapSection = false
                            mapAd = firstAd
                            mapTitle = firstAd.title
                            ImageLoader.saveAdsThumbs(response.ads)
                            // Picks the photo size closest to 500 from the ad's photos, and
                            // getPathToAttach turns it into a file path string for imagePath.
                            val imageLoc =
                                FileLoader.getClosestPhotoSizeWithSize(firstAd.photos, 500)
                            imagePath = FileLoader.getPathToAttach(imageLoc, true).toString()
                        }
                    } catch (e: Exception) {
                    }
                }
            }, 2)
    }
}
