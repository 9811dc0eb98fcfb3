/*
 * Static wrappers that pass debug and error messages straight to Android's Log under the caller's
 * tag.
 */
package unnamed;

import android.util.Log;

/**
 * The app's log, written to Android's.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
