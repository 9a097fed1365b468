/*
 * Shows the statistics page for one chat inside a WebView hosted by Compose, under the app's
 * action bar. The constructor reads the chat from the arguments and builds the page address from
 * the chat's id. createView creates the single WebView, wraps it in a ComposeView via
 * StatisticWebViewContent and sets the status bar style from the theme. Back presses are first
 * offered to the page through JavaScript, and the WebView is destroyed with the fragment.
 */
package ir.solbevan.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.viewinterop.AndroidView
import compose.ui.theme.SolbevanComposeTheme
import org.solbevan.messenger.AndroidUtilities
import org.solbevan.messenger.FileLog
import org.solbevan.messenger.LocaleController
import org.solbevan.messenger.R
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.ActionBar
import org.solbevan.ui.ActionBar.BaseFragment
import org.solbevan.ui.ActionBar.Theme
import org.solbevan.ui.Components.LayoutHelper

class StatisticScreen(args: Bundle) : BaseFragment() {
    private var isMegagroup: Boolean = false
    private val chat: TLRPC.ChatFull
    private val url: String

    init {
        // chat_id is required in the bundle, but is_megagroup falls back to false; the address
        // uses the id of the ChatFull that is looked up, not the raw argument.
        val chatId = args.getLong("chat_id")
        isMegagroup = args.getBoolean("is_megagroup", false)
        chat = messagesController.getChatFull(chatId)
        url = "https://ai.app.example/statistics/home?channel_id=${chat.id}"
    }

    private lateinit var contentView: FrameLayout
    private lateinit var composeView: ComposeView

    lateinit var webView: WebView
    /**
     * Holds the answer from the latest page callback to onBackPressed; starting as true means the
     * first back press is offered to the page.
     */
    private var webViewCanGoBack = true

    @SuppressLint("SetJavaScriptEnabled")
    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(false)
        actionBar.title = LocaleController.getString("Statistics", R.string.Statistics)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Only id -1, the back button's item, is handled; any other menu id is ignored.
                if (id == -1)
                    finishFragment()
            }
        })
        contentView = FrameLayout(context)

        // The WebView is created once here and reused by the Compose factory. JavaScript is needed
        // for the page's onBackPressed function, and a plain WebViewClient keeps link navigation
        // inside this view.
        webView = WebView(context)
        webView.apply {
            this.settings.javaScriptEnabled = true
            this.settings.domStorageEnabled = true
            this.webViewClient = object : WebViewClient() {}
        }

        composeView = ComposeView(context).apply {
            setContent {
                // Compose gets its layout direction from the app's locale setting, not from the
                // system.
                val direction = if (LocaleController.isRTL) LayoutDirection.Rtl else LayoutDirection.Ltr
                CompositionLocalProvider(LocalLayoutDirection provides direction) {
                    SolbevanComposeTheme {
                        StatisticWebViewContent()
                    }
                }
            }
        }

        contentView.addView(
            composeView,
            LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT.toFloat())
        )
        // On a dark background the status bar keeps light icons; otherwise it asks for dark icons.
        if (isActiveThemeDark())
            (getContext() as Activity).window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        else (getContext() as Activity).window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        fragmentView = contentView
        return contentView
    }

    @Composable
    fun StatisticWebViewContent() {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            AndroidView(
                factory = {
                    webView.apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                },
                update = {
                    it.loadUrl(url)
                },
            )
        }
    }

    // The page answers "true" when it handled back itself; otherwise the fragment closes.
    override fun onBackPressed(): Boolean {
        // The result comes back later on a callback, so the return below still uses the value
        // stored by the earlier press.
        webView.evaluateJavascript("onBackPressed();") { value ->
            try {
                if (value == "true") {
                    webViewCanGoBack = true
                } else {
                    // When the page does not answer "true", the fragment closes itself from inside
                    // the callback.
                    webViewCanGoBack = false
                    finishFragment()
                }
            } catch (e: java.lang.Exception) {
                FileLog.e("StatisticScreen onBackPressed", e)
            }
        }
        // Example: on the first press the flag is still true, so false is returned while the
        // page's answer is pending.
        return !webViewCanGoBack
    }

    /**
     * A theme counts as dark if it is marked dark, or if its white window background has a
     * perceived brightness below 0.721.
     */
    private fun isActiveThemeDark() = Theme.getActiveTheme().isDark ||
            (AndroidUtilities.computePerceivedBrightness(getThemedColor(Theme.key_windowBackgroundWhite)) < 0.721f)

    override fun onFragmentDestroy() {
        // The WebView is destroyed before the base class runs its own teardown.
        webView.destroy()
        super.onFragmentDestroy()
    }

    override fun isSwipeBackEnabled(event: MotionEvent?): Boolean {
        // Swipe back is turned off, so the screen closes only through the back button or
        // onBackPressed.
        return false
    }
}
