/*
 * Adapts a callback that needs a Location into one accepting null, calling it only when a location
 * is present.
 */
package compose.explore

import android.location.Location

internal class UserLocationCallback(
    private val callback: (android.location.Location) -> Unit
) : Function1<android.location.Location?, Unit> {

    override fun invoke(location: android.location.Location?) {
        location?.let(callback)
    }
}
