package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat

/**
 * The device's location as the map needs it: the freshest last known fix of the enabled
 * providers, and whether the map's region is mainland China (set by QUpMap).
 */
class LocationHelper private constructor(private val context: Context) {

    @get:JvmName("isInChina")
    var inChina: Boolean = false

    /** Null without a location permission or a fix. */
    fun getLastKnowLocation(): Location? {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    companion object {
        private var instance: LocationHelper? = null

        /** The helper of this application; a new application gets a new one. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): LocationHelper {
            val application = context.applicationContext
            val current = instance
            if (current != null && current.context === application) return current
            return LocationHelper(application).also { instance = it }
        }
    }
}
