/*
 * Picks the most recent cached fix across all enabled providers and hands it to the page as one
 * script call.
 */
package org.solbevan.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

/**
 * Shows the user on the map page: the newest location the system last knew, sent to the page's
 * {@code showUserLocation(latitude, longitude)}. Its callers ask for the location permission
 * first and call it on the UI thread. It reads the location once, so there is nothing to keep
 * tracking, pause or resume.
 */
public class MapHelper {

    private final Context context;
    private final WebView webView;
    public boolean isLocationTrackingStarted;

    public MapHelper(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void startLocationTracking() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the greatest time: a fix at time 2000 beats one at 1500, and on a
            // tie the earlier provider's fix stays.
            if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
        }
        // With no cached fix anywhere, the page is not called and keeps whatever it showed before.
        if (last != null) {
            // The doubles are concatenated in Java's default form, e.g. showUserLocation(1.5,
            // 2.25), and the script's result is ignored.
            webView.evaluateJavascript("showUserLocation(" + last.getLatitude() + ", " + last.getLongitude() + ")", null);
        }
    }

    public void stopLocationTracking() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
