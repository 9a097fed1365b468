/*
 * Connects one WebView page with a native screen in both directions. Incoming page events are
 * looked up first in the handlers map and then routed by name to the delegate; outgoing events are
 * built as a script string and evaluated in the page. Both directions do their work on the UI
 * thread and check the destroyed flag there, so after destroy, queued and later events in either
 * direction are dropped. Handlers and the delegate need to be set before the page starts posting,
 * since earlier events find nothing to go to.
 */
package org.solbevan.helper;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.FileLog;

import java.util.HashMap;

/**
 * The page's bridge, the "Android" JavaScript interface. The page sends its events with
 * {@code Android.postMessage(name, data)}; each goes, on the UI thread, to the handler registered
 * under its name, or else to the delegate's method of that name. The app sends the page its events
 * with {@code window.postEvent(name, data)}.
 */
public class WebViewProto {

    /**
     * A JSONException thrown here is caught and logged by postMessage; other exceptions are not
     * caught there.
     */
    public interface EventHandler {
        void handle(String data) throws JSONException;
    }

    /** The page's events as methods; a screen overrides those it answers. */
    public interface WebViewProtoDelegate {
        default void ET_closeActivity() {
        }

        default void ET_setTitle(String title) {
        }

        default void ET_setupBackButton(String canGoBack) {
        }

        default void ET_openUrlWithClose(String url) {
        }

        /** The page sets a text. */
        default void ET_setText(String text) {
        }

        /** The page asks for the text the app keeps. */
        default void ET_setText() {
        }

        default void ET_openMap(String link) {
        }

        default void ET_searchHashtag(String text) {
        }

        default void ET_getTrendAds() {
        }

        default void ET_getPersonalLives() {
        }

        default void ET_getNearBy() {
        }

        default void ET_setHeight(String height) {
        }

        default void ET_close() {
        }

        default void ET_mainButtonVisibility(String visibility) {
        }

        default void ET_forwardMessages(String data) {
        }
    }

    private final WebView webView;
    private final HashMap<String, EventHandler> handlers = new HashMap<>();
    /**
     * Written by destroy and read in UI-thread tasks and through isDestroyed; volatile keeps the
     * write visible to readers on other threads.
     */
    private volatile boolean destroyed;
    private WebViewProtoDelegate delegate;

    public WebViewProto(WebView webView) {
        this.webView = webView;
    }

    /** A bridge for the web view; the caller adds it to the view as "Android". */
    public static WebViewProto getInstance(Context context, WebView webView) {
        return new WebViewProto(webView);
    }

    public void setDelegate(WebViewProtoDelegate delegate) {
        this.delegate = delegate;
    }

    public void registerEventHandler(String eventName, EventHandler handler) {
        // A later registration under the same name replaces the earlier handler, and a registered
        // handler takes the event even when the delegate has a method of that name.
        handlers.put(eventName, handler);
    }

    /** Called by the page, on the JavaScript thread. */
    @JavascriptInterface
    public void postMessage(String eventName, String eventData) {
        // The page calls in on a JavaScript thread; everything, including the handler lookup, is
        // deferred to the UI thread, so handlers and delegate run there.
        AndroidUtilities.runOnUIThread(() -> {
            EventHandler handler = handlers.get(eventName);
            // Checked inside the posted task, so a message queued before destroy but run after it
            // is dropped.
            if (destroyed) return;
            try {
                if (handler != null) {
                    handler.handle(eventData);
                } else if (delegate != null) {
                    dispatch(eventName, eventData);
                }
            } catch (JSONException e) {
                FileLog.e(e);
            }
        });
    }

    private void dispatch(String eventName, String data) {
        // Names without a case here are ignored, so a new page event needs both a delegate method
        // and a case.
        switch (eventName) {
            case "ET_closeActivity": delegate.ET_closeActivity(); break;
            case "ET_setTitle": delegate.ET_setTitle(data); break;
            case "ET_setupBackButton": delegate.ET_setupBackButton(data); break;
            case "ET_openUrlWithClose": delegate.ET_openUrlWithClose(data); break;
            case "ET_setText":
                // Null data selects the no-argument overload; any other string goes to the
                // one-argument setter.
                if (data == null) {
                    delegate.ET_setText();
                } else {
                    delegate.ET_setText(data);
                }
                break;
            case "ET_openMap": delegate.ET_openMap(data); break;
            case "ET_searchHashtag": delegate.ET_searchHashtag(data); break;
            case "ET_getTrendAds": delegate.ET_getTrendAds(); break;
            case "ET_getPersonalLives": delegate.ET_getPersonalLives(); break;
            case "ET_getNearBy": delegate.ET_getNearBy(); break;
            case "ET_setHeight": delegate.ET_setHeight(data); break;
            case "ET_close": delegate.ET_close(); break;
            case "ET_mainButtonVisibility": delegate.ET_mainButtonVisibility(data); break;
            case "ET_forwardMessages": delegate.ET_forwardMessages(data); break;
        }
    }

    public void postEvent(String eventName, ValueCallback<String> callback) {
        postEvent(eventName, null, callback);
    }

    public void postEvent(String eventName, JSONObject data) {
        postEvent(eventName, data, null);
    }

    public void postEvent(String eventName, JSONArray data) {
        postEvent(eventName, data, null);
    }

    /** Sends the page an event; its answer, if any, comes to the callback. */
    public void postEvent(String eventName, Object data, ValueCallback<String> callback) {
        // Null becomes the literal null, a String is quoted as a JSON string (a"b becomes "a\"b"),
        // and anything else, such as a JSONObject or JSONArray, is inserted as its toString text.
        String json = data == null ? "null" : data instanceof String ? JSONObject.quote((String) data) : data.toString();
        // The event name is quoted too; the leading window.postEvent test keeps a page without
        // that function from raising an error, and the callback then gets the expression's value
        // as JSON.
        String script = "window.postEvent && window.postEvent(" + JSONObject.quote(eventName) + ", " + json + ")";
        AndroidUtilities.runOnUIThread(() -> {
            // destroyed is read when the task runs, not when the event is posted, so events queued
            // before destroy are dropped as well.
            if (!destroyed) webView.evaluateJavascript(script, callback);
        });
    }

    public void destroy() {
        destroyed = true;
        // The delegate reference is kept, but the flag blocks every later dispatch, and nothing
        // here resets it, so destroy is final.
        handlers.clear();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
