/*
 * Shows a map web page in a WebView inside a fragment and connects it to the device's location
 * services. On creation the fragment requests an auth hash from the server. The reply builds the
 * page URL from the supplied link or the account's map host, adds theme, font, language and
 * start-location parameters, and forwards the query of the supplied path. The page calls back
 * through a JavaScript bridge named "Android" to show the user's location, open links, close the
 * fragment or share a link. Permission and location-enabled checks can wait on system dialogs.
 * They park their continuations in two Runnable fields, which onRequestPermissionsResultFragment
 * and onResume each run once and then clear.
 */
package org.solbevan.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import java.net.URI;

import org.solbevan.helper.MapHelper;
import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.ApplicationLoader;
import org.solbevan.messenger.BuildVars;
import org.solbevan.messenger.FileLog;
import org.solbevan.messenger.LocaleController;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.R;
import org.solbevan.messenger.SharedConfig;
import org.solbevan.messenger.UserConfig;
import org.solbevan.messenger.browser.Browser;
import org.solbevan.tgnet.ConnectionsManager;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.ActionBar;
import org.solbevan.ui.ActionBar.AlertDialog;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.ActionBar.Theme;
import org.solbevan.ui.Components.LayoutHelper;

public class MapActivity extends BaseFragment {
    private WebView mapView;
    private MapHelper mapHelper;
    /**
     * A one-element array so the anonymous ValueCallback can write to it. onBackPressed returns
     * the inverse of the value left by the previous press, because the script's answer arrives
     * only after that method has returned. Starting at true makes the first press return false.
     */
    final boolean[] webViewCanGoBack = {true};
    /**
     * Set while a GPS-disabled dialog is pending, so repeated checks don't stack dialogs. Every
     * dialog button resets it, and so does a successful check in checkLocationEnable.
     */
    private Boolean locationEnableChecked = false;
    /**
     * link, when present, replaces the account's map host as the base URL. The query of path is
     * copied onto the page URL. type is sent as startLocation and defaults to "mapActivity".
     */
    private String link,path,type;

    public MapActivity(Bundle bundle) {
        super(bundle);
    	link = bundle.getString("link",null);
    	path = bundle.getString("path",null);
    	type = bundle.getString("type",null);
    }

