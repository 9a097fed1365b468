/*
 * Hosts a web page in a fragment whose title, back icon, orientation, URL and need for location
 * access come from a screen configuration chosen by the "type" argument. createView builds a
 * WebView with a link filter, a geolocation prompt handler and a JavaScript bridge named
 * "Android". It then asks the configuration for an auth hash and loads the URL built from it.
 * Links with the loaded page's scheme, host and port stay in the WebView, and all others go to
 * Browser. The page decides through the bridge whether back closes the screen, and the orientation
 * replaced on creation is restored on destroy.
 */
package ir.solbevan.ui.webContainer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.solbevan.helper.WebViewProto;
import org.solbevan.messenger.browser.Browser;
import org.solbevan.ui.ActionBar.ActionBar;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.ActionBar.Theme;
import org.solbevan.ui.Components.LayoutHelper;
import ir.solbevan.ui.webContainer.config.WebScreenConfig;
import ir.solbevan.ui.webContainer.config.WebScreenFactory;
import org.solbevan.ui.webContainer.managers.LocationAccessManager;
import ir.solbevan.ui.webContainer.managers.WebViewBridge;

public class WebViewContainerFragment extends BaseFragment {
    WebSettingType type;
    private final WebScreenConfig screenConfig;

    private WebView webView;
    /**
     * Null until the auth hash arrives, so until then isSameOrigin returns false and every link
     * opens in Browser.
     */
    private Uri contentUri;
    /**
     * Created only when the configuration asks for location, so every use checks it for null.
     */
    LocationAccessManager locationManager;
    private int prevOrientation;
    /**
     * Handed to the bridge, which runs it after opening a URL outside the app; it does nothing
     * once the fragment has no parent layout.
     */
    private Runnable popToRoot = new Runnable() {
        @Override
        public void run() {
            if (getParentLayout() != null) {
                getParentLayout().popToFirstFragment();
            }
        }
    };
    /**
     * Set in attachBridge during createView, which must run before any back handling reaches
     * shouldNavigateBack.
     */
    private WebViewBridge bridge;


    public WebViewContainerFragment(Bundle args) {
        super(args);
        // valueOf throws if the argument is missing or is not an exact constant name.
        type = WebSettingType.valueOf(args.getString("type"));
        // The factory throws for any type its switch does not map.
        screenConfig = WebScreenFactory.createScreen(type, args);
    }

    @Override
    public View createView(Context context) {
        // Made before the WebView so the geolocation handler can see it.
        if (screenConfig.needsLocationPermission()) {
            locationManager = new LocationAccessManager(getParentActivity());
        }

        // Saved before the override so onFragmentDestroy can put it back.
        prevOrientation = getParentActivity().getRequestedOrientation();
        getParentActivity().setRequestedOrientation(screenConfig.customScreenOrientation());

        configureToolbar();

        ViewGroup container = new FrameLayout(context);
        // The WebView must exist before loadWebContent, whose callback loads into it.
        webView = initializeWebView(context);
        container.addView(webView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Asynchronous, so the page appears only after the hash reply.
        loadWebContent();

        fragmentView = container;
        return fragmentView;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getParentActivity().setRequestedOrientation(prevOrientation);
    }

    private void configureToolbar() {
        this.actionBar.setTitle(screenConfig.getScreenTitle());
        this.actionBar.setBackButtonImage(screenConfig.getNavigationIcon());

        this.actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Whether the fragment closes depends on the page's back-press reply.
                if (id == -1 && shouldNavigateBack()) {
                    finishFragment();
                }
            }
        });
    }

    private WebView initializeWebView(Context context) {
        WebView view = new WebView(context);
        view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        configureWebSettings(view);
        attachWebClient(view);
        attachChromeClient(view);
        attachBridge(view);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebView view) {
        WebSettings settings = view.getSettings();
        // JavaScript is required for the "Android" bridge and for the page's replies to posted
        // events.
        settings.setJavaScriptEnabled(true);
        // Without this, pages' location requests would not reach
        // onGeolocationPermissionsShowPrompt.
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    private void attachWebClient(WebView view) {
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && isSameOrigin(contentUri, Uri.parse(url))) {
                    view.loadUrl(url);
                } else if (url != null) {
                    Browser.openUrl(view.getContext(), url);
                }
                return true;
            }
        });
    }

    private static boolean isSameOrigin(Uri base, Uri target) {
        // A base without scheme or host matches nothing; a target with a null scheme or host fails
        // equalsIgnoreCase.
        if (base == null || target == null || base.getScheme() == null || base.getHost() == null) {
            return false;
        }
        return base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    private void attachChromeClient(WebView view) {
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // With no location manager, or once detached, the page is refused straight away.
                if (getParentActivity() != null && locationManager != null) {
                    locationManager.requestAccess(isGranted ->
                            callback.invoke(origin, isGranted, false)
                    );
                } else {
                    callback.invoke(origin, false, false);
                }
            }
        });
    }

    private void attachBridge(WebView view) {
        WebViewProto proto = WebViewProto.getInstance(getContext(), view);
        // The page reaches this object as window.Android.
        view.addJavascriptInterface(proto, "Android");
        bridge = new WebViewBridge(proto, getContext(), actionBar, this::finishFragment, popToRoot);
    }

    private void loadWebContent() {
        // If the callback never runs, nothing loads and contentUri stays null.
        screenConfig.fetchScreenAuthHash(hash -> {
            String url = screenConfig.buildScreenUrl(hash);
            // Set before loadUrl so the first link check has an origin to compare.
            contentUri = Uri.parse(url);
            webView.loadUrl(url);
        });
    }

    private boolean shouldNavigateBack() {
        return bridge.shouldAllowNavigateBack();
    }

    @Override
    public boolean isSwipeBackEnabled(MotionEvent event) {
        // Disabled so that leaving the screen always goes through the page's back reply.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return shouldNavigateBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (locationManager != null) {
            // Forwarded only when a location manager exists.
            locationManager.handleActivityResume();
        }
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        if (locationManager != null) {
            locationManager.handlePermissionResult(requestCode, grantResults);
        }
    }

}
