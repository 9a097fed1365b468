/*
 * Shows a trends web page inside a fragment: a WebView hosted in Compose under a thin progress
 * bar, loaded from a URL that is built only after an auth-hash request succeeds. The page reaches
 * the app through a bridge object registered as "Android". Its delegate callbacks set the title,
 * open maps, start hashtag searches, fetch ads, nearby location and live chats, or close the
 * screen, and answers go back to the page through postEvent. Live chats are sent with their small
 * photos as Base64 once every photo is on disk, driven by the liveChatsNeedReload and fileLoaded
 * notifications. createView must run before any bridge call, since it assigns webView,
 * webViewProto and locationHelper.
 */
package ir.solbevan.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.net.toUri

import compose.ui.theme.SolbevanComposeTheme

import org.solbevan.helper.LocationHelper
import org.solbevan.helper.WebViewProto
import org.solbevan.messenger.AndroidUtilities
import org.solbevan.messenger.BuildVars
import org.solbevan.messenger.FileLog
import org.solbevan.messenger.ImageLocation
import org.solbevan.messenger.LocaleController
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.NotificationCenter
import org.solbevan.messenger.R
import org.solbevan.messenger.SharedConfig
import org.solbevan.messenger.UserConfig
import org.solbevan.messenger.browser.Browser
import org.solbevan.tgnet.ConnectionsManager
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.ActionBar
import org.solbevan.ui.ActionBar.BaseFragment
import org.solbevan.ui.ActionBar.Theme
import org.solbevan.ui.Components.LayoutHelper
import org.solbevan.ui.Components.SearchViewPager
import org.solbevan.ui.DialogsActivity

import org.json.JSONArray

/**
 * Observers for three notifications are added in onFragmentCreate and removed in
 * onFragmentDestroy, so didReceivedNotification can fire at any time between those two calls.
 */
class TrendWebViewActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    
    // Last answer of the web page to "ET_onBackPressed"
    private var webViewCanGoBack = true

    /**
     * Created in createView and reused by the Compose factory. Reading it before createView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var webView: WebView

    private lateinit var webViewProto: WebViewProto
    private lateinit var locationHelper: LocationHelper
    /**
     * Assigned only inside createUrl's success callback, so it stays unset when the auth-hash
     * request fails.
     */
    lateinit var finalUrl: String
    /**
     * Set when the page asks for lives and cleared once they are posted, so a later fileLoaded
     * notification can finish a delivery that was waiting for photos.
     */
    private var personalLivesRequested = false

    private lateinit var contentView: FrameLayout
    private lateinit var composeView: ComposeView
    /**
     * Compose state reset to false at every page start. While it is true, onPageFinished leaves
     * the page hidden and the loader shown.
     */
    private var isWebViewFailed by mutableStateOf(false)
    /**
     * Compose state, so changing it from the WebViewClient callbacks recomposes
     * TrendWebViewContent and shows or hides the progress bar.
     */
    private var isLoading by mutableStateOf(false)
    /**
     * Snapshot of the connection state taken in createView; -1 until then.
     */
    private var currentConnectionState = -1
    /**
     * Not reset after posting, so each ET_sendPersonalLives post carries every live gathered since
     * the screen opened. processedLiveChatKeys keeps each chat in it only once.
     */
    private var livesJsonArray = JSONArray()

    // Track processed chats to prevent duplicate triggers
    val processedLiveChatKeys = mutableSetOf<String>()

    @Composable
    fun TrendWebViewContent() {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The factory returns the WebView built in createView instead of creating one from
            // ctx, so webView must be assigned before setContent runs, and it can have only this
            // one parent.
            AndroidView(
                factory = { ctx ->
                    webView.apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                },

                )

            // If the loading screen is active, show the Loading Indicator on top of the WebView
            if (isLoading) {
                // Colored with the action background theme color, the same value passed to the
                // page as appColor.
                LinearProgressIndicator(
                    modifier = Modifier
                        .align(alignment = Alignment.BottomCenter)
                        .fillMaxWidth(),
                    color = Color(Theme.getColor(Theme.key_chats_actionBackground))
                )
            }

        }
    }

    /**
     * Order matters here: webView is built before createUrl because the request callback loads
     * into it, and webViewProto and locationHelper exist before the page can call the bridge.
     */
    override fun createView(context: Context): View {


        currentConnectionState = ConnectionsManager.getInstance(currentAccount).connectionState
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(false)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    // Same rule as onBackPressed: the screen closes when the page's answer is
                    // not "true".
                    if (shouldNavigateBack()) {
                        finishFragment()
                    }
                }
            }
        })

        contentView = FrameLayout(context)
        

        webView = WebView(context)
        webView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        // Only starts the asynchronous request; the page loads later, when the token arrives.
        createUrl()

        webViewProto = WebViewProto.getInstance(context, webView)
        webViewProto.setDelegate(object : WebViewProto.WebViewProtoDelegate {
            override fun ET_setText(text: String?) {
                AndroidUtilities.runOnUIThread {
                    try {
                        // Bridge methods are called on a WebView background thread, so the title
                        // is set through runOnUIThread. A null text clears the title.
                        actionBar.title = text ?: ""
                    } catch (e: Exception) {
                        FileLog.e(e)
                    }
                }
            }

            override fun ET_openMap(link: String?) {
                // Wraps the link in a map-action ad so that Browser.performAdAction opens it. An
                // empty link falls back to the account's mapHostUrl, while a null link stays null.
                val ad = TLRPC.Ads_Ad().apply {
                    title = ""
                    action = TLRPC.TL_ads_MapAction().apply {
                        this.link = link?.ifEmpty {
                            MessagesController.getInstance(UserConfig.selectedAccount).mapHostUrl
                        }
                    }
                }
                Browser.performAdAction(context, ad, this@TrendWebViewActivity)
            }

            override fun ET_searchHashtag(text: String?) {
                val fragment = DialogsActivity(null).apply {
                    setSearchString(text)
                }

                // These static flags are set before presenting, so the new DialogsActivity can
                // read them and open in global search for the trend text.
                SearchViewPager.globalSearch = true
                SearchViewPager.trendString = text
                presentFragment(fragment)
            }

            override fun ET_getTrendAds() {
                // The request is asynchronous; the fetched ads reach the page through
                // passAdsToWebView, and a failed request sends nothing.
                loadTrendsAds(
                    onFetch = { ads ->
                        passAdsToWebView(ads)
                    },
                )
            }

            override fun ET_getPersonalLives() {
                // The lives that the app knows are sent at once, or when the photos they wait for
                // are on disk.
                personalLivesRequested = true
                // Runs the handler directly, as if liveChatsNeedReload had fired, so lives already
                // known are sent without waiting for a real notification.
                didReceivedNotification(NotificationCenter.liveChatsNeedReload, currentAccount)
            }

            override fun ET_getNearBy() {
                // The result arrives through the locationHelper delegate set below, not through a
                // return value.
                locationHelper.tryTrackLocation()
            }

            override fun ET_closeActivity() {
                // finishFragment is posted to the UI thread because bridge calls arrive on another
                // thread.
                AndroidUtilities.runOnUIThread { finishFragment() }
            }
        })

        // Assigned before the bridge is registered further down, so ET_getNearBy cannot reach an
        // unassigned locationHelper.
        locationHelper = LocationHelper(parentActivity)
        // Tracking stops at the first fix, so each ET_getNearBy request yields a single
        // ET_sendNearBy event.
        locationHelper.setDelegate { location ->
            locationHelper.stopLocationTracking()
            val json = AndroidUtilities.locationToJson(location)
            webViewProto.postEvent("ET_sendNearBy", json)
        }


        val webSettings: WebSettings = webView.getSettings()
        // JavaScript must be on for the page to call the "Android" bridge and to receive postEvent
        // calls.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true

        // Text zoom is fixed at 100 so system font scaling does not resize the page; the page gets
        // SharedConfig.fontSize through the URL instead.
        webSettings.textZoom = 100
        webSettings.displayZoomControls = false
        webSettings.setSupportZoom(false)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT


        // Exposes webViewProto to page scripts as window.Android; its delegate methods are the
        // ones set above.
        webView.addJavascriptInterface(webViewProto, "Android")

        webView.webViewClient = object : WebViewClient() {
            // Every navigation the page starts is handed to Browser.openUrl and cancelled here, so
            // the WebView stays on the trends page. Loads started by loadUrl from the app do not
            // pass through this method.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean {
                Browser.openUrl(view?.context, request?.url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                isLoading = true
                isWebViewFailed = false
                // Hidden rather than gone, so the page keeps its layout while it loads behind the
                // progress bar.
                webView.visibility = View.INVISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                if (!isWebViewFailed) {
                    isLoading = false
                    // Starting from alpha 0 lets the page fade in over 200 ms instead of appearing
                    // at once.
                    webView.alpha = 0f
                    webView.visibility = View.VISIBLE

                    webView.animate()
                        .alpha(1f)
                        .setDuration(200)
                        .start()
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures go to the shared error handler; failed sub-resources
                // such as images are ignored.
                if (request!!.isForMainFrame) {
                    AndroidUtilities.webViewConnectionErrorHandler(view, "trend")
                }
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse,
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Status codes above 399, that is 400 and up, count as service errors. For
                // example, 404 is reported and 304 is not.
                if (request.isForMainFrame && errorResponse.getStatusCode() > 399) {
                    AndroidUtilities.webViewServicesErrorHandler(view, "trend", errorResponse.getStatusCode())
                }
            }
        }

        composeView = ComposeView(context).apply {
            setContent {

                val layoutDirection =
                    if (LocaleController.isRTL) LayoutDirection.Rtl else LayoutDirection.Ltr
                CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {


                    // Wrap everything in the app theme to get correct colors (Dark/Light)
                    SolbevanComposeTheme {
                        TrendWebViewContent()
                    }
                }
            }
        }

        // Add the ComposeView to the content layout
        contentView.addView(
            composeView, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT.toFloat()
            )
        )


        // Apply theme
        if (isActiveThemeDark) {
            (getContext() as Activity).getWindow()
                .getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE)
        } else {
            (getContext() as Activity).getWindow()
                .getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }
        // The base fragment keeps this view as its root; the ComposeView inside it fills it
        // completely.
        fragmentView = contentView
        return contentView
    }


    @Synchronized
    private fun loadLiveChats(callback: (List<TLRPC.Chat>) -> Unit) {
        val tempLiveChats = ArrayList<TLRPC.Chat>()
        val liveChats = MessagesController.getInstance(currentAccount).livechats
        for (entry in liveChats){
            tempLiveChats.add(entry.value)
        }
        callback(tempLiveChats)
    }

    override fun onBackPressed(): Boolean {
        // Returns the value left by the page's previous answer, since the current answer arrives
        // later through the callback.
        return shouldNavigateBack()
    }

    /**
     * Offers the back press to the page: its answer arrives later through the callback, and the
     * screen closes then unless the page answered "true" (it went back itself).
     */
    private fun shouldNavigateBack(): Boolean {
        // The callback receives the page's script result as a string. Any answer other than
        // "true", including null, closes the screen.
        webViewProto.postEvent("ET_onBackPressed", ValueCallback<String> { result ->
            webViewCanGoBack = result == "true"
            if (!webViewCanGoBack) finishFragment()
        })

        // webViewCanGoBack starts as true, so the first back press returns false and leaves
        // closing to the callback. If the page then answers "false", finishFragment runs and the
        // flag becomes false.
        return !webViewCanGoBack
    }

    override fun onFragmentCreate(): Boolean {
        // Each observer added here has a matching removeObserver in onFragmentDestroy.
        NotificationCenter.getInstance(currentAccount)
            .addObserver(this, NotificationCenter.didUpdateConnectionState)
        NotificationCenter.getInstance(currentAccount).addObserver(
            this,
            NotificationCenter.liveChatsNeedReload
        )
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.fileLoaded)
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        // createView may never have run, leaving webView and locationHelper unassigned.
        if (::webView.isInitialized) {
            webView.destroy()
        }
        // A nearby request that got no fix yet is still tracking.
        if (::locationHelper.isInitialized) {
            locationHelper.stopLocationTracking()
        }
        NotificationCenter.getInstance(currentAccount)
            .removeObserver(this, NotificationCenter.didUpdateConnectionState)
        NotificationCenter.getInstance(currentAccount).removeObserver(
            this,
            NotificationCenter.liveChatsNeedReload
        )
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.fileLoaded)
        super.onFragmentDestroy()
    }

    private fun createUrl() {

        // Set before the request so the progress bar shows during the token fetch, before
        // onPageStarted fires. If the request fails, no page starts and the bar stays.
        isLoading = true
        val req = TLRPC.TL_GetAuthHash()
        req.location = TLRPC.TL_inputAuthHashTrend()
        ConnectionsManager.getInstance(UserConfig.selectedAccount)
            .sendRequest(req, { response, error ->
                if (error == null) {
                    // The token is put into the URL as a query parameter.
                    val token = (response as TLRPC.TL_UserPayHash).hash
                    val uri = "https://hub.example/trends/".toUri()
                    // Theme colors are sent as signed ARGB ints through toString. For example,
                    // opaque white 0xFFFFFFFF becomes "-1", so the page has to read them as signed
                    // 32-bit values.
                    finalUrl = uri.buildUpon()
                        .appendQueryParameter("token", token)
                        .appendQueryParameter("build", BuildVars.BUILD_VERSION.toString())
                        .appendQueryParameter("isDark", isActiveThemeDark.toString())
                        .appendQueryParameter("appColor", Theme.getColor(Theme.key_chats_actionBackground).toString())
                        .appendQueryParameter("item-header", Theme.getColor(Theme.key_actionBarDefaultTitle).toString())
                        .appendQueryParameter("background-header", Theme.getColor(Theme.key_actionBarDefault).toString())
                        .appendQueryParameter("primary-color", Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader).toString())
                        .appendQueryParameter("background-cart", Theme.getColor(Theme.key_windowBackgroundWhite).toString())
                        .appendQueryParameter("primary-color-disabled", Theme.getColor(Theme.key_player_progressBackground).toString())
                        .appendQueryParameter("background-page", Theme.getColor(Theme.key_windowBackgroundGray).toString())
                        .appendQueryParameter("Primary-text", Theme.getColor(Theme.key_windowBackgroundWhiteBlackText).toString())
                        .appendQueryParameter("primary-color-inactive", Theme.getColor(Theme.key_switchTrack).toString())
                        .appendQueryParameter("fontSize", SharedConfig.fontSize.toString())
                        .appendQueryParameter("language", LocaleController.getCurrentLanguageShortName())
                        .build().toString()
                    AndroidUtilities.runOnUIThread {
                        // The request callback does not arrive on the UI thread, and WebView calls
                        // must be made there.
                        webView.loadUrl(finalUrl)
                    }
                }
            }, ConnectionsManager.RequestFlagFailOnServerErrors)
    }


    private val isActiveThemeDark: Boolean
        get() {
            // A dark active theme always counts as dark. Otherwise the white window background
            // decides.
            if (Theme.getActiveTheme().isDark) {
                return true
            } else {
                // A light theme whose background's perceived brightness is below 0.721 is still
                // treated as dark. This affects both the isDark URL parameter and the status bar
                // icon style.
                if (AndroidUtilities.computePerceivedBrightness(getThemedColor(Theme.key_windowBackgroundWhite)) < 0.721f) {
                    return true
                }
                return false
            }
        }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.liveChatsNeedReload || id == NotificationCenter.fileLoaded) {
            // Set when any chat's photo is still downloading, which holds back the post until a
            // later fileLoaded notification runs this code again.
            var waiting = false
            loadLiveChats { lives ->
                for (chat in lives) {
                    if (chat != null) {
                        // Create a unique key based on ID and MessageID
                        val chatKey = "${chat.id}_${chat.live_stream_msg_id}"
                        if (chatKey in processedLiveChatKeys) continue
                        val imageLocation = ImageLocation.getForUserOrChat(chat, ImageLocation.TYPE_SMALL)
                        // Null when the chat has no small image location. A null photo passes the
                        // check below, and the chat is sent with convertFileToBase64(null).
                        val photo = imageLocation?.location?.let { fileLoader.getPathToAttach(it, null, true) }
                        // A photo that is not on disk yet is fetched first: its fileLoaded comes back here.
                        if (photo?.exists() == false) {
                            // The chat's key is not recorded, so the fileLoaded notification for
                            // this download runs this code again and adds the chat then.
                            fileLoader.loadFile(imageLocation, chat, null, 0, 1)
                            waiting = true
                            continue
                        }
                        processedLiveChatKeys.add(chatKey)
                        try {
                            // If conversion throws, the error is logged but the key stays in
                            // processedLiveChatKeys, so this chat is not tried again.
                            livesJsonArray.put(AndroidUtilities.convertLiveToJson(chat, AndroidUtilities.convertFileToBase64(photo)))
                        } catch (e: Exception) {
                            FileLog.e(e)
                        }
                    }
                }

            }

            // send the lives if the web page asked for them and no photo is still on its way
            if (personalLivesRequested && !waiting) {
                // The whole accumulated array is posted, and the flag is cleared so that later
                // notifications do not send again until the page asks.
                webViewProto.postEvent("ET_sendPersonalLives", livesJsonArray)
                personalLivesRequested = false
            }
        }
    }

    private fun loadTrendsAds(
        onFetch: (ArrayList<TLRPC.Ads_Ad>) -> Unit,
        onTitle: (String) -> Unit = {},
    ) {
        val req = TLRPC.TL_ads_getAdsPack()
        req.location = TLRPC.TL_ads_inputAdsLocationTrends().apply {
            groupTitle = ""
        }
        ConnectionsManager.getInstance(UserConfig.selectedAccount)
            .sendRequest(req, { res, err ->
                if (err == null) {
                    // Reached only when err is null. Errors, including server errors because of
                    // RequestFlagFailOnServerErrors, give no callback at all.
                    val adPack = res as TLRPC.TL_ads_AdPack
                    onTitle(adPack.title)
                    onFetch(adPack.ads)
                }
            }, ConnectionsManager.RequestFlagFailOnServerErrors)
    }

    fun passAdsToWebView(ads: ArrayList<TLRPC.Ads_Ad>?) {
        // ads can be null; it is passed unchanged to convertAdsToJson.
        val data = AndroidUtilities.convertAdsToJson(ads)
        webViewProto.postEvent("ET_SendTrendAds", data, null)
    }

    override fun isSwipeBackEnabled(event: MotionEvent?): Boolean {
        // Swipe-back is off for every event, so horizontal gestures go to the page, and the screen
        // closes through the back button, a back press or the page's close call.
        return false
    }
}
