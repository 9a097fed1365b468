package org.solbevan.ui.webContainer.config;

import android.webkit.WebViewClient;

import java.util.function.Consumer;

/**
 * Implementers must supply only getNavigationIcon, fetchScreenAuthHash and buildScreenUrl; the
 * other hooks default to no title, the default client, no location request, no orientation lock
 * and no volume key handling.
 */
public interface WebScreenConfig {

    // screen title, empty by default
    default String getScreenTitle() {
        return "";
    }

    // navigation icon resource id
    int getNavigationIcon();

    // optional: custom WebViewClient (null = use default)
    default WebViewClient customWebViewClient() {
        return null;
    }

    // fetch the screen auth hash and pass the result to the callback
    void fetchScreenAuthHash(Consumer onComplete);

    // build the screen url from the auth hash and the given parameters
    String buildScreenUrl(String authHash, int actionBarHeight, int buttonNavigationHeight, int systemStatusBarHeight, int systemNavigationBarHeight);

    // optional: request location permission before loading
    default boolean needsLocationPermission() {
        return false;
    }

    // optional: lock screen orientation, return -1 for no lock
    default int customScreenOrientation() {
        return -1;
    }

    // optional: handle volume keys in screen
    default boolean needsVolumeKeyHandling() {
        return false;
    }
}
