/*
 * Checks the report pipeline under Robolectric: ReportManager registering against StandIn, logs
 * kept in ReportDatabase, uploads read back from the stub's reports endpoint, the crash handler
 * the main activity installs, and opening an older report database file. Private static fields of
 * ReportManager are read and reset by reflection, to see when a registration has finished and to
 * force a fresh API client.
 */
package unnamed;

import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivitra.mdispatch.client.StandIn;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = StandIn.setUp();
    }

    /**
     * registering is static, so it is read with a null target; tests poll it until a register call
     * has finished.
     */
    private static boolean registering() throws Exception {
        Field field = ReportManager.class.getDeclaredField("registering");
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    /**
     * Reads what the stub returns for stub/reports, which the first test parses as a JSON array of
     * uploaded reports.
     */
    private static String uploaded() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StandIn.URL + "stub/reports").openConnection();
        return new String(connection.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    public void reportsAreUploadedWithoutSensitiveFieldsAndDeletedOnlyWhenKept() throws Exception {
        // The nanoTime suffix keeps this run's reports apart from any others the stub already
        // holds.
        String marker = "event-" + System.nanoTime();
        // Against the busy/ path the test expects nothing to be kept by the server, so the reports
        // stay in the database.
        ReportManager.register(context, StandIn.URL + "busy/");
        waitFor(() -> { try { return !registering(); } catch (Exception e) { throw new AssertionError(e); } });
        ReportManager.INSTANCE.report("login", new JSONObject().put("body", marker).put("note", marker));
        ReportManager.INSTANCE.report("rqJob", new JSONObject().put("body", marker));
        for (int i = 0; i < 10; i++) ReportDatabase.Companion.getInstance(context).addLog("{\"event\":\"rq\",\"info\":{}}");

        ReportManager.register(context, StandIn.URL + "busy/");
        waitFor(() -> { try { return !registering(); } catch (Exception e) { throw new AssertionError(e); } });
        // Two reports plus the ten rows added directly give 12, so the second register against
        // busy/ deleted none.
        assertEquals(12, ReportDatabase.Companion.getInstance(context).getLog().size());

        Field api = ReportManager.class.getDeclaredField("api");
        api.setAccessible(true);
        // Clearing the cached api makes the next register build a client for the plain StandIn
        // URL, which accepts the upload.
        api.set(null, null);
        ReportManager.register(context, StandIn.URL);
        waitFor(() -> { try { return uploaded().contains(marker); } catch (Exception e) { throw new AssertionError(e); } });
        // Once uploaded, the rows should all be gone, which getLog reports as null.
        waitFor(() -> ReportDatabase.Companion.getInstance(context).getLog() == null);
        JsonObject login = null;
        JsonObject rqJob = null;
        for (JsonElement report : new com.google.gson.Gson().fromJson(uploaded(), com.google.gson.JsonArray.class)) {
            JsonObject info = report.getAsJsonObject().getAsJsonObject("info");
            // The login report is found by its note and the rqJob report by its body; login must
            // have lost body, and rqJob must carry a platform of "android".
            if (info.has("note") && marker.equals(info.get("note").getAsString())) login = info;
            if (info.has("body") && marker.equals(info.get("body").getAsString())) rqJob = info;
        }
        assertFalse(login.has("body"));
        assertEquals("android", rqJob.get("platform").getAsString());
    }

    @Test
    public void theAppsStartInstallsTheCrashHandlerWhichRecordsACrash() {
        Robolectric.buildActivity(QUpMainActivity.class).setup();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashHandler);

        // The handler is called directly on the test thread; the test expects it to return after
        // storing the crash, so the log can be read at once.
        installed.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        HashMap<String, JsonElement> logs = ReportDatabase.Companion.getInstance(context).getLog();
        JsonObject log = logs.values().iterator().next().getAsJsonObject();
        assertEquals("crash", log.get("event").getAsString());
        assertTrue(log.getAsJsonObject("info").get("stacktrace").getAsString().contains("boom"));
    }

    @Test
    public void anOlderReportTableIsRebuiltKeepingItsRows() {
        // A version 1 helper on the same file name creates the report table with one row, id '1',
        // and is closed so ReportDatabase opens the file itself and is expected to keep that row.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "AppReport.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE report(id TEXT, log TEXT, sent INTEGER)");
                db.execSQL("INSERT INTO report VALUES ('1', '{\"event\":\"rq\",\"info\":{}}', 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        old.getWritableDatabase().close();
        old.close();

        HashMap<String, JsonElement> logs = ReportDatabase.Companion.getInstance(context).getLog();
        assertEquals("rq", logs.get("1").getAsJsonObject().get("event").getAsString());
    }
}
