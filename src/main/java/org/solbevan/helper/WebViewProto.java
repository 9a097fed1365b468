package org.solbevan.helper;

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
 * under its name. The app sends the page its events with {@code window.postEvent(name, data)}.
 */
public class WebViewProto {

    public interface EventHandler {
        void handle(String data) throws JSONException;
    }

    private final WebView webView;
    private final HashMap<String, EventHandler> handlers = new HashMap<>();
    private volatile boolean destroyed;

    public WebViewProto(WebView webView) {
        this.webView = webView;
    }

    public void registerEventHandler(String eventName, EventHandler handler) {
        handlers.put(eventName, handler);
    }

    /** Called by the page, on the JavaScript thread. */
    @JavascriptInterface
    public void postMessage(String eventName, String eventData) {
        AndroidUtilities.runOnUIThread(() -> {
            EventHandler handler = handlers.get(eventName);
            if (destroyed || handler == null) return;
            try {
                handler.handle(eventData);
            } catch (JSONException e) {
                FileLog.e(e);
            }
        });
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
        String json = data == null ? "null" : data instanceof String ? JSONObject.quote((String) data) : data.toString();
        String script = "window.postEvent && window.postEvent(" + JSONObject.quote(eventName) + ", " + json + ")";
        AndroidUtilities.runOnUIThread(() -> {
            if (!destroyed) webView.evaluateJavascript(script, callback);
        });
    }

    public void destroy() {
        destroyed = true;
        handlers.clear();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
