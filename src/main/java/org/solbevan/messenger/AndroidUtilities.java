/*
 * Static helpers shared across the app. checkDisplaySize fills the static density and screen
 * fields that dp, dpf and pxToDp read, so it must run before they give real values. One
 * main-looper Handler backs runOnUIThread and its cancel. The rest build what web pages see:
 * themed placeholder and error HTML loaded into a WebView, JSON or base64 payloads from server
 * objects and files, and a background downloader that streams a file range through FileLoader.
 */
package org.solbevan.messenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.Theme;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidUtilities {

    /**
     * Until checkDisplaySize runs, density stays 1, so dp returns its input unchanged.
     */
    public static float density = 1;
    public static Point displaySize = new Point();
    public static int statusBarHeight = 0;
    public static int navigationBarHeight = 0;

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void checkDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        displaySize.set(metrics.widthPixels, metrics.heightPixels);
        // getIdentifier returns 0 when the resource is missing, and the height then keeps its
        // previous value.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) statusBarHeight = context.getResources().getDimensionPixelSize(id);
        id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) navigationBarHeight = context.getResources().getDimensionPixelSize(id);
    }

    public static int dp(float value) {
        if (value == 0) return 0;
        // Rounds up: at density 2.75, dp(1) is 3, while dp(-1) is -2, since ceil rounds toward
        // positive infinity.
        return (int) Math.ceil(density * value);
    }

    public static float dpf(float value) {
        return density * value;
    }

    /**
     * No rounding: 3 px at density 2.75 gives about 1.09.
     */
    public static float pxToDp(int px) {
        return px / density;
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        // Even a zero delay posts to the end of the main queue, so the runnable never runs inline,
        // even when called on the main thread.
        if (delay == 0) {
            uiHandler.post(runnable);
        } else {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    public static void cancelRunOnUIThread(Runnable runnable) {
        // Removal matches the same Runnable instance, so cancelling needs the object that was
        // posted.
        uiHandler.removeCallbacks(runnable);
    }

    /** The colour's perceived brightness, 0 (black) to 1 (white). */
    public static float computePerceivedBrightness(int color) {
        // Weighted sum of the channels: pure green 0x00ff00 gives 0.7152.
        return (Color.red(color) * 0.2126f + Color.green(color) * 0.7152f + Color.blue(color) * 0.0722f) / 255f;
    }

    /** Eastern Arabic and Persian digits as ASCII digits. */
    public static String fixNumbers(CharSequence text) {
        StringBuilder out = new StringBuilder(text);
        for (int i = 0; i < out.length(); i++) {
            char c = out.charAt(i);
            // U+0663 becomes '3' and U+06F3 becomes '3' as well; every other character is left as
            // it is.
            if (c >= '\u0660' && c <= '\u0669') out.setCharAt(i, (char) ('0' + c - '\u0660'));
            if (c >= '\u06f0' && c <= '\u06f9') out.setCharAt(i, (char) ('0' + c - '\u06f0'));
        }
        return out.toString();
    }

    public static String getFontName() {
        return "sans-serif";
    }

    // ─── Web pages ───────────────────────────────────────────────────────

    private static String colorCss(int key) {
        // The mask drops alpha and %06x zero-pads, so 0xff0000ff becomes #0000ff.
        return String.format("#%06x", Theme.getColor(key) & 0xffffff);
    }

    /** A page of grey blocks, shown until the real page loads: rows of the given heights in dp. */
    private static void webViewLoadSkeleton(WebView webView, int... rows) {
        StringBuilder html = new StringBuilder("<html><body style=\"margin:0;padding:16px;background:")
                .append(colorCss(Theme.key_windowBackgroundWhite)).append("\">");
        // Each value becomes a div that many CSS pixels tall, with a 12px gap below.
        for (int height : rows) {
            html.append("<div style=\"height:").append(height).append("px;margin-bottom:12px;border-radius:8px;background:")
                    .append(colorCss(Theme.key_windowBackgroundGray)).append("\"></div>");
        }
        webView.loadDataWithBaseURL(null, html.append("</body></html>").toString(), "text/html", "UTF-8", null);
    }

    public static void webViewLoadDefaultSkeleton(WebView webView) {
        webViewLoadSkeleton(webView, 48, 48, 48);
    }

    public static void webViewLoadAppCenterSkeleton(WebView webView) {
        webViewLoadSkeleton(webView, 120, 72, 72, 72);
    }

    public static void webViewLoadTrendSkeleton(WebView webView) {
        webViewLoadSkeleton(webView, 96, 40, 40, 40, 40);
    }

    public static void webViewLoadExploreSkeleton(WebView webView) {
        webViewLoadSkeleton(webView, 160, 160, 160);
    }

    private static void webViewLoadErrorPage(WebView webView, String text) {
        String html = "<html><body style=\"margin:0;display:flex;align-items:center;justify-content:center;height:100%;background:"
                + colorCss(Theme.key_windowBackgroundWhite) + ";color:" + colorCss(Theme.key_windowBackgroundWhiteGrayText6)
                + ";font-family:sans-serif\">" + text + "</body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /** The page of the given kind could not be reached. */
    public static void webViewConnectionErrorHandler(WebView webView, String type) {
        // A null view is ignored.
        if (webView == null) return;
        webViewLoadErrorPage(webView, LocaleController.getString(R.string.WebPageConnectionError));
    }

    /** The page of the given kind answered with an HTTP error. */
    public static void webViewServicesErrorHandler(WebView webView, String type, int statusCode) {
        if (webView == null) return;
        // The status code is appended in brackets, e.g. 503 gives the message followed by (503).
        webViewLoadErrorPage(webView, LocaleController.getString(R.string.WebPageServiceError) + " (" + statusCode + ")");
    }

    // ─── What the pages are sent ─────────────────────────────────────────

    /** An ad as its page takes it: id, title, its first photo in base64 and the map link of a map action. */
    public static JSONArray convertAdsToJson(ArrayList<TLRPC.Ads_Ad> ads) {
        JSONArray array = new JSONArray();
        // A null list gives an empty array.
        if (ads == null) return array;
        try {
            for (TLRPC.Ads_Ad ad : ads) {
                // Empty ads are skipped, so the array can be shorter than the list.
                if (ad instanceof TLRPC.TL_ads_emptyAd) continue;
                JSONObject object = new JSONObject();
                object.put("id", ad.id);
                object.put("title", ad.title);
                // Only the first photo is sent, and only when its bytes are present.
                if (!ad.photos.isEmpty() && ad.photos.get(0).bytes != null) {
                    object.put("photo", Base64.encodeToString(ad.photos.get(0).bytes, Base64.NO_WRAP));
                }
                if (ad.action instanceof TLRPC.TL_ads_MapAction) {
                    object.put("mapLink", ((TLRPC.TL_ads_MapAction) ad.action).link);
                }
                array.put(object);
            }
        } catch (JSONException e) {
            FileLog.e(e);
        }
        return array;
    }

    /** The file's bytes in base64; empty when it is not on disk yet. */
    public static String convertFileToBase64(File file) throws IOException {
        // A missing file gives an empty string instead of an exception; read errors still
        // propagate.
        if (file == null || !file.exists()) return "";
        // The whole file is read into memory before it is encoded.
        return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
    }

    public static JSONObject convertLiveToJson(TLRPC.Chat chat, String avatar) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", chat.id);
        object.put("title", chat.title);
        object.put("username", chat.username);
        object.put("liveMessageId", chat.live_stream_msg_id);
        // org.json drops a key whose value is null, so a missing username or avatar leaves that
        // key out.
        object.put("avatar", avatar);
        return object;
    }

    /**
     * A cached pool adds a thread for each download running at the same time.
     */
    private static final ExecutorService fileQueue = Executors.newCachedThreadPool();

    /** Writes the bytes of a file from start up to end (exclusive), fetched in parts, to the stream, and closes it. */
    public static void fileDownloader(TLRPC.InputFileLocation location, long start, long end, OutputStream out) {
        // Returns at once; the bytes are written on a pool thread.
        fileQueue.execute(() -> {
            // try-with-resources closes the stream on success, early stop and failure alike.
            try (OutputStream stream = out) {
                FileLoader loader = FileLoader.getInstance(UserConfig.selectedAccount);
                for (long offset = start; offset < end; ) {
                    // The last request shrinks to what is left: with 1000 bytes to end and a
                    // larger PART_SIZE, it asks for 1000.
                    byte[] part = loader.loadFilePart(location, offset, (int) Math.min(FileLoader.PART_SIZE, end - offset));
                    // An empty part ends the download early, leaving the stream short of end.
                    if (part.length == 0) break;
                    stream.write(part);
                    // The offset advances by the bytes actually returned, so a short part is
                    // followed by a request for the rest.
                    offset += part.length;
                }
            } catch (IOException e) {
                FileLog.e(e);
            }
        });
    }

    /** The side, in pixels, of the photo size the app fetches to show. */
    public static int getPhotoSize() {
        return 1280;
    }

    /** Hands a message's document, once on disk, to the app that views its type. */
    public static void openForView(MessageObject message, Activity activity, Theme.ResourcesProvider resourcesProvider) {
        File file = FileLoader.getPathToMessage(message.messageOwner);
        // A document not yet on disk is a no-op.
        if (!file.exists()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider throws unless this authority is declared with a path covering the file.
        intent.setDataAndType(FileProvider.getUriForFile(activity, "ir.solbevan.messenger.provider", file), message.getMimeType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The viewer is started with request code 500.
        activity.startActivityForResult(intent, 500);
    }

    public static float dpf2(float value) {
        return density * value;
    }

    public static Typeface getFontFamily(boolean bold) {
        // The family comes from getFontName, with BOLD or NORMAL style.
        return Typeface.create(getFontName(), bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    public static Typeface getFontFamily() {
        return getFontFamily(false);
    }

    /** A location as the pages take it. */
    public static JSONObject locationToJson(Location location) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("latitude", location.getLatitude());
        object.put("longitude", location.getLongitude());
        return object;
    }
}
