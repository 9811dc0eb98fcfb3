/*
 * Exercises SignInActivity for password and SMS fleets against the server StandIn.setUp prepares.
 * start stores the fleet's sign-in settings before building the activity, because the screen
 * chooses its fields and country from them when it is created. opened waits for the activity to
 * finish and returns the intent it started. The tests cover a password sign-in and what it stores,
 * the SMS code flow, the order of validation messages, the country picker's two target fields,
 * password reset and the terms links.
 */
package com.mivitra.mdispatch.client.feature.signin;

import static com.mivitra.mdispatch.client.StandIn.messageAfter;
import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.StandIn;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.feature.about.TermOfUseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppSettings;
import unnamed.Country;
import unnamed.PassengerDbHelper;
import unnamed.PassengerInfo;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = StandIn.setUp();
    }

    private SignInActivity start(String fleetId, boolean isPassword, String country) {
        AppSettings.getInstance(context).addFleetCodeAndPasswordSetting(fleetId, isPassword, false, country);
        return Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    private static Intent opened(SignInActivity activity) {
        // A successful sign-in finishes the activity, so waiting for that covers the server round
        // trip before the started intent is read.
        waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aPasswordSignInStoresThePassengerAndTokensAndOpensTheMainScreen() {
        SignInActivity activity = start("demo", true, "US");
        // The country in the fleet settings sets the dial code shown beside the phone field; here
        // US gives +1.
        assertEquals("+1", activity.tvCountryCode.getText().toString());

        activity.mPhoneEdit.setText("202 555 0143");
        activity.edtPassword.setText("secret1");
        activity.cbTerm.setChecked(true);
        activity.findViewById(R.id.btn_send).performClick();

        assertEquals(QUpMainActivity.class.getName(), opened(activity).getComponent().getClassName());
        PassengerInfo passenger = PassengerDbHelper.getInstance(context).getPassengerInfo();
        assertEquals("u-demo-1", passenger.getUserId());
        assertEquals("Anna", passenger.getFirstName());
        // Spaces in the typed number are dropped and the dial code is put in front, so 202 555
        // 0143 with +1 is stored as +12025550143.
        assertEquals("+12025550143", passenger.getPhoneFormat().getFull());
        assertEquals("secret1", passenger.getPassword());
        assertEquals("demo", passenger.getFleetId());
        assertTrue(passenger.getDispatcherInfo().getAbout().getmDispatcherApp().isDefaultContent());
        assertTrue(AppSettings.getInstance(context).getAccessToken().startsWith("t-"));
    }

    @Test
    public void anSmsFleetSendsACodeOnThePhonesActionAndTheTypedCodeSignsIn() throws Exception {
        SignInActivity activity = start("smsfleet", false, "VN");
        // SMS fleets hide the password field and its reset link, and the VN country gives +84.
        assertEquals(View.GONE, activity.edtPassword.getVisibility());
        assertEquals(View.GONE, activity.tvForgotPass.getVisibility());
        assertEquals("+84", activity.tvCountryCode.getText().toString());

        activity.mPhoneEdit.setText("912345678");
        activity.cbTerm.setChecked(true);
        // The keyboard's next action on the phone field requests the SMS code, after which the
        // code field becomes visible.
        activity.mPhoneEdit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        waitFor(() -> activity.mCodeVerify.getVisibility() == View.VISIBLE);

        // StandIn.sms returns what the server sent to the full number. Entering the code alone
        // signs in, with no send click.
        activity.mCodeVerify.setText(StandIn.sms("+84912345678").get("code").getAsString());

        assertEquals(QUpMainActivity.class.getName(), opened(activity).getComponent().getClassName());
        PassengerInfo passenger = PassengerDbHelper.getInstance(context).getPassengerInfo();
        assertEquals("u-sms-1", passenger.getUserId());
        // An SMS sign-in stores no password.
        assertNull(passenger.getPassword());
    }

    @Test
    public void wrongOrMissingInputGetsItsMessageAndNoSignIn() {
        SignInActivity activity = start("demo", true, "US");
        View send = activity.findViewById(R.id.btn_send);

        // Validation runs in a fixed order, and each step is reached by fixing the previous error:
        // a too-short number, then the unchecked terms, then an empty password. These three are
        // checked from the button click.
        activity.mPhoneEdit.setText("12");
        assertEquals(context.getString(R.string.incorrect_phone_number), messageAfter(send::performClick));

        activity.mPhoneEdit.setText("2025550143");
        assertEquals(context.getString(R.string.error_terms_unchecked), messageAfter(send::performClick));

        activity.cbTerm.setChecked(true);
        assertEquals(context.getString(R.string.error_password_empty), messageAfter(send::performClick));

        activity.edtPassword.setText("not-it");
        // The last two need the server: a wrong password for a known phone, then a phone the
        // server does not know. Both are triggered by calling onClickSend directly.
        assertEquals(context.getString(R.string.error_wrong_password), messageAfter(activity::onClickSend));

        activity.mPhoneEdit.setText("2025550111");
        assertEquals(context.getString(R.string.error_phone_not_found), messageAfter(activity::onClickSend));
        // None of the failures may open a screen or store a passenger.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(PassengerDbHelper.getInstance(context).getPassengerInfo());
    }

    @Test
    public void theCountryPickerSetsTheCountryOfTheFieldItWasOpenedFor() {
        SignInActivity activity = start("demo", true, "US");
        // Looks up Vietnam's position in the list, or -1 if it is absent, so the pick below does
        // not depend on list order.
        int vietnam = -1;
        for (int i = 0; i < activity.listCountryView.getCount(); i++) {
            if ("VN".equals(((Country) activity.listCountryView.getItemAtPosition(i)).getCountryISO())) vietnam = i;
        }

        // The flag opens the country list for the sign-in phone field. Picking a country closes
        // the list and changes only that field's code, while the reset field keeps +1.
        activity.tvCountryFlag.performClick();
        assertEquals(View.VISIBLE, activity.listCountryView.getVisibility());
        shadowOf(activity.listCountryView).performItemClick(vietnam);

        assertEquals(View.GONE, activity.listCountryView.getVisibility());
        assertEquals("+84", activity.tvCountryCode.getText().toString());
        assertEquals("+1", activity.tvCountryCodeForgot.getText().toString());

        // Runs the main-thread work left from the first pick before the list is opened again, this
        // time for the reset field.
        shadowOf(Looper.getMainLooper()).idle();
        activity.tvCountryCodeForgot.performClick();
        // Picking from the list opened by the reset field changes only that field and leaves the
        // sign-in code at +84.
        shadowOf(activity.listCountryView).performItemClick(0);
        assertEquals("+84", activity.tvCountryCode.getText().toString());
        assertEquals(((Country) activity.listCountryView.getItemAtPosition(0)).getCountryCodeStr(),
                activity.tvCountryCodeForgot.getText().toString());
    }

    @Test
    public void forgotPasswordSendsANewPasswordToTheTypedPhone() throws Exception {
        SignInActivity activity = start("demo", true, "US");
        activity.mPhoneEdit.setText("2025550199");

        // The reset panel opens with the number already typed for sign-in copied into its own
        // field.
        activity.tvForgotPass.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forgotPanel).getVisibility());
        assertEquals("2025550199", activity.edtPhoneForgot.getText().toString());
        assertEquals(context.getString(R.string.reset_password_sent),
                messageAfter(() -> activity.findViewById(R.id.btnSubmitForgot).performClick()));

        // After the reset request the sign-in panel is back, with the same phone still typed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signInPanel).getVisibility());
        // The new password is read from the SMS the server recorded for that number and is then
        // used to sign in.
        String password = StandIn.sms("+12025550199").get("password").getAsString();
        activity.edtPassword.setText(password);
        activity.cbTerm.setChecked(true);
        activity.onClickSend();
        opened(activity);
        // This phone belongs to a different user from the number used in the other tests, hence
        // u-demo-2.
        assertEquals("u-demo-2", PassengerDbHelper.getInstance(context).getUserId());
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirPages() {
        SignInActivity activity = start("demo", true, "US");

        activity.findViewById(R.id.tvTermOfUseSignup).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        // Idling between the clicks runs the first link's pending work before the second link is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tvPrivacy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();

        assertEquals(TermOfUseActivity.class.getName(), terms.getComponent().getClassName());
        // Both links open TermOfUseActivity and are told apart by the fromAction extra: 1 for
        // terms, 2 for privacy.
        assertEquals(1, terms.getIntExtra("fromAction", 0));
        assertEquals(2, privacy.getIntExtra("fromAction", 0));
    }
}
