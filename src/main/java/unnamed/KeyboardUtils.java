/*
 * Static helpers that get the input method service from the activity and ask it to show the
 * keyboard for a view or hide it using the view's window token.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard. */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void showKeyboard(Activity activity, View view) {
        // SHOW_IMPLICIT marks the request as not coming directly from the user, so the system may
        // decline to show the keyboard.
        inputMethodManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity, View view) {
        // Flags 0 hide the keyboard however it was shown.
        inputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Hides the keyboard from the view that has the focus, if any. */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideKeyboard(activity, focus);
        }
    }

    private static InputMethodManager inputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
