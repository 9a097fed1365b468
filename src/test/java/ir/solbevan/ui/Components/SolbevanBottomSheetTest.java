/*
 * Tests SolbevanBottomSheet against a page loaded in its WebView. Each test shows the sheet in
 * show() and finds the WebView by walking the dialog's view tree. It then either plays the page
 * through the bridge object registered under "Android" or drives the sheet's WebViewClient
 * directly. Bridge calls run on a separate thread and the main looper is drained afterwards, so
 * whatever the sheet posts to the UI thread has run before the assertions read the WebView
 * shadow's last URL, last script or layout params. Every value the sheet hands back to its caller
 * lands in returned.
 */
package ir.solbevan.ui.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.solbevan.LaunchedApp;
import org.solbevan.helper.WebViewProto;
import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SolbevanBottomSheetTest extends LaunchedApp {

    /**
     * Passed to init; the first test checks that the WebView loads exactly this, and the error
     * test uses it as the failing request's URL.
     */
    private static final String PAGE = "http://127.0.0.1:25490/sheet";
    private SolbevanBottomSheet sheet;
    private WebView webView;
    /**
     * Receives what the sheet passes to the callback given in init; JUnit builds a new test object
     * for each method, so every test starts with an empty list.
     */
    private final ArrayList<Object> returned = new ArrayList<>();

    /**
     * Depth-first search that returns the first WebView under view, or null if there is none; for
     * a view that is not a ViewGroup the loop condition fails at once, which ends the recursion.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Before
    public void show() {
        // JUnit runs a superclass's @Before methods first, so LaunchedApp.launch has already
        // started activity when this runs.
        sheet = new SolbevanBottomSheet(activity);
        // The second argument, draft, is the text the page later receives when it sends ET_setText
        // with no data; the callback gets the page's own text.
        sheet.init(PAGE, "draft", returned::add, "sheet");
        sheet.show();
        // Searched after show() so that the sheet's content is already in the window's view tree.
        webView = webView(sheet.getWindow().getDecorView());
    }

    /** The page calls the bridge on its own thread. */
    private void page(String event, String data) throws InterruptedException {
        // Calling the bridge off the main thread matches a page whose script calls from its own
        // thread.
        Thread thread = new Thread(() -> ((WebViewProto) shadowOf(webView).getJavascriptInterface("Android")).postMessage(event, data));
        thread.start();
        // The join comes before the looper is idled; idling earlier could run before the bridge
        // has posted its work to the main thread.
        thread.join();
        ShadowLooper.idleMainLooper();
    }

    private static WebResourceRequest request(String url) {
        // A dynamic proxy answers only what the client reads: getUrl gives the parsed URL, and
        // isForMainFrame gives true so the error counts as the main page's; every other method
        // returns null.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : method.getName().equals("isForMainFrame") ? Boolean.TRUE : null);
    }

    @Test
    public void pageResizesTheSheetGetsTheStoredTextAndReturnsItsOwn() throws Exception {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // The height arrives as a string of dp, so 300 becomes AndroidUtilities.dp(300) pixels in
        // the WebView's layout params.
        page("ET_setHeight", "300");
        assertEquals(AndroidUtilities.dp(300), webView.getLayoutParams().height);
        // With null data the sheet answers through evaluated JavaScript, giving the event name
        // followed by the JSON object {"text":"draft"} holding the stored text.
        page("ET_setText", null);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"ET_setText\", {\"text\":\"draft\"}"));
        // With non-null data the text goes to the callback exactly once, and the sheet dismisses
        // itself.
        page("ET_setText", "chosen");
        assertEquals(Collections.singletonList("chosen"), returned);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void pageClosesTheSheet() throws Exception {
        page("ET_close", null);
        assertFalse(sheet.isShowing());
        // Closing also points the WebView at the home page in the assets, which shows as its last
        // loaded URL.
        assertEquals("file:///android_asset/home.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksOpenInTheBrowserAndALoadErrorShowsTheErrorPage() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedError(webView, request(PAGE), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "refused";
            }
        });
        // The error page is loaded as data with a base URL and carries the localized
        // WebPageConnectionError text; the WebView also takes a height of 260 dp.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(activity.getString(R.string.WebPageConnectionError)));
        assertEquals(AndroidUtilities.dp(260), webView.getLayoutParams().height);
        // Returning true means the WebView does not load the link itself; the link starts an
        // activity with the URL as its data, and the sheet is dismissed.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("http://127.0.0.1:25490/more")));
        assertEquals("http://127.0.0.1:25490/more", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(sheet.isShowing());
    }
}
