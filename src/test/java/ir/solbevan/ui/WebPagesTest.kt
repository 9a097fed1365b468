/*
 * Drives the app's web screens end to end through LaunchedApp. TrendWebViewActivity,
 * StatisticScreen and WebViewContainerFragment are presented on the activity, and the test waits
 * for their WebView's first load. It then plays the page through the "Android" bridge and checks
 * the last evaluated script, the action bar title or the top fragment. Expected tokens come from
 * asking the server's data for the same auth hash the app requests. Back is tested as a round
 * trip: pressing back makes the screen evaluate script, and the test feeds that script's callback
 * the page's answer, "true" to stay or "false" to leave.
 */
package ir.solbevan.ui

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import ir.solbevan.ui.webContainer.WebViewContainerFragment
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.solbevan.LaunchedApp
import org.solbevan.helper.WebViewProto
import org.solbevan.map.MapActivity
import org.solbevan.messenger.ApplicationLoader
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.UserConfig
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.BaseFragment
import org.solbevan.ui.DialogsActivity
import org.solbevan.ui.MainTabsActivity

/** The earlier version's web pages: the trends page, the statistics page and the older container's change-phone page. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest : LaunchedApp() {

    /** Compose's test clock: the screens' compositions run, their endless progress bar does not. */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Asks the server's data directly, as the signed-in user, for the hash of one location type,
     * so a test knows the token the app should put in its URL.
     */
    private fun hash(location: TLRPC.InputAuthHashLocation): String {
        val req = TLRPC.TL_GetAuthHash().apply { this.location = location }
        return (server.data.handle(server.data.selfId, req) as TLRPC.TL_UserPayHash).hash
    }

    /** Presents the screen as its opener does and waits for its page. */
    private fun <T : BaseFragment> present(fragment: T, webView: (T) -> WebView): WebView {
        // presentFragment creates the fragment's view, so the WebView can be read only after this
        // call.
        activity.presentFragment(fragment)
        val view = webView(fragment)
        // Waits for any load because the page loads only after the hash reply, which the server
        // sends from another thread.
        waitUntil { shadowOf(view).lastLoadedUrl != null }
        return view
    }

    /**
     * Returns the screen together with its WebView, so tests can check both the title and the
     * page.
     */
    private fun trends() = TrendWebViewActivity().let { it to present(it) { f -> f.webView } }

    /** Plays the page: sends the app an event, as the page's script would. */
    private fun page(webView: WebView, event: String, data: String? = null) {
        (shadowOf(webView).getJavascriptInterface("Android") as WebViewProto).postMessage(event, data)
        // Here the bridge is called on the test thread, and idling the main looper then runs
        // whatever the call posted.
        ShadowLooper.idleMainLooper()
    }

    /**
     * orEmpty turns a missing script into "", so contains checks just fail instead of throwing.
     */
    private fun script(webView: WebView) = shadowOf(webView).lastEvaluatedJavascript.orEmpty()

    /** Presses back; the page gives its answer. */
    private fun back(webView: WebView, answer: String) {
        // Back makes the screen evaluate a script with a callback. The first idle lets that
        // happen, the callback then gets the page's answer, and the second idle runs the screen's
        // reaction.
        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(answer)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun trendPageLoadsWithTheHashOnceAndTheThemeAndSetsItsTitle() {
        val (fragment, webView) = trends()
        val url = shadowOf(webView).lastLoadedUrl
        // The token is the trend hash, URL-encoded, and more parameters follow after &. The URL
        // itself is the assertion message, so a failure shows it.
        assertTrue(url, url.startsWith("https://hub.example/trends/?token=" + Uri.encode(hash(TLRPC.TL_inputAuthHashTrend())) + "&"))
        val uri = Uri.parse(url)
        // In the freshly launched app the light theme gives isDark=false, and the font size
        // parameter is 16.
        assertEquals("false", uri.getQueryParameter("isDark"))
        assertEquals("16", uri.getQueryParameter("fontSize"))
        assertTrue(uri.getQueryParameter("language")!!.isNotEmpty())
        // ET_setText from this page sets the action bar title to its data.
        page(webView, "ET_setText", "Whatshot")
        assertEquals("Whatshot", fragment.actionBar.title.toString())
    }

    @Test
    fun trendPageGetsTheKnownLivesWithTheirPhotosAdsAndThenLivesAtOnce() {
        // The lives sent back are drawn from the known chats, so the dialogs must be loaded first.
        waitUntil { MessagesController.getInstance(UserConfig.selectedAccount).dialogsLoaded }
        val (_, webView) = trends()
        page(webView, "ET_getPersonalLives")
        waitUntil { script(webView).contains("ET_sendPersonalLives") }
        // The list is filtered: two known chats appear and a third does not.
        assertTrue(script(webView).contains("Travel Diaries") && script(webView).contains("Tech Daily") && !script(webView).contains("City News"))
        // The avatar is the base64 of the chat photo file read from disk; escaped slashes in the
        // JSON are restored before comparing.
        val photo = java.util.Base64.getEncoder().encodeToString(java.io.File("stubs/files/chat2003.png").readBytes())
        assertTrue(script(webView).replace("\\/", "/").contains("\"avatar\":\"$photo\""))

        page(webView, "ET_getTrendAds")
        waitUntil { script(webView).contains("ET_SendTrendAds") }
        assertTrue(script(webView).contains("Coffee Corner: two for one") && script(webView).contains("Concert tickets on sale"))
        // The second request is answered within page()'s single looper idle, with no waiting for
        // the server.
        page(webView, "ET_getPersonalLives")
        assertTrue(script(webView).contains("ET_sendPersonalLives"))
    }

    @Test
    fun trendPageGetsOneNearbyLocation() {
        // Both location permissions are granted and the GPS provider is enabled before the screen
        // is shown.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val (_, webView) = trends()
        // The request comes before any fix exists, so the answer goes out when the first simulated
        // location arrives.
        page(webView, "ET_getNearBy")
        fun fix(lat: Double) = locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 51.4 })
        fix(35.7)
        ShadowLooper.idleMainLooper()
        // The first fix, 35.7 and 51.4, is sent as a JSON object after the event name.
        assertTrue(script(webView), script(webView).contains("\"ET_sendNearBy\", {\"latitude\":35.7,\"longitude\":51.4}"))
        // A second fix at 36.0 sends nothing new: the last script still holds 35.7, so only one
        // location answers a request.
        fix(36.0)
        ShadowLooper.idleMainLooper()
        assertTrue(script(webView).contains("35.7"))
    }

    @Test
    fun trendPageOpensTheMapAndSearchesAHashtag() {
        val (fragment, webView) = trends()
        // Empty data pushes MapActivity. Its WebView is the first child of the fragment view and
        // loads from the map host on loopback.
        page(webView, "ET_openMap", "")
        assertTrue(topFragment() is MapActivity)
        val map = (topFragment().fragmentView as ViewGroup).getChildAt(0) as WebView
        waitUntil { shadowOf(map).lastLoadedUrl != null }
        assertTrue(shadowOf(map).lastLoadedUrl.startsWith("http://127.0.0.1:25481/"))
        topFragment().finishFragment()

        // A hashtag search pushes DialogsActivity, whose results come from the server and include
        // a message carrying the hashtag; finishing it returns to the trend screen.
        page(webView, "ET_searchHashtag", "#mountains")
        val top = topFragment()
        assertTrue(top is DialogsActivity)
        waitUntil { texts(top.fragmentView).contains("Sunrise over the ridge #travel #mountains") }
        top.finishFragment()
        assertSame(fragment, topFragment())
    }

    @Test
    fun trendPageIsOfferedBackAndCloses() {
        val (fragment, webView) = trends()
        // "true" keeps the screen on top, while "false" lets it close back to MainTabsActivity.
        back(webView, "true")
        assertSame(fragment, topFragment())
        back(webView, "false")
        assertTrue(topFragment() is MainTabsActivity)

        val (_, second) = trends()
        // ET_closeActivity closes the screen without a back press.
        page(second, "ET_closeActivity")
        assertTrue(topFragment() is MainTabsActivity)
    }

    @Test
    fun failedAuthHashLoadsNoTrendPage() {
        // A user id of 0 is committed and reloaded before the screen opens; the screen must then
        // load nothing and stay on top.
        ApplicationLoader.applicationContext.getSharedPreferences("userconfig0", 0).edit().putLong("clientUserId", 0).commit()
        UserConfig.getInstance(0).loadConfig()
        val fragment = TrendWebViewActivity()
        activity.presentFragment(fragment)
        // There is no condition to wait for, so the looper is idled five times over about half a
        // second to give any reply time to arrive.
        repeat(5) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
        assertNull(shadowOf(fragment.webView).lastLoadedUrl)
        assertSame(fragment, topFragment())
    }

    @Test
    fun statisticsPageOfAChannelIsOfferedBack() {
        // The dialogs are loaded so that chat 2003 is known before StatisticScreen reads chat_id
        // from its arguments.
        MessagesController.getInstance(UserConfig.selectedAccount).loadDialogs()
        waitUntil { MessagesController.getInstance(UserConfig.selectedAccount).getChat(2003L) != null }
        val fragment = StatisticScreen(Bundle().apply { putLong("chat_id", 2003L) })
        val webView = present(fragment) { it.webView }
        // This URL carries only the channel id and no hash token.
        assertEquals("https://ai.app.example/statistics/home?channel_id=2003", shadowOf(webView).lastLoadedUrl)
        assertEquals("Statistics", fragment.actionBar.title.toString())
        back(webView, "true")
        // On back the screen evaluates exactly onBackPressed(); what that returns is the answer
        // fed to the callback.
        assertEquals("onBackPressed();", shadowOf(webView).lastEvaluatedJavascript)
        assertSame(fragment, topFragment())
        back(webView, "false")
        assertTrue(topFragment() is MainTabsActivity)
    }

    @Test
    fun olderContainerLoadsTheChangePhonePageWithTheHashOnce() {
        // The type argument CHANGE_PHONE selects the page, and the WebView is the first child of
        // the fragment view.
        val fragment = WebViewContainerFragment(Bundle().apply { putString("type", "CHANGE_PHONE") })
        val webView = present(fragment) { (it.fragmentView as ViewGroup).getChildAt(0) as WebView }
        val url = shadowOf(webView).lastLoadedUrl
        // This page takes the pay hash under the hash parameter, in place of the trend hash as
        // token.
        assertTrue(url, url.startsWith("https://webview.messenger.example/m/change-number?hash=" + Uri.encode(hash(TLRPC.TL_inputAuthHashPay())) + "&"))
        assertEquals("Change Number", fragment.actionBar.title.toString())
        back(webView, "false")
        assertTrue(topFragment() is MainTabsActivity)
    }
}
