/*
 * Wraps the system LocationManager for one activity: tryTrackLocation registers a single listener
 * with every enabled provider, and stopLocationTracking unregisters it from all of them.
 */
package org.solbevan.helper

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Follows the user's location: each fix of the enabled providers goes to the delegate until tracking stops. */
class LocationHelper(private val activity: Activity) {

    private val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var onLocation: ((Location) -> Unit)? = null
    /**
     * The listener reads onLocation at each fix, so a delegate set after tracking starts still
     * gets later fixes; with none set, fixes are dropped.
     */
    private val listener = LocationListener { location -> onLocation?.invoke(location) }

    fun setDelegate(delegate: (Location) -> Unit) {
        onLocation = delegate
    }

    /** Starts tracking; without the location permission it asks for it instead. */
    @SuppressLint("MissingPermission")
    fun tryTrackLocation() {
        // Only the fine permission is checked; both are requested with request code 2, and
        // tracking starts only on a later call made after the grant.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), 2)
            return
        }
        for (provider in locationManager.getProviders(true)) {
            // Updates come at most every 1000 ms with no minimum distance, delivered on the main
            // looper.
            locationManager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper())
        }
    }

    fun stopLocationTracking() {
        // One shared listener means this single call stops every provider it was registered with.
        locationManager.removeUpdates(listener)
    }
}
