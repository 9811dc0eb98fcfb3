package com.mivitra.mdispatch.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivitra.mdispatch.client.feature.signin.FleetCodeActivity;
import com.mivitra.mdispatch.client.feature.signin.SignInActivity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;
import unnamed.DialogUtils;
import unnamed.DispatchInfo;
import unnamed.MapApiFactory;
import unnamed.MapProvider;
import unnamed.PassengerDbHelper;
import unnamed.PassengerInfo;
import unnamed.PhoneFormat;
import unnamed.ReportDatabase;
import unnamed.ReportManager;
import unnamed.SocketClient;

/** Test helpers: the stand-in server that .ci/run starts (port STUB_PORT, default 8580). */
public final class StandIn {

    public static final String URL = "http://127.0.0.1:" + System.getenv().getOrDefault("STUB_PORT", "8580") + "/";

    private StandIn() {
    }

    /**
     * Points the app and its map web service at the stand-in, gives the database helper to this test's app, and forgets
     * the dialog of an earlier test and the click debouncing an earlier test's main looper would have ended.
     */
    public static Context setUp() throws ReflectiveOperationException {
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        Field dialog = DialogUtils.class.getDeclaredField("current");
        dialog.setAccessible(true);
        dialog.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        // a device always has an ANDROID_ID; Robolectric's starts empty
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // granted on an earlier run of the app
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // at once, before an earlier test's leftover timer asks for the helper
        new PassengerDbHelper(context);
        // closes an earlier test's socket, whose pushes would reach this test's screens
        SocketClient.getInstance(context);
        for (String field : new String[]{"database", "api"}) {
            Field report = ReportManager.class.getDeclaredField(field);
            report.setAccessible(true);
            report.set(null, null);
        }
        Field reportDb = ReportDatabase.class.getDeclaredField("instance");
        reportDb.setAccessible(true);
        reportDb.set(null, null);
        PassengerDbHelper.preferences = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        AppSettings.getInstance(context).setUrls(URL, URL);
        System.setProperty(MapApiFactory.GOOGLE_HOST_PROPERTY, URL.substring(0, URL.length() - 1));
        MapProvider.fallbackActive = false;
        return context;
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The text of the message dialog showing, or null. */
    public static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null || !dialog.isShowing() || message.length() == 0 ? null : message.getText().toString();
    }

    /** Runs an action and waits for the message dialog it shows. */
    public static String messageAfter(Runnable action) {
        return messageAfter(action, false);
    }

    /** Runs an action and waits for the message dialog or, when orToast, the toast it shows. */
    public static String messageAfter(Runnable action, boolean orToast) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogUtils.closeMessage();
        ShadowToast.reset();
        action.run();
        waitFor(() -> latestMessage() != null || (orToast && ShadowToast.getLatestToast() != null));
        return latestMessage() != null ? latestMessage() : ShadowToast.getTextOfLatestToast();
    }

    /** The last SMS the stand-in "sent" to a phone. */
    public static JsonObject sms(String phone) throws Exception {
        return get(URL + "stub/sms?phone=" + URLEncoder.encode(phone, "UTF-8"));
    }

    /** A map token the stand-in issues for a passenger. */
    public static String mapToken(String fleetId, String userId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + "api/passenger/mapToken").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(("{\"fleetId\":\"" + fleetId + "\",\"userId\":\"" + userId + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class).get("tokenMap").getAsString();
        }
    }

    /** Posts a JSON body to a stand-in path; the reply's HTTP code. */
    public static int post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return connection.getResponseCode();
    }

    /** How many times the stand-in at a base URL has received a socket action. */
    public static int received(String baseUrl, String action) {
        try {
            JsonObject counts = get(baseUrl + "stub/actions");
            return counts.has(action) ? counts.get(action).getAsInt() : 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static JsonObject get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    /**
     * Starts a stand-in server of the test's own, with fresh state, on a port, and waits until it
     * listens. The caller stops it (Process.destroy).
     */
    public static Process startOwnServer(int port) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/server.js").inheritIO();
        builder.environment().put("PORT", String.valueOf(port));
        Process server = builder.start();
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return server;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        server.destroy();
        throw new AssertionError("stand-in server did not start");
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Goes through the fleet-code and sign-in screens as a user would; without a password the SMS
     * code is read from the stand-in.
     */
    public static void signIn(String fleet, String phone, String password) throws Exception {
        FleetCodeActivity fleetCode = Robolectric.buildActivity(FleetCodeActivity.class).setup().get();
        fleetCode.edtFleetCode.setText(fleet);
        fleetCode.onContinueClick();
        waitFor(fleetCode::isFinishing);

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.mPhoneEdit.setText(phone);
        signIn.cbTerm.setChecked(true);
        if (password != null) {
            signIn.edtPassword.setText(password);
            signIn.onClickSend();
        } else {
            signIn.onClickSend();
            waitFor(() -> signIn.mCodeVerify.getVisibility() == View.VISIBLE);
            String full = signIn.country.getCountryCodeStr() + phone.replaceAll("[^0-9]", "");
            signIn.mCodeVerify.setText(sms(full).get("code").getAsString());
        }
        waitFor(() -> signIn.isFinishing() || latestMessage() != null);
        if (!signIn.isFinishing()) {
            throw new AssertionError("sign-in refused: " + latestMessage());
        }
    }

    /** Stores a signed-in passenger of a fleet, as a sign-in does, with the given dispatch info. */
    public static void signedIn(Context context, String fleetId, String userId, String dispatchInfoJson) {
        PassengerInfo passenger = new PassengerInfo();
        passenger.setUserId(userId);
        passenger.setFleetId(fleetId);
        passenger.setFirstName("Test");
        passenger.setPhoneFormat(new PhoneFormat("US", "2025550143", "+12025550143"));
        passenger.setDispatcherInfo(new Gson().fromJson(dispatchInfoJson, DispatchInfo.class));
        PassengerDbHelper.getInstance(context).addPassengerInfo(passenger);
        AppSettings.getInstance(context).addFleetCode(fleetId);
    }
}
