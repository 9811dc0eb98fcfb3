/*
 * Reads the fleet id and the password-or-SMS mode from AppSettings and preselects the fleet's
 * country for both the sign-in and forgot-password pickers. Every send goes through onClickSend.
 * In SMS mode the first send asks for a code and reveals the code field; a later send, or typing
 * the last digit, logs in with it. A 200 login reply is stored as the passenger row plus tokens
 * and replaces the task with the main screen. One country list serves both pickers, and
 * pickingForgotCountry decides which one a pick fills.
 */
package com.mivitra.mdispatch.client.feature.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.gojo.dispatcher.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.feature.about.TermOfUseActivity;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import unnamed.ApiClient;
import unnamed.AppSettings;
import unnamed.Country;
import unnamed.CountryAdapter;
import unnamed.DeviceUtils;
import unnamed.DialogUtils;
import unnamed.PassengerDbHelper;
import unnamed.PassengerInfo;
import unnamed.PassengerService;
import unnamed.PhoneFormat;

/**
 * Sign-in after the fleet code: country and phone, then the password or, when the fleet does not
 * use passwords, a code the server sends by SMS. The terms box must be checked. Forgot password
 * asks the server to send a new one to another country and phone.
 */
public class SignInActivity extends DispatchActivity {

    /**
     * Number of characters in an SMS code: reaching it in the code field signs in at once, and a
     * code of any other length is refused.
     */
    public static final int CODE_LENGTH = 4;

    @Inject
    public ActionBar actionBar;

    public TextView tvCountryFlag;
    public TextView tvCountryCode;
    public EditText mPhoneEdit;
    public EditText mCodeVerify;
    public ListView listCountryView;
    public TextView tvCountryFlagForgot;
    public TextView tvCountryCodeForgot;
    public EditText edtPhoneForgot;
    public EditText edtPassword;
    public TextView tvForgotPass;
    public CheckBox cbTerm;

    public Country country;
    public Country countryForgot;
    /**
     * True when the next country pick belongs to the forgot-password panel, false for the sign-in
     * phone.
     */
    public boolean pickingForgotCountry;

    /**
     * Fixed per launch from AppSettings: true shows the password field and forgot link, false uses
     * SMS codes.
     */
    private boolean isPassword;
    private String fleetId;

