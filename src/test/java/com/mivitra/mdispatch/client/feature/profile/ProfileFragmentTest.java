/*
 * Covers the profile page and its editors. profilePage builds the main screen, selects the profile
 * item and drains the looper, so that ProfileFragment sits in the main container. The tests check
 * the signed-in passenger's fields and avatar, and an edit made in ProfileEditActivity that
 * returns RESULT_OK and reloads the page. They also check a refused edit, a password change with
 * its two error messages, and a Delete account button shown for one fleet that opens
 * TermOfUseActivity with a built link. Local results are read back through PassengerDbHelper.
 */
package com.mivitra.mdispatch.client.feature.profile;

import static com.mivitra.mdispatch.client.StandIn.messageAfter;
import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.StandIn;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.feature.about.TermOfUseActivity;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;
import unnamed.PassengerDbHelper;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = StandIn.setUp();
    }

    /**
     * The helper does not sign in. Callers sign in before calling it, because the fragment's
     * fields are read right after it returns.
     */
    private static QUpMainActivity profilePage() {
        QUpMainActivity main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.navProfile);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static ProfileFragment profile(QUpMainActivity main) {
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    @Test
    public void theProfileShowsTheSignedInPassengerAndEditingComesBackReloaded() throws Exception {
        StandIn.signIn("demo", "2025550143", "secret1");
        QUpMainActivity main = profilePage();
        ProfileFragment profile = profile(main);

        assertEquals("Anna", profile.mEditTextFirstName.getText().toString());
        assertEquals("+12025550143", profile.mEditTextPhone.getText().toString());
        assertEquals("anna@example.com", profile.mEditTextEmail.getText().toString());
        assertEquals("Union Station rank", profile.edtQueueArea.getText().toString());
        // For this sign-in, the email field is disabled and the delete-account button is hidden.
        assertFalse(profile.mEditTextEmail.isEnabled());
        assertEquals(View.GONE, profile.btnDeleteAccount.getVisibility());
        // The avatar loads asynchronously, and the progress view turning GONE marks the end of the
        // load. After that, a drawable must be set.
        waitFor(() -> profile.mProgressAvatar.getVisibility() == View.GONE);
        assertNotNull(profile.mAvatarProfile.getDrawable());

        shadowOf(main).clickMenuItem(R.id.actionEdit);
        // The edit action starts ProfileEditActivity with the current values as extras, such as
        // the first name under "fn".
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals("Anna", edit.getStringExtra("fn"));
        ProfileEditActivity editor = Robolectric.buildActivity(ProfileEditActivity.class, edit).setup().get();
        editor.edtLastName.setText("Lee-Park");
        editor.findViewById(R.id.btnSave).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Passing RESULT_OK back to the main screen raises the change_profile_ok toast and reloads
        // the page. The full name then joins the first name and the new last name with a space.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(context.getString(R.string.change_profile_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("Anna Lee-Park", profile.tvFullName.getText().toString());
        assertEquals("Lee-Park", PassengerDbHelper.getInstance(context).getPassengerInfo().getLastName());
    }

    @Test
    public void anEditWithAnEmptyRequiredFieldIsRefused() {
        Intent edit = new Intent(context, ProfileEditActivity.class)
                .putExtra("fn", "Anna").putExtra("ln", "Lee").putExtra("email", "");
        ProfileEditActivity editor = Robolectric.buildActivity(ProfileEditActivity.class, edit).setup().get();

        // An empty "email" extra counts as a missing required field, so save reports
        // error_profile_required and leaves the screen open.
        assertEquals(context.getString(R.string.error_profile_required), messageAfter(editor::save));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void changingThePasswordChecksTheCurrentOneAndStoresTheNewOne() {
        StandIn.signedIn(context, "smsfleet", "u-sms-1", "{}");
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();

        change.edtCurrentPassword.setText("wrong");
        change.edtNewPassword.setText("secret2b");
        change.edtConfirmPassword.setText("secret2c");
        // A mismatch between the new password and its confirmation is reported before the current
        // password is checked. The wrong current password is reported only once the two match.
        assertEquals(context.getString(R.string.error_password_mismatch), messageAfter(change::save));
        change.edtConfirmPassword.setText("secret2b");
        assertEquals(context.getString(R.string.error_wrong_current_password), messageAfter(change::save));

        change.edtCurrentPassword.setText("secret2");
        change.save();
        waitFor(change::isFinishing);
        // After a successful save finishes the screen, the new password is found in the local
        // passenger record.
        assertEquals("secret2b", PassengerDbHelper.getInstance(context).getPassengerInfo().getPassword());

        // puts the stand-in's password back for the next run
        ChangePassActivity back = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        back.edtCurrentPassword.setText("secret2b");
        back.edtNewPassword.setText("secret2");
        back.edtConfirmPassword.setText("secret2");
        back.save();
        waitFor(back::isFinishing);
    }

    @Test
    public void aPartnerFleetShowsDeleteAccountOpeningThePartnerPage() throws Exception {
        StandIn.signIn("smsfleet", "912345678", null);
        QUpMainActivity main = profilePage();
        ProfileFragment profile = profile(main);

        // This sign-in shows the delete-account button, and clicking it opens a web page instead
        // of deleting anything in place.
        assertEquals(View.VISIBLE, profile.btnDeleteAccount.getVisibility());
        profile.btnDeleteAccount.performClick();

        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(TermOfUseActivity.class.getName(), page.getComponent().getClassName());
        // The query is built from the fleet token in AppSettings, the signed-in user id and the
        // default locale's language. The expected link is assembled from the same sources rather
        // than written as fixed text.
        assertEquals(StandIn.URL + "account/delete.html?f=" + AppSettings.getInstance(context).getFleetToken()
                        + "&t=mDispatcher&userId=u-sms-1&language=" + Locale.getDefault().getLanguage(),
                page.getStringExtra("link"));
    }
}
