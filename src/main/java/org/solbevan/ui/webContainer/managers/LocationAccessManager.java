package org.solbevan.ui.webContainer.managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.function.Consumer;

import org.solbevan.messenger.LocaleController;
import org.solbevan.messenger.R;
import org.solbevan.ui.ActionBar.AlertDialog;

/**
 * Manages the entire process of checking and requesting both system location permissions
 * and high-level location services enablement for a web view.
 * <p>
 * It abstracts the complex logic required to ensure that location features are
 * available to the web content. The process involves two main steps:
 * 1. Permission: Request the ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION permissions from the user.
 * 2. Services Enablement: Check if the system's GPS/Location toggle is enabled.
 */
public class LocationAccessManager {

  // A request code for the permission request.
  // The OS uses this code to identify the dialog in onRequestPermissionsResult.
  private static final int PERMISSION_REQUEST_CODE = 2;

  private final Activity activity;
  /**
   * Only one pending permission action is kept. Calling requestAccess again before the result
   * arrives replaces it, and the earlier Consumer is never called.
   */
  private Runnable permissionGrantedCallback; // Stores the action to run after a permission result.
  /**
   * Set only when the user taps enable in the prompt, and consumed on the next resume.
   */
  private Runnable locationEnabledCallback;   // Stores the action to run after the system setting is enabled.

  /**
   * Creates a new instance of the LocationAccessManager.
   * @param activity The current Activity, required for Context, Intent, and Permissions API.
   */
  public LocationAccessManager(Activity activity) {
    this.activity = activity;
  }

  // --------------------------------------------------------------------------------------------
  //  PUBLIC API (Methods called by the Fragment's Lifecycle)
  // --------------------------------------------------------------------------------------------

  /**
   * Initiates the complete check-and-request flow for location access.
   * The onCompleteCallback receives true once the permission is granted and the location
   * service is confirmed to be enabled, and false if the user refuses the permission or cancels
   * the enablement prompt.
   * @param onCompleteCallback The Consumer to receive the result.
   */
  public void requestAccess(Consumer<Boolean> onCompleteCallback) {
    if (hasLocationPermissions()) {
      // Permission already exists, proceed directly to service check.
      verifyLocationEnabled(onCompleteCallback);
    } else {
      // Permission is missing.
      // 1. Save the action to be run *after* the permission result is received: a refusal reports false.
      permissionGrantedCallback = () -> {
        if (hasLocationPermissions()) verifyLocationEnabled(onCompleteCallback);
        else onCompleteCallback.accept(false);
      };
      // 2. Initiate the permission request.
      requestLocationPermissions();
    }
  }

  /**
   * Delegates the system's permission result to this manager. This method must be called
   * from the Fragment/Activity's onRequestPermissionsResult lifecycle method.
   * @param requestCode The request code passed to ActivityCompat.requestPermissions().
   * @param grantResults The grant results from the system.
   */
  public void handlePermissionResult(int requestCode, int[] grantResults) {
    // Results with another request code are ignored, as are results arriving when this manager has
    // nothing pending. grantResults is never read; both permissions are queried again instead.
    if (requestCode == PERMISSION_REQUEST_CODE && permissionGrantedCallback != null) {
      // The stored callback queries both permissions again, and reports false if either was refused.
      permissionGrantedCallback.run();
      permissionGrantedCallback = null; // Reset after execution.
    }
  }

  /**
   * Delegates the onResume Activity lifecycle event to this manager.
   * This method must be called from the Fragment/Activity's onResume method.
   * It executes the saved action if the user returned from the system settings screen.
   */
  public void handleActivityResume() {
    // Runs on the first resume after the settings screen was opened. If location is still off,
    // verifyLocationEnabled shows the prompt again rather than reporting false.
    if (locationEnabledCallback != null) {
      locationEnabledCallback.run();
      locationEnabledCallback = null; // Reset after execution.
    }
  }

  // --------------------------------------------------------------------------------------------
  //  PRIVATE INTERNAL LOGIC
  // --------------------------------------------------------------------------------------------

  private boolean hasLocationPermissions() {
    // Both coarse and fine are required. If the user grants only approximate location, this counts
    // as no permission, and the request reports false.
    return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
      ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  private void requestLocationPermissions() {
    ActivityCompat.requestPermissions(
      activity,
      new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
      PERMISSION_REQUEST_CODE
    );
  }

  private void verifyLocationEnabled(Consumer<Boolean> onCompleteCallback) {
    if (isLocationServiceEnabled()) {
      // Location service is enabled.
      onCompleteCallback.accept(true);
    } else {
      // System services are disabled, prompt the user to change settings.
      promptEnableLocation(onCompleteCallback);
    }
  }

  private boolean isLocationServiceEnabled() {
    LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    // Either provider is enough. For example, GPS off with network location on counts as enabled.
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
      || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }

  private void promptEnableLocation(Consumer<Boolean> onCompleteCallback) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(LocaleController.getString("GpsDisabledAlertTitle", R.string.GpsDisabledAlertTitle));
    builder.setMessage(LocaleController.getString("GpsDisabledAlertText", R.string.GpsDisabledAlertText));

    // Tapping enable reports no result yet. The outcome is delivered from handleActivityResume
    // once the user comes back from settings.
    builder.setPositiveButton(LocaleController.getString("ConnectingToProxyEnable", R.string.ConnectingToProxyEnable), (d, w) -> {
      // 1. Save the action to be run *after* the user returns from system settings.
      locationEnabledCallback = () -> verifyLocationEnabled(onCompleteCallback);
      // 2. Open the system location settings screen.
      activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    });

    // Besides a refused permission, this is the only path that reports false to the caller.
    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), (d, w) -> {
      // User cancelled the enablement prompt, fail the overall operation.
      onCompleteCallback.accept(false);
    });

    // Display the modal dialog.
    builder.show();
  }
}
