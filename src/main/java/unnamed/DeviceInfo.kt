/*
 * Fills the static fields in one pass from the package manager, Build, ConnectivityManager and
 * LocationManager. Until loadFromContext runs, every field keeps its initial null, false or 0.
 * After that each holds a snapshot that doesn't change when the network or GPS state does. Java
 * code reads the fields directly through @JvmField.
 */
package unnamed

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.mivitra.mapprovider.utils.LocationUtils

/** The device and app facts each report carries, read by loadFromContext. */
object DeviceInfo {
    @JvmField var APP_VERSION: String? = null
    @JvmField var APP_VERSION_NAME: String? = null
    @JvmField var APP_PACKAGE: String? = null
    @JvmField var ANDROID_BUILD: String? = null
    @JvmField var ANDROID_VERSION: String? = null
    @JvmField var NETWORK_STATE: String? = null
    @JvmField var NETWORK_SIGNAL: String? = null
    @JvmField var GPS_SIGNAL: Boolean = false
    @JvmField var LOCATION_MODE: Int = 0
    @JvmField var IME: String? = null

    @JvmStatic
    fun loadFromContext(context: Context) {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        APP_PACKAGE = context.packageName
        // getLongVersionCode combines versionCode with versionCodeMajor on newer platforms, and
        // the number is stored as text.
        APP_VERSION = PackageInfoCompat.getLongVersionCode(info).toString()
        APP_VERSION_NAME = info.versionName
        ANDROID_BUILD = Build.DISPLAY
        ANDROID_VERSION = Build.VERSION.RELEASE
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        val network = connectivity.activeNetworkInfo
        // With no active network, or one that isn't connected, both network fields become "none".
        // Otherwise the state is the type name, such as "WIFI", and the signal is just
        // "connected", not a strength.
        NETWORK_STATE = if (network?.isConnected == true) network.typeName else "none"
        NETWORK_SIGNAL = if (network?.isConnected == true) "connected" else "none"
        val locations = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // This only tells whether the GPS provider is switched on, not whether it has a fix.
        GPS_SIGNAL = locations.isProviderEnabled(LocationManager.GPS_PROVIDER)
        LOCATION_MODE = LocationUtils.getLocationMode(context)
        IME = DeviceUtils.getDeviceId(context)
    }
}
