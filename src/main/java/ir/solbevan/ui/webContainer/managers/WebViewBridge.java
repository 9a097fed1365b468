/*
 * Links a WebViewProto's page events to native UI. The page can close the screen, set the toolbar
 * title, swap the back icon, or open a URL outside and return to the root. The constructor
 * registers the delegate, and each handler posts its UI work to the main thread.
 * shouldAllowNavigateBack posts ET_onBackPressed to the page and closes the screen from its reply,
 * which it keeps in canNavigateBack.
 */
package ir.solbevan.ui.webContainer.managers;

import android.content.Context;

import org.solbevan.helper.WebViewProto;
import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.FileLog;
import org.solbevan.messenger.R;
import org.solbevan.messenger.browser.Browser;
import org.solbevan.ui.ActionBar.ActionBar;

import java.util.Objects;

public class WebViewBridge {

    private final WebViewProto proto;
    private final Context context;
    private final Runnable onCloseCallback;
    private final ActionBar actionBar;
    private final Runnable popToRoot;
    /**
     * A one-element array so the reply lambda can write the page's answer.
     */
    private final boolean[] canNavigateBack = {true};

    public WebViewBridge(WebViewProto proto,
                         Context context,
                         ActionBar actionBar,
                         Runnable finishCallback,
                         Runnable popToRoot) {
        this.proto = proto;
        this.context = context;
        this.actionBar = actionBar;
        this.onCloseCallback = finishCallback;
        this.popToRoot = popToRoot;
        setupEventHandlers();
    }

    private void setupEventHandlers() {
        proto.setDelegate(new WebViewProto.WebViewProtoDelegate() {
            @Override
            public void ET_closeActivity() {
                // Posted to the UI thread because closing the fragment touches views.
                AndroidUtilities.runOnUIThread(onCloseCallback);
            }

            @Override
            public void ET_setTitle(String title) {
                try {
                    AndroidUtilities.runOnUIThread(() -> actionBar.setTitle(title));
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }

            @Override
            public void ET_setupBackButton(String canGoBack) {
                try {
                    // Case-sensitive and null-safe: "true" gives the back arrow, while "false",
                    // "TRUE" or null gives the close icon.
                    boolean showBack = Objects.equals(canGoBack, "true");
                    AndroidUtilities.runOnUIThread(() ->
                            actionBar.setBackButtonImage(
                                    showBack ? R.drawable.ic_ab_back : R.drawable.ic_close_white
                            )
                    );
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }

            @Override
            public void ET_openUrlWithClose(String url) {
                AndroidUtilities.runOnUIThread(() -> {
                    // The URL is opened before the stack is popped, so the context is still live.
                    Browser.openUrl(context, url);
                    popToRoot.run();
                });
            }
        });
    }

    public boolean shouldAllowNavigateBack() {
        // The page answers asynchronously: the screen closes then, unless the page answered
        // "true". The flag starts true, so the first call returns false.
        proto.postEvent("ET_onBackPressed", result -> {
            // A reply of "false" clears the flag and closes the screen; "true" keeps it open.
            canNavigateBack[0] = result.equals("true");
            if (!canNavigateBack[0]) onCloseCallback.run();
        });
        // This reads the previous reply: after an earlier "false" it returns true, and the new
        // reply may close the screen again.
        return !canNavigateBack[0];
    }
}
