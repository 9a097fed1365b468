/*
 * Shows one advertisement as a round floating pill in a FrameLayout that hosts a Compose view. A
 * caller calls sendRequest, which after a 2000 ms delay posts a counter into a LiveData; the
 * composable's observer then asks MessagesController for an ad for the peer and flag, stores the
 * result in lastAd and internalChatAd, and fades the pill in. The collapse LiveData, driven by
 * state(), switches between icon only and icon with title, subtitle and close button. CallBack
 * receives taps, long taps and the news that an ad was set. Detaching cancels the pending delayed
 * tick and the network request.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package ir.solbevan.ui.Components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import coil.compose.AsyncImage
import coil.request.ImageRequest
import compose.ui.theme.SolbevanComposeTheme
import compose.ui.theme.fontFamily as appFontFamily
import org.solbevan.messenger.AndroidUtilities
import org.solbevan.messenger.BuildVars
import org.solbevan.messenger.FileLoader
import org.solbevan.messenger.FileLog
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.R
import org.solbevan.messenger.UserConfig
import org.solbevan.tgnet.ConnectionsManager
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.Theme
import kotlinx.coroutines.launch

/**
 * peer, adFlag and isMedia are fixed for the view's life: peer and adFlag go into the ad request,
 * and isMedia only changes the pill's bottom padding.
 */
