/*
 * Tests MapActivity, the screen whose WebView loads the map host, through the paths that open it.
 * These are an ET_openMap event from the trends tab's page, Browser.performAdAction with the ad
 * the server returns for the map location, and direct presentation with a path argument. Once
 * mapPage has waited for the first load, tests call MapActivity's own methods, registered on the
 * WebView as "Android", and check the started intents, the evaluated script and the top fragment.
 * Location cases set permissions, the GPS feature and a last known fix through Robolectric
 * shadows, and answer permission requests by feeding the activity a result.
 */
package org.solbevan.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.solbevan.LaunchedApp;
import org.solbevan.helper.WebViewProto;
import org.solbevan.messenger.R;
import org.solbevan.messenger.browser.Browser;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.MainTabsActivity;
import org.solbevan.ui.webContainer.WebViewContainerFragment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest extends LaunchedApp {

    /**
     * permissionResult expects the request to name exactly these two permissions, in this order.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private MainTabsActivity tabs() {
        // MainTabsActivity is taken to be the bottom of the fragment stack after launch.
        return (MainTabsActivity) activity.getActionBarLayout().fragmentsStack.get(0);
    }

    /** The seed's map ad (id 304, empty link), as the ad service gives it. */
    private TLRPC.Ads_Ad seedMapAd() {
        // Asks the server's data directly, as the signed-in user, for the map ads pack and takes
        // its first ad.
        TLRPC.TL_ads_getAdsPack req = new TLRPC.TL_ads_getAdsPack();
        req.location = new TLRPC.TL_ads_inputAdsLocationMap();
        TLRPC.Ads_Ad ad = ((TLRPC.TL_ads_AdPack) server.data.handle(server.data.selfId, req)).ads.get(0);
        // The tests below rely on the ad with id 304 being first.
        assertEquals(304, ad.id);
        return ad;
    }

    /** The map screen on top, once its page is loaded. */
    private WebView mapPage() {
        assertTrue(topFragment() instanceof MapActivity);
        // The WebView is the first child of the fragment view.
        WebView webView = (WebView) ((ViewGroup) topFragment().getFragmentView()).getChildAt(0);
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return webView;
    }

    private void locationOn() {
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        // Marks the device as having GPS and sets a last known fix of 35.7, 51.4, so a location is
        // at hand without waiting for updates.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        ShadowLocationManager locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.7);
        location.setLongitude(51.4);
        location.setTime(1000);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void trendsPageOpensTheSeedMapAdAtTheMapHost() {
        // The tab at index 2 is cast to WebViewContainerFragment, whose WebView then receives
        // ET_openMap.
        tabs().selectTab(2);
        WebView trends = ((WebViewContainerFragment) tabs().getCurrentTab()).getWebview();
        // Once the tab's page has loaded, ET_openMap is posted with the link of the ad's map
        // action.
        waitUntil(() -> shadowOf(trends).getLastLoadedUrl() != null);
        ((WebViewProto) shadowOf(trends).getJavascriptInterface("Android")).postMessage("ET_openMap", ((TLRPC.TL_ads_MapAction) seedMapAd().action).link);
        ShadowLooper.idleMainLooper();

        Uri uri = Uri.parse(shadowOf(mapPage()).getLastLoadedUrl());
        // Without its query the URL is the map host's discover path, so the ad's link selects the
        // path.
        assertEquals("http://127.0.0.1:25481/discover", uri.buildUpon().clearQuery().toString());
        TLRPC.TL_GetAuthHash req = new TLRPC.TL_GetAuthHash();
        req.location = new TLRPC.TL_inputAuthHashLocation();
        // The token is the hash for TL_inputAuthHashLocation, which differs from the trend hash.
        assertEquals(((TLRPC.TL_UserPayHash) server.data.handle(server.data.selfId, req)).hash, uri.getQueryParameter("token"));
        assertEquals("false", uri.getQueryParameter("isDark"));
        assertEquals("16", uri.getQueryParameter("fontSize"));
        assertEquals("mapActivity", uri.getQueryParameter("startLocation"));
        assertTrue(uri.getQueryParameter("language").length() > 0);
    }

    @Test
    public void adActionOpensTheMapOnlyForAMapAd() {
        // A simple ad leaves the tab screen on top; only an ad with a map action pushes
        // MapActivity.
        Browser.performAdAction(activity, new TLRPC.TL_ads_simpleAd(), tabs());
        assertTrue(topFragment() instanceof MainTabsActivity);
        Browser.performAdAction(activity, seedMapAd(), tabs());
        assertTrue(shadowOf(mapPage()).getLastLoadedUrl().startsWith("http://127.0.0.1:25481/discover?token="));
    }

    @Test
    public void pathPairsReachThePageEvenWithoutEquals() {
        Bundle args = new Bundle();
        // The pairs split on &. category=cafe is plain, open has no '=' and gets an empty value,
        // and q=a=b splits at the first '=', so q is a=b.
        args.putString("path", "/discover?category=cafe&open&q=a=b");
        activity.presentFragment(new MapActivity(args));
        Uri uri = Uri.parse(shadowOf(mapPage()).getLastLoadedUrl());
        assertEquals("cafe", uri.getQueryParameter("category"));
        assertEquals("", uri.getQueryParameter("open"));
        assertEquals("a=b", uri.getQueryParameter("q"));
    }

    @Test
    public void pageOpensLinksSharesAndCloses() {
        Browser.performAdAction(activity, seedMapAd(), tabs());
        MapActivity page = (MapActivity) shadowOf(mapPage()).getJavascriptInterface("Android");
        // Called on the test thread; openUrl starts an ACTION_VIEW intent for the URL.
        page.openUrl("https://maps.example.org/place/7");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://maps.example.org/place/7", view.getDataString());
        // The link is wrapped in a chooser, and the inner intent carries it as EXTRA_TEXT.
        page.shareLocationLink("https://maps.example.org/place/7");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://maps.example.org/place/7", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The screen closes through posted work, hence the idle before checking the top fragment.
        page.closeWindow();
        ShadowLooper.idleMainLooper();
        assertTrue(topFragment() instanceof MainTabsActivity);
    }

    /** The page calls from its JavaScript thread; the answer comes on the UI thread. */
    private static void showMyLocation(MapActivity page) throws InterruptedException {
        Thread js = new Thread(page::showMyLocation);
        js.start();
        // The join comes before the idle so the work the call posts is already queued.
        js.join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void myLocationExplainsADeniedPermissionOrGoesToThePage() throws Exception {
        Browser.performAdAction(activity, seedMapAd(), tabs());
        WebView webView = mapPage();
        MapActivity page = (MapActivity) shadowOf(webView).getJavascriptInterface("Android");
        // Without permission, the answer is an alert showing PermissionNoLocation.
        showMyLocation(page);
        assertEquals(activity.getString(R.string.PermissionNoLocation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        locationOn();
        showMyLocation(page);
        // With the fix from locationOn, the page gets showUserLocation called with its latitude
        // and longitude.
        assertEquals("showUserLocation(35.7, 51.4)", shadowOf(webView).getLastEvaluatedJavascript());
    }

    /** The system's answer to the permission request, as it comes back to the activity. */
    private void permissionResult(int result) {
        // The permission request appears as an activity started for result, and its names must be
        // exactly LOCATION.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(List.of(LOCATION), List.of(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // The same result code is given for both permissions.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, LOCATION)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result}));
    }

    @Test
    public void geolocationPromptIsAnsweredWhenThePermissionResultComes() throws Exception {
        Browser.performAdAction(activity, seedMapAd(), tabs());
        WebView webView = mapPage();
        List<Boolean> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);

        // The prompt is held: no answer is given until the permission result arrives.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:25481", callback);
        assertEquals(List.of(), answers);
        permissionResult(PackageManager.PERMISSION_DENIED);
        // A denied result answers the held prompt with false.
        assertEquals(List.of(false), answers);

        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:25481", callback);
        // Location is set up before the grant, so the grant leads to true.
        locationOn();
        permissionResult(PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of(false, true), answers);

        // With location off, a cancelled alert does not keep a later prompt from asking again.
        ShadowLocationManager locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // Both providers are off, so asking for location shows the GPS-disabled alert.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        showMyLocation((MapActivity) shadowOf(webView).getJavascriptInterface("Android"));
        cancelGpsAlert();
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:25481", callback);
        // The prompt shows the alert again, and cancelling it answers the prompt with false.
        cancelGpsAlert();
        assertEquals(List.of(false, true, false), answers);
    }

    private void cancelGpsAlert() {
        // The latest alert must be the GPS-disabled one; the negative button takes the cancel
        // path, and dismiss closes the alert whatever the click did.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.GpsDisabledAlertTitle), shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        alert.dismiss();
    }
}
