/*
 * Stateless helpers for device and app state: a device identifier, a Play Services check, a
 * Consumer adapter, a country-name-to-ISO lookup, and checks on the top task and running services.
 * getDeviceId builds on getDeviceImei and falls back to the secure ANDROID_ID setting when no IMEI
 * is available.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.util.Locale
import java.util.function.Consumer

object DeviceUtils {
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceImei(context: Context): String? {
        // Without READ_PHONE_STATE granted, null is returned and TelephonyManager is never
        // queried.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED) {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return try {
                // API 26 and up read imei, older levels read deviceId; any Throwable thrown here
                // turns into a null result.
                if (Build.VERSION.SDK_INT >= 26) telephonyManager.imei else telephonyManager.deviceId
            } catch (e: Throwable) {
                null
            }
        }
        return null
    }

    @JvmStatic
    fun checkPlayServices(context: Context): Boolean {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    @JvmStatic
    fun <T> fromConsumer(callable: Consumer<T>) = { t: T ->
        try {
            callable.accept(t)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        Unit
    }

    @JvmStatic
    fun getCountryCode(country: String?): String? {
        try {
            // The map is rebuilt on each call, keyed by English display name, so "Germany" maps to
            // "DE"; the lookup is exact and case-sensitive, so an unknown or null name gives null,
            // and "US" comes back only when building the map throws.
            val locales = HashMap<String?, String>()
            for (isoCountry in Locale.getISOCountries()) {
                val locale = Locale("", isoCountry)
                locales.put(locale.getDisplayCountry(Locale.US), isoCountry)
            }
            return locales[country]
        } catch (ex: Exception) {
            ex.printStackTrace()
            return "US"
        }
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String {
        val imei: String? = getDeviceImei(context)
        // An empty IMEI is treated like a missing one.
        if (imei == null || imei.length == 0) {
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } else {
            return imei
        }
    }

    @JvmStatic
    fun isAppVisible(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return try {
            // Asking for one task yields at most the top task; an exception while reading it gives
            // false.
            val tasks = am.getRunningTasks(1)
            if (tasks.isNotEmpty()) {
                val topActivity = tasks[0].topActivity
                topActivity?.packageName == context.packageName
            } else false
        } catch (ex: Exception) {
            false
        }
    }

    @JvmStatic
    fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            // Both class name and package must match, so a same-named service from another app is
            // not counted.
            if (serviceClass.name == service.service.className && context.packageName == service.service.packageName) {
                return true
            }
        }
        return false
    }
}
