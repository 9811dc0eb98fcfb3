/*
 * Robolectric tests for LocationUtils. ensureLocationEnabled either calls its onReady callback or
 * starts SettingActivity with the required mode. SettingActivity shows a dialog whose text depends
 * on that mode and whose buttons open LocationAdviceActivity or the system location settings.
 * providers() switches the GPS and network providers on the shadow LocationManager, and these
 * switches set the value getLocationMode returns. settingsFor() launches SettingActivity for a
 * mode and captures its dialog for the tests to read and click.
 */
package com.mivitra.mapprovider.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.gojo.dispatcher.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Sets both flags on each call, so a later call fully replaces the earlier state within a
     * test.
     */
    private void providers(boolean gps, boolean network) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    }

    private static SettingsScreen settingsFor(int requiredMode) {
        // The intent comes from the activity's own factory, so it carries the requiredMode extra
        // the activity reads.
        Intent intent = LocationUtils.SettingActivity.Companion.getIntent(RuntimeEnvironment.getApplication(), requiredMode);
        ActivityController<LocationUtils.SettingActivity> controller =
                Robolectric.buildActivity(LocationUtils.SettingActivity.class, intent).setup();
        // Idling runs the pending main-looper work, so the dialog is up before getLatestDialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return new SettingsScreen(controller, (AlertDialog) ShadowDialog.getLatestDialog());
    }

    /**
     * Keeps the controller to drive the lifecycle and check finishing, and the dialog to read its
     * message and press its buttons.
     */
    private static final class SettingsScreen {
        final ActivityController<LocationUtils.SettingActivity> controller;
        final AlertDialog dialog;

        SettingsScreen(ActivityController<LocationUtils.SettingActivity> controller, AlertDialog dialog) {
            this.controller = controller;
            this.dialog = dialog;
        }

        String message() {
            // The message view of the AlertDialog's standard layout.
            return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        }
    }

    @Test
    public void aMatchingModeRunsOnReadyAndAnyOtherOpensTheSettingsScreen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicInteger ready = new AtomicInteger();

        // With both providers on, the mode is 1, which satisfies required mode 13: onReady runs
        // once and no activity is started.
        providers(true, true);
        assertEquals(1, LocationUtils.getLocationMode(context));
        LocationUtils.INSTANCE.ensureLocationEnabled(activity, 13, true, () -> {
            ready.incrementAndGet();
            return Unit.INSTANCE;
        });
        assertEquals(1, ready.get());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With network only, the mode is 2, which does not satisfy 13: the onReady count stays at
        // 1, and SettingActivity starts with requiredMode 13 in its extras.
        providers(false, true);
        assertEquals(2, LocationUtils.getLocationMode(context));
        LocationUtils.INSTANCE.ensureLocationEnabled(activity, 13, true, () -> {
            ready.incrementAndGet();
            return Unit.INSTANCE;
        });
        assertEquals(1, ready.get());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationUtils.SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(13, settings.getIntExtra("requiredMode", 0));

        // With GPS only, the mode is 3; against required mode 1 with the flag false, onReady is
        // not called and no settings screen is started either.
        providers(true, false);
        assertEquals(3, LocationUtils.getLocationMode(context));
        LocationUtils.INSTANCE.ensureLocationEnabled(activity, 1, false, () -> {
            ready.incrementAndGet();
            return Unit.INSTANCE;
        });
        assertEquals(1, ready.get());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachRequiredModeAsksForItsSettingAndTheButtonsOpenTheGuideOrTheSystemSettings() {
        // With both providers off, no required mode is met, so each SettingActivity stays open and
        // shows its own message.
        providers(false, false);
        assertEquals(context.getString(R.string.setting_location_gps), settingsFor(3).message());
        assertEquals(context.getString(R.string.setting_location), settingsFor(1).message());
        SettingsScreen screen = settingsFor(13);
        assertEquals(context.getString(R.string.setting_location_high_gps), screen.message());

        // The neutral button starts the guide activity and finishes the settings screen.
        screen.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent guide = shadowOf(screen.controller.get()).getNextStartedActivity();
        assertEquals(LocationUtils.LocationAdviceActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(screen.controller.get().isFinishing());

        screen = settingsFor(13);
        // A fresh screen is needed because the first one finished; its positive button opens the
        // system location source settings.
        screen.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(screen.controller.get()).getNextStartedActivity().getAction());

        // The guide intent captured above starts the advice activity, which loads its page into
        // the wvTerm web view.
        LocationUtils.LocationAdviceActivity advice = Robolectric.buildActivity(
                LocationUtils.LocationAdviceActivity.class, guide).setup().get();
        assertEquals("https://guides.example/guide/LocationSettingGuide_Android_9.0.html",
                shadowOf((android.webkit.WebView) advice.findViewById(R.id.wvTerm)).getLastLoadedUrl());
    }

    @Test
    public void theSettingsScreenFinishesWhenItResumesWithTheModeOn() {
        // Network only gives mode 2, short of required mode 3, so the screen stays open.
        providers(false, true);
        SettingsScreen screen = settingsFor(3);
        assertFalse(screen.controller.get().isFinishing());

        // GPS only gives mode 3, and the screen notices the change on resume, hence the pause and
        // resume.
        providers(true, false);
        screen.controller.pause().resume();
        assertTrue(screen.controller.get().isFinishing());
    }
}