class AdChanelItem @JvmOverloads constructor(
    private val peer: TLRPC.InputPeer? = null,
    private val adFlag: Int,
    private val isMedia: Boolean,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Optional listener; each use goes through ?. so nothing is called until setCallBack runs.
     */
    private var callBack: CallBack? = null
    /**
     * Holds the loaded ad, or null when there is no peer; its observer copies it into the
     * composable's ad state.
     */
    private val internalChatAd: MutableLiveData<TLRPC.Ads_Ad?> = MutableLiveData<TLRPC.Ads_Ad?>(null)
    /**
     * Id returned by internalChannelAd; -1 means no request has been issued, which
     * onDetachedFromWindow checks before cancelling.
     */
    private var reqId: Int = -1
    /**
     * Set true when the first request goes out, so later request ticks do not start a second one.
     */
    var isRequestSent: Boolean = false
    /**
     * Starts as true, so the pill begins collapsed; state() posts new values.
     */
    private val collapse = MutableLiveData(true)
    /**
     * Starts as null and, being a LiveData with a value, hands that null to its observer on
     * registration; the observer ignores null, so only a tick from sendRequest() can start a load.
     */
    private val sendRequest = MutableLiveData<Int?>(null)
    /**
     * Only the latest runnable from sendRequest() is kept, and that is the one cancelRequest and
     * onDetachedFromWindow remove.
     */
    private var requestRunnable: Runnable? = null
    /**
     * Overwritten with the loaded ad's ttl, or 4000 if reading it throws.
     */
    var collapseTime: Int = 3000
    var idleTime: Int = 2000
    /**
     * Cached ad; each request tick first copies it into the composable's ad state and skips the
     * network call when it is non-null.
     */
    var lastAd: TLRPC.Ads_Ad? = null
    /**
     * Counter behind the request ticks; pre-increment makes the first tick 1, so a posted value is
     * never null.
     */
    private var requestTime = 0

    /**
     * Clears the background so only the Compose pill draws, and adds the Compose view as the only
     * child.
     */
    init {
        ViewCompat.setBackground(this, ContextCompat.getDrawable(context, android.R.color.transparent))
        // Raw pixel padding, not dp.
        setPadding(16,16,16,16)
        addView(createComposeView())
    }

    /**
     * Draws the pill and wires the three LiveData fields to Compose state through the view's
     * lifecycle owner. The pill is drawn only while an ad is present and the fade alpha is above
     * zero.
     */
    @Composable
    fun Item() {
        val owner = LocalLifecycleOwner.current
        val scope = rememberCoroutineScope()
        // true shows only the icon; false expands the title, subtitle and close button through
        // AnimatedVisibility.
        val isCollapse = remember { mutableStateOf(true) }
        val ad = remember { mutableStateOf<TLRPC.Ads_Ad?>(null) }
        val subTitle = remember { mutableStateOf<String?>(null) }
        // Drives the 500 ms fade. It turns true only in the load callback and false only from the
        // close button.
        val isVisible = remember { mutableStateOf(false) }

        // Once the fade back to 0 ends, the alpha > 0 check below stops drawing the pill at all.
        val alpha by animateFloatAsState(
            targetValue = if (isVisible.value) 1f else 0f,
            animationSpec = tween(500),
            label = "ad visibility"
        )

        // Loads the ad once the delayed request tick arrives, unless one is already cached or pending
        LaunchedEffect(Unit) {
            // These observers are registered inside LaunchedEffect(Unit), so they are added once
            // for this composition rather than on each recomposition, and go when it ends (below).
            sendRequest.observe(owner) {
                // A cached ad is shown at once, whether or not this tick goes on to load.
                ad.value = lastAd
                // Loads only when nothing is cached, no request was sent before, and the value is
                // a real tick rather than the initial null.
                if (ad.value == null && !isRequestSent && it != null) {
                    isRequestSent = true
                    // With a null peer no request is made, reqId stays -1, and null is posted, so
                    // ad stays empty.
                    peer?.let { inputPeer ->
                        reqId = MessagesController.getInstance(UserConfig.selectedAccount).internalChannelAd(adFlag, inputPeer) { loadedAd: TLRPC.Ads_Ad?, subtitle: String ->
                            loadedAd?.let {
                                lastAd = it
                                // postValue hands the ad to the main thread, where the
                                // internalChatAd observer sets ad.value.
                                internalChatAd.postValue(it)
                                subTitle.value = subtitle
                                // collapseTime and idleTime are kept on the view for callers; each
                                // falls back to 4000 if reading the ad field throws.
                                try {
                                    collapseTime = it.ttl
                                } catch (_: Exception) {
                                    collapseTime = 4000
                                }
                                try {
                                    idleTime = it.idel_time
                                } catch (_: Exception) {
                                    idleTime = 4000
                                }
                                // Tells the listener an ad is ready before the pill fades in.
                                callBack?.isAdSet(true)
                                if (BuildVars.LOGS_ENABLED)
                                    FileLog.d("InternalChatAdvertise ::: " + collapseTime + " -- " + idleTime + " -- " + it.title + " --- " + subTitle.value)
                                isVisible.value = true
                            }
                        }
                        // Runs as soon as the request is issued, not when it returns, so the pill
                        // is collapsed when it first appears.
                        isCollapse.value = true
                    }?:internalChatAd.postValue(null)
                }
            }

            internalChatAd.observe(owner) {
                ad.value = it
            }
        }

        // Maps the collapse LiveData to isCollapse: false expands, true collapses. The observer is
        // remembered, so a recomposition passes the same one and LiveData does not add it again.
        collapse.observe(owner, remember(scope) { Observer<Boolean> {
            if (!it) scope.launch {
                isCollapse.value = false
            } else isCollapse.value = true
        } })
        // The owner outlives this composition when the view is detached and attached again, so
        // this composition's observers go with it rather than stay beside the next one's.
        DisposableEffect(owner) {
            onDispose {
                sendRequest.removeObservers(owner)
                internalChatAd.removeObservers(owner)
                collapse.removeObservers(owner)
            }
        }
        // Example: after a load, isVisible is true and alpha climbs from 0 to 1 over 500 ms; after
        // close it falls back to 0 and this branch draws nothing.
        ad.value?.let { item ->
            if (alpha > 0) {
                // Picks the photo size nearest 50 and resolves its local file path, which
                // AsyncImage then loads.
                val photoSize: TLRPC.PhotoSize? = FileLoader.getClosestPhotoSizeWithSize(item.photos, 50)
                val path = FileLoader.getPathToAttach(photoSize, true).toString()
                // Bottom padding is 105 dp for media and 56 dp otherwise. Tap and long tap pass
                // the current ad to the listener and do nothing while ad is null.
                Row(horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .padding(bottom = if(isMedia) 105.dp else 56.dp)
                        .alpha(alpha)
                        .shadow(elevation= 1.dp, shape = CircleShape, clip = false)
                        .background(Color(Theme.getColor(Theme.key_windowBackgroundGray)), CircleShape)
                        .clip(CircleShape)
                        .combinedClickable(
                            onLongClick = { callBack?.onLongClick(ad.value?:return@combinedClickable) },
                            onClick = { callBack?.onClick(ad.value?:return@combinedClickable) }
                        )

                ) {
                    // Under the right-to-left layout set in createComposeView, Start puts this
                    // icon on the right and the expanded text to its left.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current).data(path).build(),
                        contentDescription = "icon",
                        modifier = Modifier
                            .size(50.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                    // Expands while isCollapse is false, which only a state(false) call or the
                    // collapse observer can cause.
                    AnimatedVisibility(!isCollapse.value, modifier = Modifier.align(Alignment.CenterVertically)) {
                        Row (
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.align(Alignment.CenterVertically)
                        ) {
                            Column(
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.Start,
                                modifier = Modifier.padding(start = 4.dp)
                            ) {
                                Text(
                                    text = ad.value?.title ?: "",
                                    style = TextStyle(
                                        color = Color(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)),
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold
                                    ),
                                    fontFamily = appFontFamily
                                )
                                // The dot and subtitle row appear only when the load callback
                                // supplied a subtitle.
                                subTitle.value?.let { txt ->
                                    Row(
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically,
                                        modifier = Modifier.padding(start = 4.dp)

                                    ) {
                                        Box(
                                            modifier = Modifier
                                                .size(4.dp)
                                                .background(
                                                    Color(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader)),
                                                    CircleShape
                                                )
                                        )
                                        Text(
                                            text = txt,
                                            style = TextStyle(
                                                color = Color(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)),
                                                fontSize = 11.sp,
                                                fontWeight = FontWeight.Light
                                            ),
                                            fontFamily = appFontFamily,
                                            modifier = Modifier.padding(start = 4.dp)
                                        )
                                    }
                                }
                            }
                            // Closing collapses the pill through state(true) and starts the fade
                            // out; ad stays set, so the pill can come back only if isVisible turns
                            // true again.
                            IconButton(
                                onClick = {
                                    state(true)
                                    isVisible.value = false
                                    },
                                content = {
                                    Icon(
                                        painter = painterResource(id = R.drawable.ic_close_white_24dp),
                                        contentDescription = "close",
                                        tint = Color(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)),
                                        modifier = Modifier.size(15.dp)
                                    )
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps Item in the app theme and forces right-to-left layout for the whole pill.
     */
    private fun createComposeView(): View {
        return ComposeView(getContext()).apply {
            setContent {
                SolbevanComposeTheme {
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                        Item()
                    }
                }
            }
        }
    }
    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    /**
     * false expands the pill and true collapses it. postValue lets this be called from any thread;
     * the change lands on the main thread.
     */
    fun state(c: Boolean) {
        collapse.postValue(c)
    }

    /**
     * Schedules a request tick 2000 ms later on the UI thread. Each call replaces requestRunnable,
     * so only the newest pending tick can be cancelled.
     */
    fun sendRequest() {
        requestRunnable = Runnable { sendRequest.postValue(++requestTime) }
        AndroidUtilities.runOnUIThread(requestRunnable, 2000)

    }

    /**
     * Removes only the pending tick; a request already sent to the network is cancelled only on
     * detach.
     */
    fun cancelRequest() {
        requestRunnable?.let {
            AndroidUtilities.cancelRunOnUIThread(it)
        }
    }

    /**
     * Stops the pending tick and, if one was issued, the network request, so no load starts or
     * finishes for a view that has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        requestRunnable?.let {
            AndroidUtilities.cancelRunOnUIThread(it)
        }
        if (reqId != -1) ConnectionsManager.getInstance(UserConfig.selectedAccount).cancelRequest(reqId, true)
    }

    /**
     * Listener for the ad pill: onClick and onLongClick get the ad shown now, and isAdSet(true) is
     * called once the loaded ad is stored.
     */
    interface CallBack {
        fun onClick(ad: TLRPC.Ads_Ad)
        fun onLongClick(ad: TLRPC.Ads_Ad)
        fun isAdSet(res: Boolean)
    }
}
