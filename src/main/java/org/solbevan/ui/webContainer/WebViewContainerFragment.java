/*
 * Hosts one WebScreen variant, picked from the bundle's "type" and "endpoint" strings, in a
 * WebView with an optional action bar and header shadow. createView builds the layout, configures
 * the WebView and its clients, registers the WebViewProto JavaScript interface and the
 * WebViewBridge, then asks the screen for a skeleton and an auth hash before loading its URL.
 * Inset heights recorded by the insets listener are passed into that URL in dp. Hardware and
 * toolbar back presses both go through the bridge, which decides asynchronously whether to leave.
 * releaseWebView undoes the setup from both clearViews and onFragmentDestroy.
 */
package org.solbevan.ui.webContainer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.solbevan.helper.WebViewProto;
import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.browser.Browser;
import org.solbevan.ui.ActionBar.ActionBar;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.ActionBar.Theme;
import org.solbevan.ui.Components.LayoutHelper;
import org.solbevan.ui.Components.SizeNotifierFrameLayout;
import org.solbevan.ui.Components.inset.WindowAnimatedInsetsProvider;
import org.solbevan.ui.HeaderShadowView;
import org.solbevan.ui.LaunchActivity;
import org.solbevan.ui.MainTabsActivity;
import org.solbevan.ui.MainTabsActivityController;
import org.solbevan.ui.webContainer.config.WebScreen;
import org.solbevan.ui.webContainer.config.WebScreenFactory;
import org.solbevan.ui.webContainer.managers.LocationAccessManager;
import org.solbevan.ui.webContainer.managers.WebViewBridge;

import java.util.Objects;

public class WebViewContainerFragment extends BaseFragment implements MainTabsActivity.TabFragmentDelegate, WindowAnimatedInsetsProvider.Listener, WebScreenHost {
    // ─── State ────────────────────────────────────────────────────────────

    private SizeNotifierFrameLayout contentView;
    /**
     * Null before createView and after releaseWebView; several callbacks check it before use.
     */
    private WebView webview;
    private HeaderShadowView headerShadowView;
    /**
     * Registered as the "Android" JavaScript interface and wrapped by bridge; destroyed and nulled
     * in releaseWebView.
     */
    private WebViewProto proto;
    private WebViewBridge bridge;
    /**
     * Only created when the screen needs location permission; otherwise it stays null and
     * geolocation prompts are denied.
     */
    LocationAccessManager locationManager;
    /**
     * These four heights are kept in dp and passed to buildScreenUrl; they stay 0 until the insets
     * listener has run.
     */
    private int buttonNavigationHeight;
    private int systemStatusBarHeight;
    private int systemNavigationBarHeight;

    /**
     * Guards against launching multiple concurrent {@code navigateBack()}
     * transitions when the user taps back in quick succession.
     */
    private boolean backPressPending = false;
    private int actionBarHeight;


    /**
     * Derived once in onFragmentCreate and read by layout, toolbar setup and inset handling.
     */
    private boolean showActionBar;
    /**
     * When true, a confirmed back press pops to the chats list instead of finishing this fragment.
     */
    private boolean hasMainTabs;


    /**
     * The screen variant being rendered. Supplies the title, icons and page URL.
     */
    private final WebScreen webScreen;


    public WebViewContainerFragment(Bundle bundle) {
        super(bundle);
        String webSettingTypeString = bundle.getString("type");
        String endpointString = bundle.getString("endpoint");
        // valueOf throws if "type" is missing or not one of the WebSettingType names, so the
        // bundle must carry a valid constant name.
        webScreen = WebScreenFactory.createScreen(WebSettingType.valueOf(webSettingTypeString), endpointString);
    }

    @Override
    public boolean onFragmentCreate() {
        // "hasMainTabs" decides whether back pops to the root or finishes this fragment.
        if (arguments != null) {
            hasMainTabs = arguments.getBoolean("hasMainTabs", false);
        }
        // The bar shows only without main tabs and without a true "hideActionBar"; for example, a
        // bundle with neither flag set gives true, while "hasMainTabs" true always gives false.
        showActionBar = !hasMainTabs && (arguments == null || !arguments.getBoolean("hideActionBar"));
        return true;
    }

