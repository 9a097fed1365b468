/*
 * Shows a small round ad chip, built in Compose inside a FrameLayout, that loads one ad for a peer
 * and fades in when the ad arrives. A caller starts it with sendRequest(), which posts to a
 * LiveData after a delay. The composable's observer on that LiveData then asks MessagesController
 * for an ad and passes an AdChanelItemAdCallback, which writes the result back into this view's
 * LiveData and the composition's state. Collapsing and expanding go through state() and the
 * collapse LiveData, and CallBack reports clicks, long clicks and when an ad was set. Detaching
 * from the window cancels the pending delay and any request whose id was stored.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package org.solbevan.ui.Components

import android.annotation.SuppressLint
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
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

import kotlinx.coroutines.launch

import org.solbevan.features.theme.SolbevanComposeTheme
import org.solbevan.features.theme.fontFamily as appFontFamily
import org.solbevan.messenger.AndroidUtilities
import org.solbevan.messenger.FileLoader
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.R
import org.solbevan.messenger.UserConfig
import org.solbevan.tgnet.ConnectionsManager
import org.solbevan.tgnet.TLRPC
import org.solbevan.tgnet.TLRPC.Ads_Ad
import org.solbevan.ui.ActionBar.Theme

/**
 * When peer is null, no request is made and null is posted instead of an ad. adFlag is passed
 * unchanged to internalChannelAd, and isMedia only picks the chip's bottom padding.
 */
