/*
 * Drives the web-page tabs and the standalone web screen of an app launched under Robolectric, and
 * plays the page's side by calling the JavaScript interface registered as "Android". Results are
 * read back from the shadow WebView's last loaded URL, its last evaluated script and the script's
 * callback. Each test reaches its screen through the main tabs fragment, waits for a load, posts
 * page events and then idles the main looper so that posted work runs before it asserts. Expected
 * hashes are requested from server.data with the same request type, so no hash value is
 * hard-coded.
 */
package org.solbevan.ui.webContainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.solbevan.LaunchedApp;
import org.solbevan.helper.WebViewProto;
import org.solbevan.messenger.ApplicationLoader;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.R;
import org.solbevan.messenger.UserConfig;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.Components.ShareAlert;
import org.solbevan.ui.DialogsActivity;
import org.solbevan.ui.MainTabsActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebSectionsTest extends LaunchedApp {

    /**
     * The tabs fragment is taken from the bottom of the action bar stack, so this still finds it
     * after other screens are presented on top.
     */
    private MainTabsActivity tabs() {
        return (MainTabsActivity) activity.getActionBarLayout().fragmentsStack.get(0);
    }

    /** Shows a tab and waits for its page to load. */
    private WebView openTab(int index) {
        tabs().selectTab(index);
        WebView webView = ((WebViewContainerFragment) tabs().getCurrentTab()).getWebview();
        // The URL is set only after the auth hash arrives, so a non-null last loaded URL is the
        // sign that loading has started.
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return webView;
    }

    /** Plays the page: sends the app an event, as the page's script would. */
    private static void page(WebView webView, String event, String data) {
        ((WebViewProto) shadowOf(webView).getJavascriptInterface("Android")).postMessage(event, data);
        // The interface may post its work to the main thread, so idling here runs that work before
        // the caller checks the UI.
        ShadowLooper.idleMainLooper();
    }

    private String hash(TLRPC.InputAuthHashLocation location) {
        TLRPC.TL_GetAuthHash req = new TLRPC.TL_GetAuthHash();
        req.location = location;
        // Uses the app's own user id, so the result should match the hash the logged-in app gets
        // for the same location kind.
        return ((TLRPC.TL_UserPayHash) server.data.handle(server.data.selfId, req)).hash;
    }

    @Test
    public void everyTabPageCarriesTheHashEncodedOnceWithThemeFontAndLanguage() {
        // Entries at index tab - 1 pair the tabs: tab 1 goes with the explore kind and "token",
        // tab 2 with trend and "token", and tab 3 with app center and "hash".
        String[] params = {"token", "token", "hash"};
        TLRPC.InputAuthHashLocation[] kinds = {new TLRPC.TL_inputAuthHashExplore(), new TLRPC.TL_inputAuthHashTrend(), new TLRPC.TL_inputAuthHashAppCenter()};
        for (int tab = 1; tab <= 3; tab++) {
            String url = shadowOf(openTab(tab)).getLastLoadedUrl();
            String hash = hash(kinds[tab - 1]);
            // A Base64 hash can hold "+", "/" and "=", so checking the raw string with Uri.encode
            // shows the hash was encoded exactly once; double encoding fails both this check and
            // the decoded comparison below. The trailing "&" also shows it is not the last
            // parameter.
            assertTrue(url, url.contains(params[tab - 1] + "=" + Uri.encode(hash) + "&"));
            Uri uri = Uri.parse(url);
            assertEquals(hash, uri.getQueryParameter(params[tab - 1]));
            assertEquals("false", uri.getQueryParameter("isDark"));
            assertEquals("sans-serif", uri.getQueryParameter("fontName"));
            assertEquals("16", uri.getQueryParameter("fontSize"));
            assertNotNull(uri.getQueryParameter("language"));
        }
        // Reopening tab 3 checks the app center's base address, which the loop above never checks.
        assertTrue(shadowOf(openTab(3)).getLastLoadedUrl().startsWith("http://127.0.0.1:25482/apps/?"));
    }

    @Test
    public void pageHandlesTitleBackButtonUrlsCloseAndBack() {
        Bundle args = new Bundle();
        // The CHANGE_PHONE type gives the standalone screen whose hash, as asserted below, comes
        // from the pay location.
        args.putString("type", "CHANGE_PHONE");
        WebViewContainerFragment fragment = new WebViewContainerFragment(args);
        activity.presentFragment(fragment);
        WebView webView = fragment.getWebview();
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals(hash(new TLRPC.TL_inputAuthHashPay()), Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("hash"));

        page(webView, "ET_setTitle", "Verify your number");
        assertEquals("Verify your number", fragment.getActionBar().getTitle().toString());
        page(webView, "ET_setupBackButton", "false");
        // Sending "false" is expected to replace the back arrow with the close icon resource.
        assertEquals(R.drawable.ic_close_white, shadowOf(fragment.getActionBar().getBackButton().getDrawable()).getCreatedFromResId());
        page(webView, "ET_openUrl", "https://help.example.org/number");
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://help.example.org/number", intent.getDataString());

        // back is offered to the page first: it keeps the screen when it answers "true"
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The back press reaches the page as evaluated script carrying the ET_onBackPressed event,
        // and the value passed to the script's callback decides the outcome.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"ET_onBackPressed\""));
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals(fragment, topFragment());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Answering "false" lets the app close the screen, which leaves the tabs fragment on top.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(topFragment() instanceof MainTabsActivity);

        WebViewContainerFragment second = new WebViewContainerFragment(args);
        activity.presentFragment(second);
        // ET_closeActivity carries no data and closes the screen outright, with no back exchange
        // with the page.
        page(second.getWebview(), "ET_closeActivity", null);
        assertTrue(topFragment() instanceof MainTabsActivity);
    }

    @Test
    public void openUrlWithClosePopsToChatsAndTabsFollowThePage() {
        WebView webView = openTab(1);
        // Child 1 of the tabs fragment's view is taken as the tab bar, and child 0 as the
        // swipeable page container that swipeLeft uses.
        View tabsBar = ((ViewGroup) tabs().getFragmentView()).getChildAt(1);
        page(webView, "ET_setMainTabVisibility", "false");
        assertEquals(View.GONE, tabsBar.getVisibility());
        page(webView, "ET_setMainTabVisibility", "true");
        assertEquals(View.VISIBLE, tabsBar.getVisibility());

        page(webView, "ET_canSlideChanged", "false");
        // While sliding is turned off, the swipe must leave tab 1 as the current tab.
        swipeLeft();
        assertEquals(webView, ((WebViewContainerFragment) tabs().getCurrentTab()).getWebview());
        page(webView, "ET_canSlideChanged", "true");
        swipeLeft();
        WebView trends = ((WebViewContainerFragment) tabs().getCurrentTab()).getWebview();
        waitUntil(() -> shadowOf(trends).getLastLoadedUrl() != null);
        assertTrue(shadowOf(trends).getLastLoadedUrl().startsWith("https://trends.app.example/trends/"));

        // Beyond opening the link outside the app, this event also leaves the web tab, so the
        // chats list becomes the current tab.
        page(((WebViewContainerFragment) tabs().getCurrentTab()).getWebview(), "ET_openUrlWithClose", "https://trends.example.org/a");
        assertEquals("https://trends.example.org/a", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(tabs().getCurrentTab() instanceof DialogsActivity);
    }

    private void swipeLeft() {
        View container = ((ViewGroup) tabs().getFragmentView()).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Builds a 200-pixel drag to the left at y 200: DOWN at x 300 at time t, MOVE at x 200 at
        // t+10, and UP at x 100 at t+20.
        float[] xs = {300, 200, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            container.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], 200, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void trendsPageGetsAdsSearchesHashtagsAndTheKnownLivesWithTheirPhotos() throws Exception {
        // Dialogs are loaded first because the lives asserted below are limited to chats the
        // account already knows: City News must be absent.
        waitUntil(() -> MessagesController.getInstance(UserConfig.selectedAccount).dialogsLoaded);
        WebView webView = openTab(2);
        page(webView, "ET_getTrendAds", null);
        // String.valueOf turns a null script into "null", so the wait condition doesn't throw
        // before anything has been evaluated.
        waitUntil(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("ET_SendTrendAds"));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script.contains("Coffee Corner: two for one") && script.contains("Concert tickets on sale"));

        page(webView, "ET_getPersonalLives", null);
        waitUntil(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("ET_sendPersonalLives"));
        script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script.contains("Travel Diaries") && script.contains("Tech Daily") && !script.contains("City News"));
        // The expected avatar is the chat's photo file read from disk and Base64-encoded, which is
        // how the page should receive it.
        String photo = java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(new java.io.File("stubs/files/chat2002.png").toPath()));
        // JSON output may escape "/" as "\/", and Base64 can contain "/", so the escapes are
        // undone before comparing.
        assertTrue(script.replace("\\/", "/").contains("\"avatar\":\"" + photo + "\""));

        page(webView, "ET_searchHashtag", "#mountains");
        BaseFragment top = topFragment();
        assertTrue(top instanceof DialogsActivity);
        // A hashtag search presents a DialogsActivity, and its view is polled until the post
        // containing that hashtag appears.
        waitUntil(() -> texts(top.getFragmentView()).contains("Sunrise over the ridge #travel #mountains"));
    }

    @Test
    public void appCenterSharesToSavedMessagesOrToAChosenChat() {
        WebView webView = openTab(3);
        // With saveToMsg set to true, the message goes straight to the user's own chat, so its
        // peer user id equals selfId and no picker is shown.
        page(webView, "ET_shareMiniapp", "{\"saveToMsg\":true,\"message\":\"Try the weather app\"}");
        waitUntil(() -> !server.data.sent.isEmpty());
        TLRPC.Message saved = server.data.sent.get(0);
        assertEquals("Try the weather app", saved.message);
        assertEquals(server.data.selfId, saved.peer_id.user_id);

        // With saveToMsg set to false, a ShareAlert opens instead; choosing a contact and pressing
        // Send posts the second message to user 1001.
        page(webView, "ET_shareMiniapp", "{\"saveToMsg\":false,\"message\":\"Try the maps app\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareAlert);
        waitUntil(() -> find(dialog.getWindow().getDecorView(), "Lena") != null);
        find(dialog.getWindow().getDecorView(), "Lena").performClick();
        find(dialog.getWindow().getDecorView(), activity.getString(R.string.Send)).performClick();
        waitUntil(() -> server.data.sent.size() == 2);
        assertEquals("Try the maps app", server.data.sent.get(1).message);
        assertEquals(1001, server.data.sent.get(1).peer_id.user_id);
    }

    @Test
    public void appCenterKeepsItsOwnLinksAndOpensOtherSitesOutside() {
        WebView webView = openTab(3);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Both calls return true. The page's own address is loaded in the same WebView, while an
        // outside link goes to another activity and leaves the last loaded URL unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:25482/apps/weather"));
        assertEquals("http://127.0.0.1:25482/apps/weather", shadowOf(webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://outside.example/page"));
        assertEquals("http://127.0.0.1:25482/apps/weather", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://outside.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void failingAuthHashLeavesTheSkeleton() throws Exception {
        // Setting clientUserId to 0 and reloading the config leaves user id 0, for which the hash
        // service answers with a 401 error.
        ApplicationLoader.applicationContext.getSharedPreferences("userconfig0", 0).edit().putLong("clientUserId", 0).commit();
        UserConfig.getInstance(0).loadConfig();
        tabs().selectTab(2);
        WebView webView = ((WebViewContainerFragment) tabs().getCurrentTab()).getWebview();
        // A fixed wait of about 500 ms is used because failure shows only as a URL that never
        // appears, so there is nothing to wait for.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // On failure, placeholder content is loaded through loadDataWithBaseURL, and no URL load
        // is ever made.
        assertNotNull(shadowOf(webView).getLastLoadDataWithBaseURL());
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }
}