    @Override
    public boolean onFragmentCreate() {
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_close_white);
        actionBar.setTitle("Map");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Before the fragment closes, the page is asked to run setLastLocation(). The call
                // is fire-and-forget and is not awaited.
                if (id == -1) {
                    mapView.loadUrl("javascript:setLastLocation()");
                    finishFragment();
                }
            }
        });


        FrameLayout frameLayout = new FrameLayout(context);


        mapView = new WebView(context);
        mapHelper = new MapHelper(context, mapView);
        WebSettings webSettings = mapView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Publishes this fragment's @JavascriptInterface methods to the page as the global object
        // "Android".
        mapView.addJavascriptInterface(this, "Android");
        mapView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire before loading is complete. Location tracking starts
                // only when progress reports 100.
                if(mapView.getProgress() == 100)
                    goUserCurrentLocation();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Browser.openUrl(view.getContext(), url);
				return true;
            }
        });

        mapView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
                if (getParentActivity() == null) {
                    callback.invoke(origin, false, false);
                    return;
                }
                getLocationPermissionState(granted -> callback.invoke(origin, granted, false));

            }

        });
        // The reply is handled on the UI thread. If error is set, or the response is not a
        // TL_UserPayHash, nothing is loaded and the WebView stays empty.
        TLRPC.TL_GetAuthHash req = new TLRPC.TL_GetAuthHash();
        req.location = new TLRPC.TL_inputAuthHashLocation();
        ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {

                try {
                    String hash = ((TLRPC.TL_UserPayHash) response).hash;

					String mapHostUrl = MessagesController.getInstance(UserConfig.selectedAccount).mapHostUrl;
					// A non-null link wins over the account's mapHostUrl. The "discover" segment
					// is appended to whichever base is chosen.
					Uri baseUri = Uri.parse(link!=null ? link : mapHostUrl);
					Uri.Builder uri = baseUri.buildUpon()
							.appendPath("discover");
					// The token is sent only when the base URL has the same scheme and host as
					// mapHostUrl. A link to any other host therefore gets every parameter except
					// the token.
					if (isMapHost(baseUri, mapHostUrl)) {
						uri.appendQueryParameter("token", hash);
					}
					uri.appendQueryParameter("build", String.valueOf(BuildVars.BUILD_VERSION_CODE))
							.appendQueryParameter("isDark", String.valueOf(isActiveThemeDark()))
							.appendQueryParameter("appColor", String.valueOf(Theme.getColor(Theme.key_chats_actionBackground)))
							.appendQueryParameter("textColor", String.valueOf(Theme.getColor(Theme.key_actionBarDefaultTitle)))
							.appendQueryParameter("actionbarColor", String.valueOf(Theme.getColor(Theme.key_actionBarDefault)))
							.appendQueryParameter("fontSize", String.valueOf(SharedConfig.fontSize))
							.appendQueryParameter("startLocation",type==null?"mapActivity":type)
							.appendQueryParameter("language", LocaleController.getCurrentLanguageName());
					// forward the query parameters of the given path to the map page
					if(path!=null) {
						// java.net.URI throws on a malformed path; the catch below logs it and no
						// page is loaded. getQuery returns the decoded query. Example:
						// "?a=1&b&c=x=y" yields a=1, b="" and c="x=y", because split with limit 2
						// keeps later '=' in the value. Names already added above are appended
						// again, not replaced.
						String query = new URI(path).getQuery();
						if(query!=null) {
							String[] parameters = query.split("&");
							for (String parameter : parameters) {
								String[] pair = parameter.split("=", 2);
								uri.appendQueryParameter(pair[0],pair.length > 1 ? pair[1] : "");
							}
						}
					}

					String url = uri.build().toString();
					mapView.loadUrl(url);

                } catch (Exception e) {
                    // Any failure while building the URL or loading it is only logged, so the
                    // fragment stays open on an empty WebView.
                    FileLog.e(e);
                }
            }

        }));

        frameLayout.addView(mapView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        fragmentView = frameLayout;
        return frameLayout;
    }


    @Override
    public boolean onBackPressed(boolean isGesture) {
        // the page reports whether it handled the back press itself
        mapView.evaluateJavascript("onBackPressed();", new ValueCallback<String>() {
            public void onReceiveValue(String result) {
                try {
                    if (result.equals("true"))
                        webViewCanGoBack[0] = true;
                    else {
                        webViewCanGoBack[0] = false;
                        finishFragment();
                    }
                } catch (Exception e) {
                    FileLog.e("MapActivity onBackPressed", e);
                }
            }
        });
        return !webViewCanGoBack[0];
    }


    @JavascriptInterface
    public void showMyLocation() {
        // Bridge methods run on a WebView background thread, so the work is posted to the UI
        // thread before touching views or dialogs.
        AndroidUtilities.runOnUIThread(this::showMyLocationOnUIThread);
    }

    private void showMyLocationOnUIThread() {
        // On Android M and later, a missing coarse-location grant shows an explanation dialog and
        // stops here. No permission request is made on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = getParentActivity();
            if (activity != null) {
                if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionAlert(false);
                    return;
                }
            }
        }
        if (getParentActivity() != null) {
            // Devices without GPS hardware return here, before tracking is started.
            if (!getParentActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                return;
            }
            boolean enabled = false;
            try {
                LocationManager lm = (LocationManager) ApplicationLoader.applicationContext.getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider counts here. isLocationEnabled also accepts the network
                // provider.
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    enabled = true;
                }
                // The GPS-disabled dialog does not stop the method. Tracking is still started
                // below while the dialog is showing.
                if (!enabled && !locationEnableChecked) {
                    locationEnableChecked = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity(), getResourceProvider());
                    builder.setTitle(LocaleController.getString(R.string.GpsDisabledAlertTitle));
                    builder.setMessage(LocaleController.getString(R.string.GpsDisabledAlertText));
                    builder.setPositiveButton(LocaleController.getString(R.string.ConnectingToProxyEnable), (dialog, id) -> {
                        locationEnableChecked = false;
                        if (getParentActivity() == null) {
                            return;
                        }
                        try {
                            getParentActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (Exception ignore) {
                        }
                    });
                    builder.setNegativeButton(LocaleController.getString(R.string.Cancel), (dialog, id) -> locationEnableChecked = false);
                    builder.show();
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        }

        if (mapHelper == null) {

            return;
        }
        // Guards against starting a second tracking session when one is already running.
        if (!mapHelper.isLocationTrackingStarted)
            mapHelper.startLocationTracking();
    }

    @JavascriptInterface
    public void openUrl(String url) {
		// Runs directly on the bridge thread, unlike showMyLocation and closeWindow, which post to
		// the UI thread.
		Browser.openUrl(getParentActivity(), url);
    }

    @JavascriptInterface
    public void closeWindow() {
        AndroidUtilities.runOnUIThread(() -> finishFragment());
    }

    /**
     * Sends the page-supplied text through the system share chooser, with no chooser title. It
     * runs on the bridge thread and needs a non-null parent activity.
     */
    @JavascriptInterface
    public void shareLocationLink(String link) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, link);
        intent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(intent, null);
        getParentActivity().startActivity(shareIntent);
    }

    /**
     * byGps only selects the message text, and the callers here pass false. The settings button
     * opens this app's details screen so the user can grant location access by hand.
     */
    private void showPermissionAlert(boolean byGps) {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity(), getResourceProvider());
        builder.setTitle(LocaleController.getString(R.string.AppName));
        if (byGps) {
            builder.setMessage(LocaleController.getString(R.string.PermissionNoLocationPosition));
        } else {
            builder.setMessage(LocaleController.getString(R.string.PermissionNoLocation));
        }
        builder.setNegativeButton(LocaleController.getString(R.string.PermissionOpenSettings), (dialogInterface, i) -> {
            if (getParentActivity() == null) {
                return;
            }
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + ApplicationLoader.applicationContext.getPackageName());
                intent.setData(uri);
                getParentActivity().startActivity(intent);
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
        builder.setPositiveButton(LocaleController.getString(R.string.OK), null);
        builder.show();
    }

    /**
     * Called when the page finishes loading and after a granted permission result. With
     * permissions granted and a provider enabled, tracking starts. With permissions but no
     * provider, the GPS dialog is shown. Without permissions, a request is made, and
     * onRequestPermissionsResultFragment calls this method again when the first result is granted.
     */
    private void goUserCurrentLocation() {
        if (checkPermissions()) {
            if (isLocationEnabled()) {
                mapHelper.startLocationTracking();
            } else {

                if (!locationEnableChecked) {
                    locationEnableChecked = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity(), getResourceProvider());
                    builder.setTitle(LocaleController.getString(R.string.GpsDisabledAlertTitle));
                    builder.setMessage(LocaleController.getString(R.string.GpsDisabledAlertText));
                    builder.setPositiveButton(LocaleController.getString(R.string.ConnectingToProxyEnable), (dialog, id) -> {
                        locationEnableChecked = false;
                        if (getParentActivity() == null) {
                            return;
                        }
                        try {
                            getParentActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (Exception ignore) {
                        }
                    });
                    builder.setNegativeButton(LocaleController.getString(R.string.Cancel), (dialog, id) -> locationEnableChecked = false);
                    builder.show();
                }
            }
        } else
            requestPermissions();
    }

    private Runnable onLocationEnableResultCallback;

    /**
     * Resolves callback with whether location can be used. When permissions are missing, the
     * continuation is parked in onPermissionsRequestResultCallback. Only one can be parked at a
     * time, so a later call replaces an earlier one.
     */
    private void getLocationPermissionState(Consumer<Boolean> callback) {
        if (checkPermissions()) {
            checkLocationEnable(callback);
        } else {
            onPermissionsRequestResultCallback = () -> { if (checkPermissions()) checkLocationEnable(callback); else callback.accept(false); };
            requestPermissions();
        }
    }

    /**
     * While a GPS dialog is already pending, this returns without calling callback. The answer
     * then depends on that earlier dialog.
     */
    private void checkLocationEnable(Consumer<Boolean> callback) {
        if (isLocationEnabled()) {
            callback.accept(true);
            locationEnableChecked = false;
        } else {
            if (!locationEnableChecked) {
                locationEnableChecked = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity(), getResourceProvider());
                builder.setTitle(LocaleController.getString(R.string.GpsDisabledAlertTitle));
                builder.setMessage(LocaleController.getString(R.string.GpsDisabledAlertText));
                builder.setPositiveButton(LocaleController.getString(R.string.ConnectingToProxyEnable), (dialog, id) -> {
                    if (getParentActivity() == null) {
                        locationEnableChecked = false;
                        return;
                    }
                    try {
                        // re-checked in onResume after returning from the location settings, asking again if still off
                        locationEnableChecked = false;
                        // The continuation runs in onResume after the user returns from location
                        // settings. It re-checks and shows the dialog again if location is still
                        // off.
                        onLocationEnableResultCallback = () -> checkLocationEnable(callback);
                        getParentActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (Exception ignore) {
                    }
                });
                builder.setNegativeButton(LocaleController.getString(R.string.Cancel), (dialog, which) -> {
                    callback.accept(false);
                    locationEnableChecked = false;
                });
                builder.show();
            }
        }
    }

    private boolean checkPermissions() {
        // Both coarse and fine location must be granted. Because getParentActivity() is passed
        // straight in, callers need an attached activity.
        return ContextCompat.checkSelfPermission(getParentActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getParentActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        // Request code 2 is the value that onRequestPermissionsResultFragment matches.
        ActivityCompat.requestPermissions(
                getParentActivity(),
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                },
                2);
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) ApplicationLoader.applicationContext.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider being enabled counts as location
        // enabled.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    private Runnable onPermissionsRequestResultCallback;

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        // The parked continuation runs first and is cleared, so it fires once per result. Then, if
        // the first permission (coarse) was granted, goUserCurrentLocation also runs, so both
        // paths may act on one result.
        if (requestCode == 2) {
            if (onPermissionsRequestResultCallback != null) {
                onPermissionsRequestResultCallback.run();
                onPermissionsRequestResultCallback = null;
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goUserCurrentLocation();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapHelper != null)
            mapHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapHelper != null)
            mapHelper.onResume();
        // Runs the continuation left by the location-settings dialog once, then clears it.
        // Ordinary resumes therefore do nothing extra.
        if (onLocationEnableResultCallback != null) {
            onLocationEnableResultCallback.run();
            onLocationEnableResultCallback = null;
        }


    }

    @Override
    public void onFragmentDestroy() {
        // Nulling both fields makes the null checks in onPause and onResume skip them after
        // destruction.
        if (mapView != null) {
            mapView.destroy();
            mapView = null;
        }
        if (mapHelper != null) {
            mapHelper.stopLocationTracking();
            mapHelper = null;
        }
        super.onFragmentDestroy();
    }

    /**
     * Compares only host and scheme, case-insensitively; port and path are ignored. A mapHostUrl
     * that parses with no host or scheme never matches.
     */
    private static boolean isMapHost(Uri uri, String mapHostUrl) {
        if (uri == null || mapHostUrl == null) {
            return false;
        }
        Uri mapHost = Uri.parse(mapHostUrl);
        String host = mapHost.getHost();
        String scheme = mapHost.getScheme();
        return host != null && host.equalsIgnoreCase(uri.getHost())
                && scheme != null && scheme.equalsIgnoreCase(uri.getScheme());
    }

    private boolean isActiveThemeDark() {
        if (Theme.getActiveTheme().isDark())
            return true;
        // A theme not flagged dark still counts as dark when the perceived brightness of its
        // window background is below 0.721. For example, a brightness of 0.5 gives true.
        float brightness = AndroidUtilities.computePerceivedBrightness(getThemedColor(Theme.key_windowBackgroundWhite));
        return brightness < 0.721f;
    }

    /**
     * Always false, so a swipe gesture never closes this fragment. Closing goes through the close
     * button or onBackPressed.
     */
    @Override
    public boolean isSwipeBackEnabled(MotionEvent event) {
        return false;
    }
}
