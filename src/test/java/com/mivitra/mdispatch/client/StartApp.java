package com.mivitra.mdispatch.client;

import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.mdispatch.client.core.app.QUpMainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the launcher activity against the stand-in server, prints
 * what the screen shows and saves it as target/screen.png. With -Dfleet=CODE -Dphone=NUMBER and
 * -Dpassword=PASSWORD (or, for a fleet that signs in by SMS, no password) it first goes through the
 * fleet-code and sign-in screens as a user would, so the launcher shows the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIn.setUp();
        String fleet = System.getProperty("fleet");
        if (fleet != null) {
            StandIn.signIn(fleet, System.getProperty("phone"), System.getProperty("password"));
        }
        Activity shown = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
        if (shown.isFinishing()) {
            Intent next = shadowOf(shown).getNextStartedActivity();
            shown = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        long settled = System.currentTimeMillis() + 3_000;
        waitFor(() -> System.currentTimeMillis() > settled); // lets the stand-in's replies reach the screen
        show(shown);
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : text.getText().toString();
            if (!shown.isEmpty()) {
                System.out.println((view instanceof EditText ? "  field: " : "  text: ") + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
