/*
 * Receives the result of the ad request made from AdChanelItem and passes it into that view and
 * the composable's state. A null ad changes nothing.
 */
package org.solbevan.ui.Components

import androidx.compose.runtime.MutableState

import java.util.function.BiConsumer

import org.solbevan.messenger.BuildVars
import org.solbevan.messenger.FileLog
import org.solbevan.tgnet.TLRPC.Ads_Ad

class AdChanelItemAdCallback(
    private val item: AdChanelItem,
    private val subTitle: MutableState<String?>,
    private val isVisible: MutableState<Boolean>
) : BiConsumer<Ads_Ad?, String?> {
    override fun accept(ad: Ads_Ad?, subtitle: String?) {
        if (ad != null) {
            item.lastAd = ad
            item.internalChatAd.postValue(ad)
            subTitle.value = subtitle
            // Falls back to 4000 ms if reading ttl throws; the idle time below is handled the same
            // way.
            try {
                item.collapseTime = ad.ttl
            } catch (e: Exception) {
                item.collapseTime = 4000
            }
            try {
                item.idleTime = ad.idel_time
            } catch (e: Exception) {
                item.idleTime = 4000
            }
            item.callBack?.isAdSet(true)
            if (BuildVars.LOGS_ENABLED) {
                FileLog.d("InternalChatAdvertise ::: " + item.collapseTime + " -- " + item.idleTime + " -- " + ad.title + " --- " + subTitle.value)
            }
            // Set last, which starts the chip's 500 ms fade-in after every other value is in
            // place.
            isVisible.value = true
        }
    }
}