    @Override
    public View createView(Context context) {

        // The manager must exist before the WebChromeClient can receive a geolocation prompt, so
        // it is created first.
        if (webScreen.needsLocationPermission()) {
            locationManager = new LocationAccessManager(getParentActivity());
        }

        // The activity's orientation is saved only on the first createView, so a rebuilt view does
        // not overwrite it with the screen's own orientation; onFragmentDestroy restores it.
        if (!orientationApplied) {
            prevOrientation = getParentActivity().getRequestedOrientation();
            orientationApplied = true;
        }
        getParentActivity().setRequestedOrientation(webScreen.customScreenOrientation());

        // ── Root layout (intercepts hardware key events forwarded from WebView) ──
        contentView = new SizeNotifierFrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The action bar is measured before the other children so its height is known when
                // onApplyWindowInsets reads it.
                if (showActionBar)
                    measureChildWithMargins(actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // The screen sees every key event first, but normal dispatch still runs afterwards
                // regardless of what it does.
                webScreen.keyEventHandler(event);
                return super.dispatchKeyEvent(event);
            }
        };

        fragmentView = contentView;
        contentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

        // ── Toolbar ────────────────────────────────────────────────────────────
        configureToolbar();

        if (showActionBar) {
            headerShadowView = new HeaderShadowView(context, parentLayout);
            headerShadowView.setShadowVisible(true, false);
            contentView.addView(headerShadowView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 5, Gravity.TOP));
        }

        // The WebView is added after the action bar and shadow, so it sits above them in the
        // frame's drawing order.
        webview = initializeWebView(context);
        webview.setClipToPadding(false);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        contentView.addView(webview, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // The bridge and proto must be in place before loading, since the screen's initialize and
        // the page both rely on them.
        attachBridge(webview);
        loadWebContent();

        // Adding Insets Listener
        if (LaunchActivity.instance != null) {
            LaunchActivity.instance.getRootAnimatedInsetsListener().subscribeToWindowInsetsAnimation(this);
        }

        ViewCompat.setOnApplyWindowInsetsListener(fragmentView, this::onApplyWindowInsets);

        return fragmentView;
    }

    private WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Heights are converted from pixels to dp and rounded, matching the units loadWebContent
        // passes to the screen.
        actionBarHeight = showActionBar ? Math.round(AndroidUtilities.pxToDp(actionBar.getMeasuredHeight())) : 0;
        // The tab bar height is a fixed 72 when main tabs are present, and 0 otherwise.
        buttonNavigationHeight = hasMainTabs ? 72 : 0;
        systemStatusBarHeight = Math.round(AndroidUtilities.pxToDp(insets.getInsets(WindowInsetsCompat.Type.systemBars()).top));
        systemNavigationBarHeight = Math.round(AndroidUtilities.pxToDp(insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom));
        // Returning CONSUMED stops the insets from reaching child views; the values are only
        // recorded for the page URL.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public View getAnimatedInsetsTargetView() {
        return fragmentView;
    }

    @Override
    public boolean isSwipeBackEnabled(MotionEvent event) {
        // Horizontal swipe-back is disabled on this fragment.
        return false;
    }

    @Override
    public boolean isSupportEdgeToEdge() {
        return true;
    }

    @Override
    public void onAnimatedInsetsChanged(View view, WindowInsetsCompat insets) {
    }

    @Override
    public boolean canParentTabsSlide(MotionEvent ev, boolean backward) {
        if (webview == null) return true;
        // Whether the parent tabs may slide is left to the bridge once a WebView exists.
        return bridge.canParentTabsSlide();
    }

    @Override
    public void onParentScrollToTop() {
        if (webview != null)
            webview.scrollTo(0, 0);
    }

    @Override
    public void onFragmentDestroy() {
        // Release happens before the orientation restore and before super, while the activity and
        // screen are still reachable.
        releaseWebView();
        if (orientationApplied && getParentActivity() != null) getParentActivity().setRequestedOrientation(prevOrientation);
        super.onFragmentDestroy();
    }

    @Override
    public void clearViews() {
        releaseWebView();
        contentView = null;
        headerShadowView = null;
        // The WebView is released here too, so its views are freed whenever the fragment's views
        // are cleared, not just on destroy.
        super.clearViews();
    }

    /**
     * Tears down all WebView references in the correct order to avoid leaks.
     */
    private void releaseWebView() {
        // The screen is notified first, while the WebView and proto it was given are still alive.
        webScreen.onDestroy();
        if (proto != null) {
            proto.destroy();
            proto = null;
        }

        if (webview != null) {
            // The interface is removed and the view detached from its parent before destroy, so
            // nothing still holds a live WebView.
            webview.removeJavascriptInterface("Android");
            if (webview.getParent() instanceof ViewGroup)
                ((ViewGroup) webview.getParent()).removeView(webview);
            webview.destroy();
            webview = null;
        }

        // Nulling the bridge turns later back presses into no-ops in handleBackNavigation; the
        // pending flag is cleared so a new view starts fresh.
        bridge = null;
        backPressPending = false;
        if (LaunchActivity.instance != null) {
            LaunchActivity.instance.getRootAnimatedInsetsListener().unsubscribeFromWindowInsetsAnimation(this);
        }
    }

    @Override
    public void onPause() {
        webScreen.onPause();
        super.onPause();
    }

    // ─── Toolbar ──────────────────────────────────────────────────────────

    private void configureToolbar() {
        // When hidden, the bar is kept out of the container and marked GONE, and no title, icon or
        // click handler is set.
        actionBar.setAddToContainer(showActionBar);
        if (!showActionBar) {
            actionBar.setVisibility(View.GONE);
            return;
        }
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setTitle(webScreen.getScreenTitle());
        actionBar.setBackButtonImage(webScreen.getNavigationIcon());
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 triggers back handling; all other ids are ignored.
                if (id == -1) handleBackNavigation();
            }
        });

        contentView.addView(actionBar);
        // The bar's blurred background is drawn from contentView, so it must already be added to
        // that layout.
        actionBar.setDrawBlurBackground(contentView);
    }

    // ─── WebView setup ────────────────────────────────────────────────────

    /**
     * Creates and configures a fully-featured {@link WebView}.
     */
    private WebView initializeWebView(Context context) {
        WebView wv = new WebView(context);
        wv.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        configureWebSettings(wv);
        attachWebClient(wv);
        attachChromeClient(wv);
        return wv;
    }

    private void configureWebSettings(WebView wv) {
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setSupportZoom(false);
        // Text zoom is fixed at 100 so the system font size does not rescale the page.
        ws.setTextZoom(100);
        ws.setDisplayZoomControls(false);
    }

    /**
     * Keeps the page's own links inside this WebView, and opens any other site outside it, unless
     * the screen supplies its own client.
     */
    private void attachWebClient(WebView wv) {
        // A client supplied by the screen replaces the default link handling entirely.
        WebViewClient client = webScreen.customWebViewClient();
        if (client != null) {
            wv.setWebViewClient(client);
        } else {
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // If no page is loaded yet, getUrl is null and becomes the string "null",
                    // which has no scheme or authority, so any absolute link opens externally.
                    Uri page = Uri.parse(String.valueOf(view.getUrl())), link = Uri.parse(url);
                    // A link stays in this WebView only when both its scheme and its authority
                    // (host and port) match the current page; a link to any other host goes to
                    // Browser.openUrl.
                    if (Objects.equals(page.getScheme(), link.getScheme()) && Objects.equals(page.getAuthority(), link.getAuthority())) {
                        view.loadUrl(url);
                    } else {
                        Browser.openUrl(view.getContext(), url);
                    }
                    // Returning true in both branches means the WebView never follows the link by
                    // itself.
                    return true;
                }
            });
        }
    }

    /**
     * Handles geolocation permission prompts.
     */
    private void attachChromeClient(WebView wv) {
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // The request is denied when the fragment has no activity or the screen did not
                // ask for location access; retain is false, so the answer is not remembered.
                if (getParentActivity() == null || locationManager == null) {
                    callback.invoke(origin, false, false);
                    return;
                }
                // The WebView is answered later, whenever the manager reports the user's decision.
                locationManager.requestAccess(granted -> callback.invoke(origin, granted, false));
            }
        });
    }

    /**
     * Registers the {@link WebViewProto} as the {@code "Android"} JavaScript
     * interface and creates the {@link WebViewBridge} that wraps it.
     */
    private void attachBridge(WebView wv) {
        // The proto, the interface name "Android", the bridge and the screen's initialize all use
        // the same WebView instance.
        proto = new WebViewProto(wv);
        wv.addJavascriptInterface(proto, "Android");
        bridge = new WebViewBridge(proto, this);
        webScreen.initialize(this, proto);
    }

    // ─── Loading ──────────────────────────────────────────────────────────

    /**
     * Shows the skeleton, fetches the auth hash and loads the page URL.
     */
    private void loadWebContent() {
        // The WebView is captured so the callback can tell whether it was released or replaced
        // while the auth hash was being fetched.
        WebView pinned = webview;
        webScreen.loadSkeleton(pinned);
        webScreen.fetchScreenAuthHash(authHash -> {
            // Stale callbacks are dropped instead of loading into a destroyed or different
            // WebView.
            if (pinned != webview) return;
            // Fall back to the static bar heights until insets have been applied
            int statusBarHeight = systemStatusBarHeight == 0 ? Math.round(AndroidUtilities.pxToDp(AndroidUtilities.statusBarHeight)) : systemStatusBarHeight;
            int navigationBarHeight = systemNavigationBarHeight == 0 ? Math.round(AndroidUtilities.pxToDp(AndroidUtilities.navigationBarHeight)) : systemNavigationBarHeight;
            String url = webScreen.buildScreenUrl(authHash, actionBarHeight, buttonNavigationHeight, statusBarHeight, navigationBarHeight);
            pinned.loadUrl(url);
        });
    }

    // ─── Navigation ───────────────────────────────────────────────────────

    /**
     * Entry point for all back-navigation attempts (hardware key and ActionBar
     * back button).
     */
    private void handleBackNavigation() {
        // Calls made while an earlier request is unanswered, or after the bridge is released, are
        // ignored.
        if (backPressPending || bridge == null) return;
        backPressPending = true;

        // The page decides asynchronously; the flag is cleared in the callback before acting, so a
        // refused back press can be retried.
        bridge.requestNavigateBack(shouldGoBack -> {
            backPressPending = false;
            if (!shouldGoBack) return;

            if (hasMainTabs) {
                popToRoot.run();
            } else {
                finishFragment();
            }
        });
    }

    @Nullable
    private MainTabsActivityController mainTabsActivityController;

    public void setMainTabsActivityController(@Nullable MainTabsActivityController mainTabsActivityController) {
        this.mainTabsActivityController = mainTabsActivityController;
    }

    @Override
    public void setMainTabsVisible(boolean visible) {
        if (mainTabsActivityController != null)
            mainTabsActivityController.setTabsVisible(visible);
    }

    /**
     * Pops with popToChats(true) only when the fragment is still attached to a parent layout.
     */
    private final Runnable popToRoot = () -> {
        if (getParentLayout() != null)
            getParentLayout().popToChats(true);
    };

    /**
     * Intercepts the back event and delegates to the web page's own JS
     * navigation logic.
     */
    @Override
    public boolean onBackPressed(boolean backInProgress) {
        // The result is always false; any pop or finish happens later, in the bridge callback.
        handleBackNavigation();
        return false;
    }

    @Override
    public void onResume() {
        // super runs first, then the location manager can react to a return from settings before
        // the screen resumes.
        super.onResume();

        if (locationManager != null) {
            locationManager.handleActivityResume();
        }
        webScreen.onResume();
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (locationManager != null) {
            // Permission results are forwarded only when a location manager exists; otherwise they
            // are dropped.
            locationManager.handlePermissionResult(requestCode, grantResults);
        }
    }


    /** Exposes the hosted WebView to {@link WebScreen} implementations. */
    @Override
    public WebView getWebview() {
        return webview;
    }

    /** Exposes the content frame to {@link WebScreen} implementations. */
    @Override
    public FrameLayout getContentView() {
        return contentView;
    }

    /**
     * Holds the activity orientation saved on the first createView; only meaningful once
     * orientationApplied is true.
     */
    private int prevOrientation;
    private boolean orientationApplied;

    public void popToRoot() {
        // Pops to the chats list through the same runnable that the back handling uses.
        popToRoot.run();
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }
}