    @Override
    public int getLayoutId() {
        return R.layout.sign_in_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle(R.string.sign_in);
        actionBar.setDisplayHomeAsUpEnabled(false);

        AppSettings settings = AppSettings.getInstance(this);
        fleetId = settings.getFleetId();
        isPassword = settings.isPassword();
        edtPassword.setVisibility(isPassword ? View.VISIBLE : View.GONE);
        tvForgotPass.setVisibility(isPassword ? View.VISIBLE : View.GONE);
        // The code field starts hidden; its visibility is what tells onClickSend whether a code
        // has been requested yet.
        mCodeVerify.setVisibility(View.GONE);

        CountryAdapter adapter = new CountryAdapter(this);
        adapter.addAll(Country.readAll(this));
        listCountryView.setAdapter(adapter);
        listCountryView.setOnItemClickListener((parent, view, position, id) ->
                onCountryPicked(adapter.getItem(position)));
        // Starts from the first country and scans the whole list for the fleet's ISO code,
        // ignoring case. With no match the first entry stays; if several match, the last one wins.
        Country fleetCountry = adapter.getItem(0);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getCountryISO().equalsIgnoreCase(settings.getCountryFleet())) {
                fleetCountry = adapter.getItem(i);
            }
        }
        // Picking twice with the flag toggled puts the fleet country in both pickers. The flag is
        // left true, which onClickCountry resets before the sign-in picker opens.
        pickingForgotCountry = false;
        onCountryPicked(fleetCountry);
        pickingForgotCountry = true;
        onCountryPicked(fleetCountry);
    }

    public void onClickCountry() {
        pickingForgotCountry = false;
        listCountryView.setVisibility(View.VISIBLE);
    }

    public void onCountryCodeClickForgot() {
        pickingForgotCountry = true;
        listCountryView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills whichever picker the flag names and always hides the list, so it also serves
     * programmatic picks.
     */
    public final void onCountryPicked(Country picked) {
        if (pickingForgotCountry) {
            countryForgot = picked;
            tvCountryFlagForgot.setText(picked.getFlag());
            tvCountryCodeForgot.setText(picked.getCountryCodeStr());
        } else {
            country = picked;
            tvCountryFlag.setText(picked.getFlag());
            tvCountryCode.setText(picked.getCountryCodeStr());
        }
        listCountryView.setVisibility(View.GONE);
    }

    /** The phone's IME action goes on to the password, or asks for the SMS code. */
    public boolean onEditorActionPhone(int actionId) {
        if (isPassword) {
            edtPassword.requestFocus();
        } else {
            onClickSend();
        }
        return true;
    }

    /** A complete SMS code signs in. */
    public void onTextChangeVerifyCode(CharSequence code) {
        if (code.length() == CODE_LENGTH) {
            onClickSend();
        }
    }

    public void onClickTermOfUse() {
        // The two links differ only in the fromAction extra, 1 for terms and 2 for privacy.
        openTermOfUse(1);
    }

    public void onClickPrivacy() {
        openTermOfUse(2);
    }

    private void openTermOfUse(int fromAction) {
        Intent intent = new Intent(this, TermOfUseActivity.class);
        intent.putExtra("fromAction", fromAction);
        startActivity(intent);
    }

    /**
     * Validates the phone and the terms box on every path, then makes one of three requests. These
     * are a password login, a code request while the code field is hidden, or a code login once it
     * is shown.
     */
    public void onClickSend() {
        String phone = fullPhone(country, mPhoneEdit);
        if (phone == null) {
            DialogUtils.showMessage(this, R.string.incorrect_phone_number);
            return;
        }
        if (!cbTerm.isChecked()) {
            DialogUtils.showMessage(this, R.string.error_terms_unchecked);
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("fleetId", fleetId);
        body.put("phone", phone);
        PassengerService service = ApiClient.createApi(this, PassengerService.class);
        if (isPassword) {
            String password = edtPassword.getText().toString();
            if (password.isEmpty()) {
                DialogUtils.showMessage(this, R.string.error_password_empty);
                return;
            }
            body.put("password", password);
            callApi(service.login(body), true, reply -> onSignInReply(reply, phone, password));
        } else if (mCodeVerify.getVisibility() != View.VISIBLE) {
            // Only a 200 reveals and focuses the code field, so after a failed request the next
            // send asks for a code again.
            callApi(service.sendCode(body), true, reply -> {
                if (reply.getReturnCode() == 200) {
                    mCodeVerify.setVisibility(View.VISIBLE);
                    mCodeVerify.requestFocus();
                    DialogUtils.showToast(this, R.string.verify_code_sent, true);
                } else {
                    DialogUtils.showMessage(this, R.string.error_phone_not_found);
                }
            });
        } else {
            String code = mCodeVerify.getText().toString();
            // A manual send with, say, three digits stops here instead of calling the server.
            if (code.length() != CODE_LENGTH) {
                DialogUtils.showMessage(this, R.string.error_wrong_code);
                return;
            }
            body.put("code", code);
            callApi(service.login(body), true, reply -> onSignInReply(reply, phone, null));
        }
    }

    /**
     * password is null for SMS logins, so the stored row then carries no password.
     */
    public final void onSignInReply(PassengerService.Reply reply, String phone, String password) {
        if (reply.getReturnCode() == 200) {
            PassengerInfo passenger = reply.getPassenger();
            // The stored phone format keeps the currently selected country's ISO code, the number
            // as typed and the E.164 form that was sent.
            passenger.setPhoneFormat(new PhoneFormat(country.getCountryISO(),
                    mPhoneEdit.getText().toString(), phone));
            passenger.setPassword(password);
            passenger.setFleetId(fleetId);
            passenger.setDispatcherInfo(reply.getDispatchInfo());
            passenger.setDeviceToken(DeviceUtils.getDeviceId(this));
            PassengerDbHelper.getInstance(this).addPassengerInfo(passenger);
            AppSettings.getInstance(this).setTokens(reply.getToken(), reply.getExpiresIn(),
                    reply.getFleetToken(), reply.getTokenMap());
            Intent intent = new Intent(this, QUpMainActivity.class);
            // NEW_TASK with CLEAR_TASK removes this screen and anything under it, so back from the
            // main screen does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (reply.getReturnCode() == 401) {
            // 401 means wrong credentials for the current mode; every other non-200 code is shown
            // as an unknown phone.
            DialogUtils.showMessage(this, isPassword ? R.string.error_wrong_password : R.string.error_wrong_code);
        } else {
            DialogUtils.showMessage(this, R.string.error_phone_not_found);
        }
    }

    /** Shows the forgot-password panel with the sign-in country and phone. */
    public void onForgotClick() {
        // Copies the sign-in country and typed phone into the forgot panel; the pick also hides
        // the country list if it was open.
        pickingForgotCountry = true;
        onCountryPicked(country);
        edtPhoneForgot.setText(mPhoneEdit.getText());
        showForgotPanel(true);
    }

    public void onResetPassword() {
        // Uses the forgot panel's own country and phone, which may differ from the sign-in ones;
        // no terms check applies here.
        String phone = fullPhone(countryForgot, edtPhoneForgot);
        if (phone == null) {
            DialogUtils.showMessage(this, R.string.incorrect_phone_number);
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("fleetId", fleetId);
        body.put("phone", phone);
        callApi(ApiClient.createApi(this, PassengerService.class).resetPassword(body), true, reply -> {
            if (reply.getReturnCode() == 200) {
                // The panel closes only on success, so a failed reset can be retried with the same
                // input.
                showForgotPanel(false);
                DialogUtils.showMessage(this, R.string.reset_password_sent);
            } else {
                DialogUtils.showMessage(this, R.string.error_phone_not_found);
            }
        });
    }

    public final void showForgotPanel(boolean show) {
        findViewById(R.id.forgotPanel).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.signInPanel).setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the country list, then the forgot panel, and only
        // then leaves the screen.
        if (listCountryView.getVisibility() == View.VISIBLE) {
            listCountryView.setVisibility(View.GONE);
        } else if (findViewById(R.id.forgotPanel).getVisibility() == View.VISIBLE) {
            showForgotPanel(false);
        } else {
            super.onBackPressed();
        }
    }

    /** The full international number of what was typed, or null when it is not a valid number. */
    public static String fullPhone(Country country, EditText phoneEdit) {
        String typed = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(typed)) {
            return null;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // With a null region, libphonenumber parses only numbers in international form with a
            // leading plus, so the country prefix must supply it. Unparsable text throws and
            // becomes null.
            Phonenumber.PhoneNumber number = util.parse(country.getCountryCodeStr() + typed, null);
            // Valid numbers come back as E.164, a plus followed by country code and national
            // digits with no spaces; a parsable but invalid number also gives null.
            return util.isValidNumber(number) ? util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164) : null;
        } catch (NumberParseException e) {
            return null;
        }
    }
}
