/*
 * Collects app events as JSON logs in the encrypted report store and uploads them in batches.
 * register must run first: it creates the store, the start time and the API client once each,
 * installs the crash handler, and starts one background upload unless one is already running.
 * report builds an event with device details and adds it to the store; before register is called,
 * it writes nothing. Uploaded rows are deleted only after the server answers with code 200, so a
 * failed batch is sent again on a later register.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonArray
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

object ReportManager {

    private var registering = false
    private var job: Job? = null
    private var api: ApiClient.ReportService? = null
    @SuppressLint("StaticFieldLeak")
    private var database: ReportDatabase? = null
    private var initTime: Long = 0

    @JvmStatic
    fun register(context: Context, urlString: String) {
        if (database == null)
            database = ReportDatabase.getInstance(context)
        if (initTime == 0L)
            initTime = System.currentTimeMillis()
        if (api == null)
            api = ApiClient.createApi(urlString, ApiClient.ReportService::class.java)

        DeviceInfo.loadFromContext(context)
        installExceptionHandler()

        // A new upload starts only when no job is active and the registering flag is clear.
        if (job?.isActive != true && !registering) {
            registering = true
            job = CoroutineScope(Dispatchers.IO).launch {
                try {
                    submitStackTraces()
                } catch (e: Throwable) {
                    // ignored; unsent logs stay in the database
                }
                // This line runs after both success and a caught failure, so the next register can
                // start another upload.
                registering = false
            }
        }
    }

    fun installExceptionHandler() {
        if (!TextUtils.isEmpty(DeviceInfo.APP_VERSION) && !TextUtils.isEmpty(DeviceInfo.APP_PACKAGE)) {
            val currentHandler = Thread.getDefaultUncaughtExceptionHandler()
            // Wrapping is skipped when a CrashHandler is already the default, so repeated calls
            // don't nest handlers; the previous handler is passed to the new one.
            if (currentHandler !is CrashHandler) {
                Thread.setDefaultUncaughtExceptionHandler(CrashHandler(currentHandler))
            }
        }
    }

    @SuppressLint("CheckResult")
    suspend fun submitStackTraces() {
        // getLog returns null on an empty table, and otherwise at most 20 rows keyed by id.
        val elements = database?.getLog()
        if (elements.isNullOrEmpty())
            return
        val array = JsonArray()
        for (obj in elements.values)
            array.add(obj)
        val commit = api?.callReport(array)

        if (commit?.code == 200) {
            database?.deleteRow(elements)
        }
    }

    fun report(event: String, data: Any?) {
        val dtFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)

        val jsonObject = JSONObject()
        var info = JSONObject()
        var stackTrace: String? = null
        // A JSONObject is copied through its text, so the caller's object is not changed; any
        // other type, including null, leaves info with only the device fields.
        when(data) {
            is Throwable -> stackTrace = Log.getStackTraceString(data)
            is JSONObject -> info = JSONObject(data.toString())
            is String -> stackTrace = data
        }
        if (!TextUtils.isEmpty(stackTrace))
            info.put("stacktrace", stackTrace)
        info.put("platform", "android")
        info.put("osBuild", DeviceInfo.ANDROID_BUILD)
        info.put("osVersion", DeviceInfo.ANDROID_VERSION)
        info.put("networkSignal", DeviceInfo.NETWORK_SIGNAL)
        info.put("gpsSignal", DeviceInfo.GPS_SIGNAL)
        info.put("locationMode", DeviceInfo.LOCATION_MODE)
        info.put("networkState", DeviceInfo.NETWORK_STATE)
        info.put("initTime", dtFormat.format(Date(initTime)))

        jsonObject.put("event", event)
        jsonObject.put("version", DeviceInfo.APP_VERSION_NAME)
        jsonObject.put("from", DeviceInfo.APP_PACKAGE)
        jsonObject.put("ime", DeviceInfo.IME)
        jsonObject.put("time", dtFormat.format(Date()))
        jsonObject.put("info", info)

        database?.addLog(jsonObject.toString())
    }
}
