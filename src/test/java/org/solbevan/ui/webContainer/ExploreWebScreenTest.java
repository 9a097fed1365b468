/*
 * Opens the Explore tab's WebView and plays the page's side of the bridge. Events go in through
 * the Android JavaScript interface, and each script the app evaluates back in the page is
 * collected in sentToPage. runUntil drives the main looper one task at a time and moves the clock
 * only when the looper is idle, recording every new script as it goes, so tests can wait on what
 * the page was sent. The tests cover view counts, forwarding, the video player overlay, the photo
 * proxy in shouldInterceptRequest, outside links, volume keys and the keep-screen-on flag.
 */
package org.solbevan.ui.webContainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.solbevan.LaunchedApp;
import org.solbevan.helper.WebViewProto;
import org.solbevan.messenger.R;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.Components.ShareAlert;
import org.solbevan.ui.MainTabsActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

/** The Explore tab's own handlers, the page's part played through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class ExploreWebScreenTest extends LaunchedApp {

    private WebView webView;
    /** Each script the app ran in the page, in order. */
    private final ArrayList<String> sentToPage = new ArrayList<>();

    @Before
    public void openExplore() {
        // Tab 1 of the root MainTabsActivity is the web container. Its WebView is taken before any
        // load so that runUntil can watch it.
        MainTabsActivity tabs = (MainTabsActivity) activity.getActionBarLayout().fragmentsStack.get(0);
        tabs.selectTab(1);
        webView = ((WebViewContainerFragment) tabs.getCurrentTab()).getWebview();
        // Waits for the first load, then checks that it targets the explore page path.
        runUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://explore.messenger.example/explore/"));
    }

    /** Plays the page: sends the app an event, as the page's script would. */
    private void page(String event, String data) {
        ((WebViewProto) shadowOf(webView).getJavascriptInterface("Android")).postMessage(event, data);
        // A condition that always holds still makes runUntil go on until the looper is idle, so
        // everything the event caused has run by the time page returns.
        runUntil(() -> true);
    }

    private static String event(String name, String json) {
        // The exact script the app is expected to evaluate. The && guard makes it do nothing when
        // the page defines no postEvent.
        return "window.postEvent && window.postEvent(\"" + name + "\", " + json + ")";
    }

    /**
     * Runs the main looper task by task, and the clock on when it is idle, until the condition
     * holds, keeping each script sent to the page.
     */
    private void runUntil(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Twenty seconds of wall time, not looper time, bound the loop, and the error message
        // lists what the page was sent so far.
        long end = System.currentTimeMillis() + 20000;
        String last = shadowOf(webView).getLastEvaluatedJavascript();
        // The do-while always takes at least one step, and it stops only when the looper is idle
        // and the condition holds at the same time.
        do {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; the page got " + sentToPage);
            if (looper.isIdle()) {
                // Advancing the fake clock 10 ms at a time releases delayed tasks, while the 2 ms
                // real sleep lets background threads post their results.
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                looper.runOneTask();
            }
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            // Compares references, not contents, so a script sent again with the same text is
            // still recorded when it is a different String object.
            if (script != last) sentToPage.add(script);
            last = script;
        } while (!looper.isIdle() || !condition.getAsBoolean());
    }

    @Test
    public void messageViewCountsEachCall() {
        page("ET_messageView", "{\"channelId\":2002,\"accessHash\":4002,\"messageId\":4}");
        // Each call raises the count by one: the first answer carries 52 and the second 53.
        runUntil(() -> sentToPage.contains(event("ET_updateMessageView", "{\"view\":52}")));
        page("ET_messageView", "{\"channelId\":2002,\"accessHash\":4002,\"messageId\":4}");
        runUntil(() -> sentToPage.contains(event("ET_updateMessageView", "{\"view\":53}")));
    }

    @Test
    public void forwardSavesToSavedMessagesOrOpensShareAlert() {
        page("ET_forwardMessages", "{\"saveToMsg\":true,\"channelId\":2002,\"accessHash\":4002,\"messageId\":4}");
        // With saveToMsg true, the message goes straight to the self chat and no dialog appears.
        runUntil(() -> !server.data.sent.isEmpty());
        TLRPC.Message saved = server.data.sent.get(0);
        assertEquals(server.data.selfId, saved.peer_id.user_id);
        assertEquals(2002, saved.fwd_from.from_id.channel_id);
        // The saved copy keeps its source, channel 2002, and the document 7001 of message 4.
        assertEquals(7001, saved.media.document.id);

        // With saveToMsg false, ShareAlert opens instead, and the test picks a chat and taps Send.
        page("ET_forwardMessages", "{\"saveToMsg\":false,\"channelId\":2003,\"accessHash\":4003,\"messageId\":6}");
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareAlert);
        View alert = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        runUntil(() -> find(alert, "Lena") != null);
        find(alert, "Lena").performClick();
        find(alert, activity.getString(R.string.Send)).performClick();
        runUntil(() -> server.data.sent.size() == 2);
        // The second send goes to the chat picked in the alert, user 1001, and keeps channel 2003
        // as its source.
        assertEquals(1001, server.data.sent.get(1).peer_id.user_id);
        assertEquals(2003, server.data.sent.get(1).fwd_from.from_id.channel_id);
    }

    @Test
    public void forwardOfAnUnknownMessageShowsTheErrorAndSendsNothing() throws Exception {
        page("ET_forwardMessages", "{\"saveToMsg\":true,\"channelId\":2002,\"accessHash\":4002,\"messageId\":99}");
        // Message 99 cannot be forwarded, so an ErrorOccurred toast is expected.
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.ErrorOccurred), ShadowToast.getTextOfLatestToast());
        // Real time plus idling give any late send the chance to happen before the test checks
        // that none did.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(server.data.sent.isEmpty());
    }

    @Test
    public void playerPlaysTheServersVideoAndFollowsThePage() {
        page("ET_updateMediaVolume", "{\"percent\":60}");
        // The page gives the volume as a percent; here 60 percent must become stream level 9.
        assertEquals(9, ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        // The page describes the document (id, access hash, file reference and the size of the
        // served file) along with the player's box in page units.
        page("ET_showPlayer", "{\"constructor\":\"0xbad07584\",\"id\":\"7001\",\"access_hash\":\"8001\",\"file_reference\":\"AQI=\","
                + "\"total_size\":\"" + file("tram.mp4").length() + "\",\"x\":10,\"y\":20,\"width\":160,\"height\":90}");
        // Showing the player reports the current volume back to the page and turns on
        // keep-screen-on.
        assertTrue(sentToPage.contains(event("ET_mediaVolume", "{\"percent\":60}")));
        assertTrue(flags() != 0);
        PlayerView playerView = playerView();
        Player player = playerView.getPlayer();
        // Under Robolectric no decoder plays the tracks: the bytes from the server show in the
        // tracks and duration that the player read from them, and in what the page is sent.
        runUntil(() -> sentToPage.contains(event("ET_updatePlaybackStatus", "{\"state\":\"READY\"}")));
        assertTrue(sentToPage.contains(event("ET_updatePlaybackStatus", "{\"state\":\"BUFFERING\"}")));
        // Values read from the served file: 2000 ms, a video group 160 wide, then an audio group.
        assertEquals(2000, player.getDuration());
        assertEquals(160, player.getCurrentTracks().getGroups().get(0).getTrackFormat(0).width);
        assertEquals(C.TRACK_TYPE_AUDIO, player.getCurrentTracks().getGroups().get(1).getType());
        // Waits for a seekbar update whose position is not 0, which shows that playback time has
        // advanced.
        runUntil(() -> sentToPage.stream().anyMatch(s -> s.contains("\"ET_updateSeekbarPosition\", {\"duration\":2000,\"currentPosition\":")
                && !s.endsWith("\"currentPosition\":0})")));

        page("ET_seekToPosition", "{\"position\":1000}");
        // The seek is already applied by the time page returns, since page runs the looper until
        // idle.
        assertTrue(player.getCurrentPosition() >= 1000);
        runUntil(player::isPlaying);
        page("ET_togglePlayback", "{}");
        // Each togglePlayback flips playWhenReady.
        assertFalse(player.getPlayWhenReady());
        page("ET_togglePlayback", "{}");
        assertTrue(player.getPlayWhenReady());
        page("ET_toggleSound", "{\"isMute\":true}");
        // Muting sets the player volume to exactly 0.
        assertEquals(0f, player.getVolume(), 0);
        page("ET_updatePlaybackSpeed", "{\"speed\":1.5}");
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0);
        page("ET_updateAutoScrollState", "{\"state\":false}");
        // Turning auto-scroll off makes the player repeat its one item.
        assertEquals(Player.REPEAT_MODE_ONE, player.getRepeatMode());
        float density = activity.getResources().getDisplayMetrics().density;
        int[] origin = new int[2];
        webView.getLocationOnScreen(origin);
        page("ET_updatePosition", "{\"x\":30,\"y\":40}");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
        // Page coordinates are multiplied by density, truncated, and made relative to the
        // WebView's screen origin. For example, density 2 with origin x 0 gives a leftMargin of
        // 60.
        assertEquals((int) (30 * density) - origin[0], params.leftMargin);
        assertEquals((int) (40 * density) - origin[1], params.topMargin);

        page("ET_hidePlayer", "{}");
        // IDLE must be the last script sent, and the view ends up hidden rather than removed.
        runUntil(() -> sentToPage.get(sentToPage.size() - 1).equals(event("ET_updatePlaybackStatus", "{\"state\":\"IDLE\"}")));
        assertEquals(View.INVISIBLE, playerView.getVisibility());
    }

    @Test
    public void photoProxyAnswersWithTheBytesOrTheAskedRange() throws Exception {
        byte[] photo = Files.readAllBytes(file("harbor.png").toPath());
        // A local URL naming the photo; total_size is the real file length, and the encoded file
        // reference is passed as it stands.
        String url = "http://solbevan.local/photo?constructor=0x40181ffe&id=5001&access_hash=6001&total_size=" + photo.length + "&file_reference=AQI%3D";
        WebResourceResponse whole = intercept(url, new HashMap<>());
        // Without a Range header the answer is 200 with the full length as Content-Length.
        assertEquals(200, whole.getStatusCode());
        assertEquals(String.valueOf(photo.length), whole.getResponseHeaders().get("Content-Length"));
        assertArrayEquals(photo, read(whole));

        HashMap<String, String> range = new HashMap<>();
        range.put("Range", "bytes=100-199");
        WebResourceResponse part = intercept(url, range);
        // bytes=100-199 is inclusive, so 100 bytes come back as a 206, with Content-Range stating
        // the total length.
        assertEquals(206, part.getStatusCode());
        assertEquals("bytes 100-199/" + photo.length, part.getResponseHeaders().get("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(photo, 100, 200), read(part));
        // A suffix range: the last 91 bytes of the file.
        range.put("Range", "bytes=-91");
        assertArrayEquals(Arrays.copyOfRange(photo, photo.length - 91, photo.length), read(intercept(url, range)));
    }

    @Test
    public void linksToAnotherSiteOpenOutsideThePage() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Links on the same site stay in the WebView (false); other links are taken over (true)
        // and open as an activity carrying the URL.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://explore.messenger.example/explore/post/7", Map.of())));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://outside.example/page", Map.of())));
        assertEquals("https://outside.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void volumeKeysGoToThePageAndTheScreenStaysOnWhileResumed() {
        View root = ((MainTabsActivity) activity.getActionBarLayout().fragmentsStack.get(0)).getCurrentTab().getFragmentView();
        // Each key down sends one event and a key up sends none, so these three events give
        // exactly two scripts.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        runUntil(() -> sentToPage.size() >= 2);
        assertEquals(Arrays.asList(event("ET_volumePressed", "{\"direction\":\"up\"}"), event("ET_volumePressed", "{\"direction\":\"down\"}")), sentToPage);

        assertTrue(flags() != 0);
        // Pausing clears keep-screen-on, resuming sets it again, and switching to tab 0 clears it.
        controller.pause();
        assertEquals(0, flags());
        controller.resume();
        assertTrue(flags() != 0);
        ((MainTabsActivity) activity.getActionBarLayout().fragmentsStack.get(0)).selectTab(0);
        assertEquals(0, flags());
    }

    private int flags() {
        // Masks to the single flag, so nonzero means the screen is kept on.
        return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }

    private PlayerView playerView() {
        // The player is looked for among the WebView's siblings in the same parent.
        ViewGroup content = (ViewGroup) webView.getParent();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof PlayerView) return (PlayerView) content.getChildAt(i);
        }
        throw new AssertionError("no player");
    }

    private WebResourceResponse intercept(String url, Map<String, String> headers) {
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(url, headers));
    }

    private static WebResourceRequest request(String url, Map<String, String> headers) {
        // A bare GET request in which only the URL and the headers vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    /** The body, read as the WebView would, off the UI thread that hands on the server's replies. */
    private byte[] read(WebResourceResponse response) {
        // join at the end rethrows any read failure, wrapped in a CompletionException.
        CompletableFuture<byte[]> body = CompletableFuture.supplyAsync(() -> {
            try {
                return response.getData().readAllBytes();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        runUntil(body::isDone);
        return body.join();
    }

    private static File file(String name) {
        // Path relative to the working directory the tests run in.
        return new File("stubs/files", name);
    }
}
