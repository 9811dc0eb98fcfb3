/*
 * Checks how FleetCodeActivity handles a fleet code against the server StandIn.setUp prepares. An
 * accepted code stores its fleet's settings and opens SignInActivity, and a refused one leaves a
 * toast and stores nothing. submit types a code, presses continue, waits until the activity either
 * finishes or toasts, and then returns the started intent, which is null on refusal. Codes can
 * also arrive through the install referrer system property, which tearDown clears so that one
 * test's referrer cannot reach the next.
 */
package com.mivitra.mdispatch.client.feature.signin;

import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.installreferrer.api.InstallReferrerClient;

import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class FleetCodeActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = StandIn.setUp();
    }

    @After
    public void tearDown() {
        System.clearProperty(InstallReferrerClient.REFERRER_PROPERTY);
    }

    private static FleetCodeActivity start() {
        return Robolectric.buildActivity(FleetCodeActivity.class).setup().get();
    }

    private static Intent submit(FleetCodeActivity activity, String code) {
        activity.edtFleetCode.setText(code);
        activity.findViewById(R.id.btnContinueFleet).performClick();
        // An accepted code finishes the activity and a refused one shows a toast, so either ends
        // the wait; a toast left over from an earlier step would end it at once, hence the resets
        // in the tests.
        waitFor(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anActiveFleetCodeKeepsTheFleetsFlagsAndOpensSignIn() {
        FleetCodeActivity activity = start();

        Intent next = submit(activity, "smsfleet");

        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        AppSettings settings = AppSettings.getInstance(context);
        // The fleet's record sets these flags: password sign-in off, the map switch on and country
        // VN.
        assertEquals("smsfleet", settings.getFleetId());
        assertFalse(settings.isPassword());
        assertTrue(settings.isSwitchMap());
        assertEquals("VN", settings.getCountryFleet());
        // isFleetCodeUnused turns false once the server has accepted a code.
        assertFalse(activity.isFleetCodeUnused());
    }

    @Test
    public void emptyUnknownAndInactiveCodesAreRefusedWithTheirToastAndNothingKept() {
        FleetCodeActivity activity = start();

        // An empty code is refused before any request, so its toast is already there right after
        // onContinueClick and no wait is needed.
        activity.edtFleetCode.setText("");
        activity.onContinueClick();
        assertEquals(context.getString(R.string.input_fleet_code_error), ShadowToast.getTextOfLatestToast());

        // Clears the previous toast so that submit waits for the one this code causes.
        ShadowToast.reset();
        assertNull(submit(activity, "nosuchfleet"));
        assertEquals(context.getString(R.string.error_input_fleet_code_invalid), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        assertNull(submit(activity, "closed"));
        assertEquals(context.getString(R.string.fleet_inactive), ShadowToast.getTextOfLatestToast());
        // After both refusals no fleet id is stored and the activity still counts its code as
        // unused.
        assertNull(AppSettings.getInstance(context).getFleetId());
        assertTrue(activity.isFleetCodeUnused());
        // The last dialog shown, the one up during the check, must be dismissed again after a
        // refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withTheServerUnreachableTheCodeIsKeptAndSignInOpens() {
        // The URLs point at a local port where nothing answers, so the check fails. The code is
        // still kept and sign-in opens, while isFleetCodeUnused stays true because no server
        // accepted it.
        AppSettings.getInstance(context).setUrls("http://127.0.0.1:9/", "http://127.0.0.1:9/");
        FleetCodeActivity activity = start();

        Intent next = submit(activity, "demo");

        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("demo", AppSettings.getInstance(context).getFleetId());
        assertTrue(activity.isFleetCodeUnused());
    }

    @Test
    public void aReferrerFleetCodeFillsTheFieldAndSubmitsUntilACodeIsAccepted() {
        // The referrer carries the code after an f_ prefix. The activity fills the field with the
        // code and submits it on its own, which the wait on isFinishing shows.
        System.setProperty(InstallReferrerClient.REFERRER_PROPERTY, "f_demo");
        FleetCodeActivity first = start();
        waitFor(first::isFinishing);

        assertEquals("demo", first.edtFleetCode.getText().toString());
        assertEquals(SignInActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Once a code has been accepted, a later referrer is not used: the field keeps the stored
        // code, nothing is submitted and the activity stays open.
        System.setProperty(InstallReferrerClient.REFERRER_PROPERTY, "f_closed");
        FleetCodeActivity second = start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("demo", second.edtFleetCode.getText().toString());
        assertFalse(second.isFinishing());
    }
}
