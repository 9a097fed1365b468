/*
 * Bottom sheet that hosts a web page and talks to it through a JavaScript bridge registered as
 * "Android". Calls from the page arrive on the delegate and are turned into a resize, a text
 * result passed to the callback (which also closes the sheet), a push of the stored text back to
 * the page, or a close. init must set the url, callback and type before show, which loads the url
 * with the view hidden and fades it in once the page finishes or fails. A failed main-frame load
 * is replaced by an error page and the height is set to 260. Closing always points the view at a
 * bundled asset page first.
 */
package ir.solbevan.ui.Components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.solbevan.helper.WebViewProto;
import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.FileLog;
import org.solbevan.messenger.Utilities;
import org.solbevan.messenger.browser.Browser;
import org.solbevan.ui.ActionBar.BottomSheet;
import org.solbevan.ui.ActionBar.Theme;
import org.solbevan.ui.Components.LayoutHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolbevanBottomSheet extends BottomSheet {
    /**
     * url is loaded by show, text is sent back to the page by sendText, and type is handed to the
     * error handlers.
     */
    private String url,text,type;
    private WebView webView;
    /**
     * Receives the text the page returns; init must set it before the page calls
     * ET_setText(String).
     */
    private Utilities.Callback callback;
    private WebViewProto webViewProto;

    public SolbevanBottomSheet(Context context) {
        super(context, false);

        FrameLayout containerView = new FrameLayout(context);
        containerView.setWillNotDraw(false);
        // The new frame becomes the sheet's content view, so the WebView added below is what the
        // sheet shows.
        this.containerView = containerView;

        // Multiplying tints the shared shadow drawable with the theme color while keeping its
        // shading.
        shadowDrawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor("ai_bottomSheet"), PorterDuff.Mode.MULTIPLY));
        containerView.setBackgroundDrawable(shadowDrawable);
        containerView.setPadding(backgroundPaddingLeft, backgroundPaddingTop + AndroidUtilities.dp(8) - 1, backgroundPaddingLeft, AndroidUtilities.dp(8));


        webView =  new WebView(context);
        webView.setBackgroundColor(Theme.getColor("ai_bottomSheet"));
        webViewProto = WebViewProto.getInstance(context,webView);
        webViewProto.setDelegate(new WebViewProto.WebViewProtoDelegate() {
            @Override
            public void ET_setHeight(String height) {
                // A non-numeric height makes parseInt throw NumberFormatException.
                updateLayout(Integer.parseInt(height));
            }
            @Override
            public void ET_setText(String text) {
                setText(text);
            }
            @Override
            public void ET_setText() {
                // The no-argument variant returns the stored text to the page instead of taking
                // text from it.
                sendText();
            }
            @Override
            public void ET_close() {
                dismiss();
            }
            @Override
            public void ET_mainButtonVisibility(String mainButtonVisibility) {
                mainButtonVisibility(mainButtonVisibility);
            }
            @Override
            public void ET_forwardMessages(String jsonString) {
                // Expects {"channelId": number, "messages": [ints]}; malformed JSON or a missing
                // key is only logged.
                ArrayList<Integer> messages = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    long channelId  = jsonObject.getLong("channelId");
                    JSONArray jsonArray = jsonObject.getJSONArray("messages");
                    for(int i=0; i<jsonArray.length(); i++){
                        messages.add(jsonArray.getInt(i));
                    }
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The bridge added below needs JavaScript enabled to be reachable from the page.
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        webView.addJavascriptInterface(webViewProto, "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation the page starts closes the sheet and opens the link in the
                // app's browser; returning true stops the WebView loading it.
                dismiss();
                Browser.openUrl(context, request.getUrl().toString());
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError errorResponse) {
                super.onReceivedError(view, request, errorResponse);
                // Only main-frame failures show the error page; failed subresources are ignored.
                if (request.isForMainFrame()) {
                    // Fades the view in so the error content becomes visible.
                    onWebViewReady();
                    AndroidUtilities.webViewConnectionErrorHandler(view, type);
                    updateLayout(260);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only status codes 400 and above count as errors.
                if (request.isForMainFrame() && errorResponse.getStatusCode() > 399) {
                    onWebViewReady();
                    AndroidUtilities.webViewServicesErrorHandler(view, type, errorResponse.getStatusCode());
                    updateLayout(260);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onWebViewReady();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // Posted so focus and the soft keyboard are requested after the view is attached.
        webView.post(() -> {
            webView.requestFocus(View.FOCUS_DOWN);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
        });
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        // Starts at height 195 pinned to the bottom-left until the page or an error sets another
        // height.
        containerView.addView(webView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 195, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 0));
    }

    @Override
    protected boolean canDismissWithSwipe() {
        // Swipe gestures never close the sheet.
        return false;
    }


    /**
     * Leaves text as it was, so sendText may post null, and JSONObject.put with null drops the
     * "text" key.
     */
    public void init(String url, Utilities.Callback callback,String type) {
        this.url = url;
        this.callback = callback;
        this.type = type;
    }

    public void init(String url,String text, Utilities.Callback callback,String type) {
        this.url = url;
        this.text = text;
        this.callback = callback;
        this.type = type;
    }

    private void updateLayout(int height) {
        // Builds fresh params each time; bottom gravity keeps the view anchored to the sheet's
        // bottom edge as its height changes.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, height,Gravity.BOTTOM | Gravity.LEFT));
        webView.setLayoutParams(params);
        container.invalidate();
    }

    private void mainButtonVisibility(String isVisible) {

    }

    private void setText(String text) {
        // Closes before calling back, and dismiss navigates the view away; the callback then
        // receives the page's text.
        dismiss();
        callback.run(text);
    }

    private void sendText() {
        // The JSON object built here carries the stored text under the "text" key.
        JSONObject data;
        try {
            // Create a JSON object
            data = new JSONObject();

            // Add key-value pairs to the JSON object
            data.put("text", this.text);

        } catch (JSONException e) {
            // Handle JSON exception
            throw new RuntimeException(e);
        }
        // The bridge delivers the data to the page as an ET_setText event.
        webViewProto.postEvent("ET_setText", data);
    }

    @Override
    public void show() {
        super.show();
        // Kept invisible until onWebViewReady fades it in, so the page isn't shown half-loaded.
        webView.setAlpha(0);
        webView.loadUrl(url);
    }
    public void showError() {
        // Opens the sheet without loading url and shows the connection error page at height 260
        // straight away.
        super.show();
        AndroidUtilities.webViewConnectionErrorHandler(webView, type);
        updateLayout(260);
    }

    public void onWebViewReady() {
        // Fades the WebView from its current alpha to fully opaque over 500 ms.
        webView.animate().alpha(1).setDuration(500).withEndAction(() -> {

        }).start();
    }

    @Override
    public void dismiss() {
        // Loading a bundled asset page replaces the remote page before the sheet closes.
        webView.loadUrl("file:///android_asset/home.html");
        super.dismiss();
    }

}