@SuppressLint("ViewConstructor")
class AdChanelItem @JvmOverloads constructor(
    private val peer: TLRPC.InputPeer? = null,
    private val adFlag: Int,
    private val isMedia: Boolean,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Starts true, so the chip shows only its icon until state(false) is called.
     */
    private val collapse = MutableLiveData(true)
    /**
     * Carries the counter from sendRequest(). It stays null until the first delayed run, and the
     * observer ignores null values.
     */
    private val sendRequest = MutableLiveData<Int?>(null)
    /**
     * Set true when the first request goes out and never reset in this code, so later triggers
     * only copy lastAd into the shown ad.
     */
    var isRequestSent = false
    /**
     * Written by the ad callback, or with null when peer is null. Its observer copies each value
     * into the composition's chatAd.
     */
    internal val internalChatAd = MutableLiveData<Ads_Ad?>(null)
    /**
     * The last ad received. Each later sendRequest trigger shows it again without making a new
     * request.
     */
    var lastAd: Ads_Ad? = null
    /**
     * Holds the most recently scheduled delayed run so that cancelRequest() and
     * onDetachedFromWindow can remove it.
     */
    private var requestRunnable: Runnable? = null
    /**
     * Bumped on every delayed run, so the first run posts 1 and the next posts 2, which keeps the
     * posted value non-null.
     */
    private var requestTime = 0
    /**
     * Replaced by the ad's ttl when an ad arrives, or by 4000 if reading it throws. idleTime works
     * the same way with idel_time.
     */
    var collapseTime = 3000
    var idleTime = 2000
    /**
     * -1 means no request id has been stored. onDetachedFromWindow cancels only when the value
     * differs from -1.
     */
    private var reqId = -1

    init {
        ViewCompat.setBackground(this, ContextCompat.getDrawable(context, R.color.transparent))
        // These values are pixels, not dp.
        setPadding(16, 16, 16, 16)
        addView(createComposeView())
    }

    private fun createComposeView(): View {
        val composeView = ComposeView(context)
        composeView.setContent {
            SolbevanComposeTheme {
                // Forces right-to-left layout, so Arrangement.Start and start padding inside the
                // chip fall on the right side.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Item()
                }
            }
        }
        return composeView
    }

    /**
     * Optional: every use goes through ?., so without a callback, clicks and the isAdSet notice
     * are simply skipped.
     */
    internal var callBack: CallBack? = null
    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    @Composable
    fun Item() {
        val owner = LocalLifecycleOwner.current
        val scope = rememberCoroutineScope()
        // Mirrors the collapse LiveData; while it is true, only the icon is shown.
        val isCollapse = remember { mutableStateOf(true) }
        val chatAd = remember { mutableStateOf<Ads_Ad?>(null) }
        val subTitle = remember { mutableStateOf<String?>(null) }
        // Drives alpha. The ad callback sets it true to fade in over 500 ms, and the close button
        // sets it false to fade out.
        val isVisible = remember { mutableStateOf(false) }
        val alpha by animateFloatAsState(
            targetValue = if (isVisible.value) 1f else 0f,
            animationSpec = tween(500), label = "ad visibility"
        )
        // This runs once per composition, so both LiveData observers are registered once for it;
        // they go when it ends (below).
        LaunchedEffect(Unit) {
            sendRequest.observe(owner) {
                chatAd.value = lastAd
                // All three must hold: nothing to show yet, no request already made by this view,
                // and a real trigger value.
                if (chatAd.value == null && !isRequestSent && it != null) {
                    isRequestSent = true
                    // Without a peer, no request is made and null is posted to internalChatAd,
                    // which leaves chatAd empty.
                    peer?.let {
                        // The returned id is kept so that a detach can cancel the request. The
                        // callback fills this composition's subTitle and isVisible.
                        reqId = MessagesController.getInstance(UserConfig.selectedAccount).internalChannelAd(
                            adFlag, peer, AdChanelItemAdCallback(
                                this@AdChanelItem, subTitle, isVisible
                            )
                        )
                        isCollapse.value = true
                    } ?: internalChatAd.postValue(null)
                }
            }
            internalChatAd.observe(owner) {
                chatAd.value = it
            }
        }

        // The Observer is remembered per scope, so every recomposition passes the same instance.
        // LiveData ignores a repeated observe of the same observer with the same owner, so only
        // one registration is kept.
        collapse.observe(owner, remember(scope) {
            Observer<Boolean> { isCollapsed ->
                if (!isCollapsed) {
                    scope.launch { isCollapse.value = false }
                } else isCollapse.value = true
            }
        })
        // The owner outlives this composition when the view is detached and attached again, so
        // this composition's observers go with it rather than stay beside the next one's.
        DisposableEffect(owner) {
            onDispose {
                sendRequest.removeObservers(owner)
                internalChatAd.removeObservers(owner)
                collapse.removeObservers(owner)
            }
        }
        // Nothing is composed until chatAd holds an ad and alpha is above zero. After a close, the
        // Row stays until the fade reaches 0, then leaves composition while chatAd still holds the
        // ad.
        chatAd.value?.let { ad ->
            if (alpha > 0f) {
            // Takes the photo size closest to 50 from the ad's photos and hands its local path, as
            // a string, to Coil.
            val iconPath = FileLoader.getClosestPhotoSizeWithSize(ad.photos, 50).let {
                FileLoader.getPathToAttach(it, true)
            }.toString()
            Row(
                modifier = Modifier
                    .padding(bottom = if (isMedia) 105.dp else 56.dp)
                    .alpha(alpha)
                    .shadow(1.dp, shape = CircleShape)
                    .background(
                        color = Color(
                            Theme.getColor(
                                Theme.key_windowBackgroundGray
                            )
                        ), shape = CircleShape
                    )
                    .clip(shape = CircleShape)
                    .combinedClickable(
                        onClick = {
                            chatAd.value?.let { callBack?.onClick(it) }
                        },
                        onLongClick = {
                            chatAd.value?.let { callBack?.onLongClick(it) }
                        }
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(iconPath)
                        .build(),
                    contentDescription = "icon",
                    modifier = Modifier
                        .size(50.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
                // The title, subtitle and close button appear only while expanded; when collapsed,
                // the chip is just the icon.
                AnimatedVisibility(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    visible = !isCollapse.value
                ) {
                    Row(
                        modifier = Modifier.align(Alignment.CenterVertically),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Column(
                            modifier = Modifier.padding(start = 4.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = chatAd.value?.title ?: "",
                                fontFamily = appFontFamily,
                                style = TextStyle(
                                    color = Color(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            )
                            // The subtitle row, with its small dot, is left out when the callback
                            // supplied no subtitle.
                            subTitle.value?.let {
                                Row(
                                    modifier = Modifier.padding(start = 4.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Start
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .size(4.dp)
                                            .background(
                                                color = Color(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader)),
                                                shape = CircleShape
                                            )
                                    )
                                    Text(
                                        modifier = Modifier.padding(4.dp, 0.dp, 0.dp, 0.dp),
                                        text = subTitle.value ?: "",
                                        fontFamily = appFontFamily,
                                        style = TextStyle(
                                            color = Color(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)),
                                            fontSize = 13.sp,
                                            fontWeight = FontWeight.Light
                                        )
                                    )
                                }
                            }
                        }
                        // Collapses through the LiveData and starts the fade-out. Nothing here
                        // clears chatAd or lastAd.
                        IconButton(
                            onClick = {
                                state(true)
                                isVisible.value = false
                            }
                        ) {
                            Icon(
                                modifier = Modifier.size(20.dp),
                                imageVector = Icons.Default.Close,
                                contentDescription = "close",
                                tint = Color(Theme.getColor(Theme.key_windowBackgroundWhiteValueText))
                            )
                        }
                    }
                }
            }
            }
        }
    }

    /**
     * Uses postValue, so it can be called from any thread; the observer sees the change later on
     * the main thread.
     */
    fun state(isCollapsed: Boolean) {
        collapse.postValue(isCollapsed)
    }

    /**
     * Implemented by the host. The ad callback sends isAdSet(true) once an ad arrives.
     */
    interface CallBack {
        fun onClick(ad: Ads_Ad)
        fun onLongClick(ad: Ads_Ad)
        fun isAdSet(isAdSet: Boolean)
    }

    /**
     * Schedules the trigger on the UI thread after 2000 ms. The composable's observer makes the
     * actual request.
     */
    fun sendRequest() {
        requestRunnable = Runnable {
            requestTime++
            sendRequest.postValue(requestTime)
        }
        AndroidUtilities.runOnUIThread(requestRunnable, 2000L)
    }

    /**
     * Only removes the pending delayed run; a request that was already sent is not cancelled here.
     */
    fun cancelRequest() {
        requestRunnable?.let { AndroidUtilities.cancelRunOnUIThread(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        requestRunnable?.let {
            AndroidUtilities.cancelRunOnUIThread(it)
        }
        // A stored id means internalChannelAd started a request, which is cancelled through
        // ConnectionsManager for the selected account.
        if (reqId != -1)
            ConnectionsManager.getInstance(UserConfig.selectedAccount).cancelRequest(reqId, true)
    }
}
