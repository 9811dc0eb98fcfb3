/*
 * Keeps the one shown dialog in the static field current. Every dialog goes through show, which
 * first dismisses the previous one through closeMessage and then stores the new one. The
 * string-resource overloads resolve their text and delegate to the String forms. confirm adds a
 * negative button that only closes the dialog and a positive button that runs the callback through
 * run, which skips null. Toasts bypass current, so they never close a dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.gojo.dispatcher.R;

/**
 * The app's toasts and dialogs. One dialog is current at a time: showing another one, or
 * closeMessage, closes it. A callback runs when its dialog's positive button is tapped.
 */
public final class DialogUtils {

    /**
     * This static field is shared by every screen. It keeps a reference to the dialog, and so to
     * its Context, until the next show or closeMessage replaces it.
     */
    private static Dialog current;

    private DialogUtils() {
    }

    public static void closeMessage() {
        // Only a dialog still on screen is dismissed. current is cleared in both cases, so the
        // next call starts fresh.
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = null;
    }

    public static AlertDialog.Builder getBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    private static void show(AlertDialog.Builder builder) {
        closeMessage();
        // builder.show creates and displays the dialog in one step, and keeping its result is what
        // lets the next call close it.
        current = builder.show();
    }

    public static void showProgress(Context context) {
        // The dialog isn't cancelable, so back and outside taps leave the spinner up until
        // closeMessage or another dialog replaces it.
        show(getBuilder(context).setView(new ProgressBar(context)).setCancelable(false));
    }

    public static void showToast(Context context, @StringRes int message, boolean longDuration) {
        showToast(context, context.getString(message), longDuration);
    }

    public static void showToast(Context context, String message, boolean longDuration) {
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, @StringRes int message) {
        showMessage(context, context.getString(message), null);
    }

    public static void showMessage(Context context, String message) {
        showMessage(context, message, null);
    }

    public static void showMessage(Context context, @StringRes int message, Runnable onOk) {
        showMessage(context, context.getString(message), onOk);
    }

    public static void showMessage(Context context, String message, Runnable onOk) {
        // A null onOk still gives an OK button, which then only closes the dialog because run
        // ignores null.
        show(getBuilder(context).setMessage(message).setPositiveButton(R.string.ok, (dialog, which) -> run(onOk)));
    }

    public static void showMessage(Context context, View view) {
        // With a null listener, OK only closes the dialog.
        show(getBuilder(context).setView(view).setPositiveButton(R.string.ok, null));
    }

    public static void showMessageConfirm(Context context, @StringRes int message, Runnable onYes) {
        showMessageConfirm(context, context.getString(message), onYes);
    }

    public static void showMessageConfirm(Context context, String message, Runnable onYes) {
        show(confirm(context, R.string.no, R.string.yes, onYes).setMessage(message));
    }

    public static void showMessageConfirm(Context context, View view, Runnable onYes) {
        show(confirm(context, R.string.no, R.string.yes, onYes).setView(view));
    }

    public static void showMessageConfirm(Activity activity, View view, @StringRes int negative, @StringRes int positive, Runnable onPositive) {
        show(confirm(activity, negative, positive, onPositive).setView(view));
    }

    public static void showMessageConfirm(Activity activity, @StringRes int title, View view, @StringRes int negative, @StringRes int positive, Runnable onPositive) {
        show(confirm(activity, negative, positive, onPositive).setTitle(title).setView(view));
    }

    private static AlertDialog.Builder confirm(Context context, @StringRes int negative, @StringRes int positive, Runnable onPositive) {
        return getBuilder(context)
                .setNegativeButton(negative, null)
                .setPositiveButton(positive, (dialog, which) -> run(onPositive));
    }

    /**
     * Lets every positive button take an optional callback.
     */
    private static void run(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }
}
