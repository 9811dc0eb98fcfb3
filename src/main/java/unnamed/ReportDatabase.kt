package unnamed

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.SecureRandom
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteOpenHelper

/**
 * Encrypted store of pending report logs. Each row holds an id, the insert time in milliseconds as
 * text (one more than the last id when that is not later), and the log as JSON text.
 */
class ReportDatabase(context: Context) :
    SQLiteOpenHelper(context, "AppReport.db", null, 462900) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: ReportDatabase? = null

        @Synchronized
        fun getInstance(context: Context): ReportDatabase {
            // init assigns instance, so every later call returns the first object and ignores the
            // new context.
            return instance ?: ReportDatabase(context)
        }
    }

    private val columns = "id TEXT,log TEXT"

    // The last id given, so that logs added in the same millisecond still get ids of their own.
    private var lastId = 0L

    // A random key per install, kept in the app's private preferences.
    private val key: String

    init {
        // Removes the files reportEncrypt.db and report.db if present, leaving AppReport.db as the
        // only report store.
        if (context.getDatabasePath("reportEncrypt.db").exists()) {
            context.deleteDatabase("reportEncrypt.db")
        }
        if (context.getDatabasePath("report.db").exists()) {
            context.deleteDatabase("report.db")
        }
        instance = this
        val preferences = context.getSharedPreferences("AppReport", Context.MODE_PRIVATE)
        key = preferences.getString("key", null) ?: run {
            val newKey = Base64.encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) }, Base64.NO_WRAP)
            // A store made before there was a key is opened with the former fixed one and re-keyed.
            if (context.getDatabasePath("AppReport.db").exists())
                getWritableDatabase("YOUR_DATABASE_PASSWORD").changePassword(newKey)
            preferences.edit().putString("key", newKey).commit()
            newKey
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE report($columns)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Upgrade and downgrade both rebuild the table with the current columns, whatever the old
        // version was.
        TableUpgrader.upgradeTable(db, "report", columns)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        TableUpgrader.upgradeTable(db, "report", columns)
    }

    fun stripSensitiveInfo(obj: JsonObject): JsonElement {
        val essentialLogs = arrayOf(
            "SocketEvent", "register", "accept", "acceptPre", "arrive", "pickup", "drop",
            "complete", "completeResult", "rq", "rqJob", "rqJobPre", "assignedJob",
            "received", "deny"
        )
        // At LogConfig.LEVEL 4, events not in the list lose info.body and info.response. Listed
        // events keep them.
        if (LogConfig.LEVEL == 4 && !essentialLogs.contains(obj.get("event").asString)) {
            val sensitiveKeys = arrayOf("body", "response")
            val info = obj.get("info").asJsonObject
            for (key in sensitiveKeys) {
                info.remove(key)
            }
        }
        return obj
    }

    @Synchronized
    fun addLog(log: String) {
        val db = database()
        lastId = maxOf(System.currentTimeMillis(), lastId + 1)
        val row = ContentValues().apply {
            put("id", lastId.toString())
            put("log", log)
        }
        db.insert("report", null, row)
    }

    fun database(): SQLiteDatabase = this.getWritableDatabase(key)

    fun deleteRow(elements: HashMap<String, JsonElement>) {
        val db = database()
        val ids = elements.keys.toTypedArray()
        // Uses one placeholder per id, so 3 ids give "id in (?,?,?)".
        db.delete("report", String.format("id in (%s)", TextUtils.join(",", Collections.nCopies(ids.size, "?"))), ids)
        // getLog skips rows with an empty or null log, so they are removed here or they would stay
        // forever.
        db.execSQL("DELETE FROM report WHERE log = '' OR log IS NULL")
    }

    fun getLog(): HashMap<String, JsonElement>? {
        val db = database()
        // Reads at most 20 rows per call. The LinkedHashMap keeps them in cursor order.
        val cursor = db.rawQuery("SELECT * FROM report LIMIT 0, 20", null)
        if (cursor.moveToFirst()) {
            val result = LinkedHashMap<String, JsonElement>()
            while (!cursor.isAfterLast) {
                val id = cursor.getString(0)
                val log = cursor.getString(1)
                if (!log.isNullOrEmpty()) {
                    val obj = JsonParser.parseString(log).asJsonObject
                    stripSensitiveInfo(obj)
                    result[id] = obj
                }
                cursor.moveToNext()
            }
            cursor.close()
            return result
        }
        cursor.close()
        // Returns null only for an empty table. An empty map means every row read had a blank log.
        return null
    }
}
