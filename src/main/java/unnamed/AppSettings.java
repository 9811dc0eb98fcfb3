package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.gojo.dispatcher.R;

/**
 * The app's settings (SharedPreferences "AppSettings"): the server and image base URLs (their
 * defaults are the string resources server_url and image_url), the fleet code with the fleet's flags,
 * and the signed-in passenger's tokens.
 */
public class AppSettings {
    public static final String SERVER_URL = "serverUrl";
    public static final String IMAGE_URL = "imageUrl";

    private final Context context;
    private final SharedPreferences preferences;

    private AppSettings(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    /** A view of the settings; the preferences behind it are shared. */
    public static AppSettings getInstance(Context context) {
        return new AppSettings(context);
    }

    /** The dispatch server's base URL, ending with "/"; also the map web service's. */
    public String getServerLocation() {
        return preferences.getString(SERVER_URL, context.getString(R.string.server_url));
    }

    /** The base URL that the server's relative image and page paths are appended to. */
    public String getImageUrl() {
        return preferences.getString(IMAGE_URL, context.getString(R.string.image_url));
    }

    public void setUrls(String serverUrl, String imageUrl) {
        preferences.edit().putString(SERVER_URL, serverUrl).putString(IMAGE_URL, imageUrl).apply();
    }

    /** Keeps a fleet code the server accepted, with the fleet's flags. */
    public void addFleetCodeAndPasswordSetting(String fleetCode, boolean isPassword, boolean isSwitchMap, String country) {
        preferences.edit()
                .putString("fleetId", fleetCode)
                .putBoolean("isPassword", isPassword)
                .putBoolean("isSwitchMap", isSwitchMap)
                .putString("countryFleet", country)
                .apply();
    }

    /** Keeps a fleet code that could not be checked; the flags keep their earlier values. */
    public void addFleetCode(String fleetCode) {
        preferences.edit().putString("fleetId", fleetCode).apply();
    }

    public String getFleetId() {
        return preferences.getString("fleetId", null);
    }

    /** True when the fleet signs in with a password, false when with a code sent by SMS. */
    public boolean isPassword() {
        return preferences.getBoolean("isPassword", true);
    }

    /** True when the fleet prefers the Tencent map. */
    public boolean isSwitchMap() {
        return preferences.getBoolean("isSwitchMap", false);
    }

    /** The fleet's country, an ISO code. */
    public String getCountryFleet() {
        return preferences.getString("countryFleet", null);
    }

    /** The server URL and the fleet code, which the fleet-code screen fills in. */
    public String[] getTestingInfo() {
        return new String[]{getServerLocation(), getFleetId()};
    }

    /** Keeps the tokens of a sign-in: the access token lasts expiresIn seconds from now. */
    public void setTokens(String accessToken, long expiresIn, String fleetToken, String tokenMap) {
        setAccessToken(accessToken, expiresIn);
        preferences.edit().putString("fleetToken", fleetToken).putString("tokenMap", tokenMap).apply();
    }

    public void setAccessToken(String accessToken, long expiresIn) {
        preferences.edit()
                .putString("accessToken", accessToken)
                .putLong("accessTokenExpiry", System.currentTimeMillis() + expiresIn * 1000)
                .apply();
    }

    public String getAccessToken() {
        return preferences.getString("accessToken", null);
    }

    public boolean isAccessTokenExpired() {
        return System.currentTimeMillis() >= preferences.getLong("accessTokenExpiry", 0);
    }

    public String getFleetToken() {
        return preferences.getString("fleetToken", null);
    }

    public String getTokenMap() {
        return preferences.getString("tokenMap", null);
    }

    public void setTokenMap(String tokenMap) {
        preferences.edit().putString("tokenMap", tokenMap).apply();
    }
}
