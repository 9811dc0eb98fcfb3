/*
 * Asks for a fleet code, checks it with the server and, once the reply marks it active, stores it
 * with the reply's password, switch-map and country values and opens SignInActivity. onCreate
 * pre-fills the field from AppSettings, focuses it with the keyboard, then reads the install
 * referrer; a referrer starting with "f_" fills the field and runs the same continue path as the
 * button. markFleetCodeUsed and isFleetCodeUnused share a private preferences flag, so referrer
 * auto-fill only happens until a code has been accepted. A failed request still saves the typed
 * code and moves on to sign-in.
 */
package com.mivitra.mdispatch.client.feature.signin;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;

import java.util.HashMap;

import javax.inject.Inject;

import unnamed.AppSettings;
import unnamed.DialogUtils;
import unnamed.FleetCodeService;
import unnamed.ApiClient;
import unnamed.KeyboardUtils;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class FleetCodeActivity extends DispatchActivity {

    /**
     * onCreate calls this right after super.onCreate, so it must already be injected by then or
     * setTitle throws a NullPointerException.
     */
    @Inject
    public ActionBar actionBar;
    @BindView(R.id.edtFleetCode)
    public EditText edtFleetCode;
    /**
     * Run through view.post rather than inline, so the keyboard request waits until the current UI
     * work, including onCreate, has finished and the focused field is ready.
     */
    public Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            KeyboardUtils.showKeyboard(FleetCodeActivity.this, edtFleetCode);
        }
    };

    @OnClick(R.id.btnContinueFleet)
    public void onContinueClick() {
        // Only a zero-length entry is rejected; a single space passes this check and is sent to
        // the server as the fleet code.
        if (TextUtils.isEmpty(edtFleetCode.getText().toString())) {
            DialogUtils.showToast(this, R.string.input_fleet_code_error, false);

        } else {
            // The progress dialog is shown here and closed when the reply or the error arrives.
            DialogUtils.showProgress(this);
            hideKeyboard(edtFleetCode);
            HashMap object = new HashMap<>();
            String fleetCode = edtFleetCode.getText().toString();
            object.put("fleetId", fleetCode);
            // The body is a plain map with the single key "fleetId". For input "ABC123" the
            // request carries {"fleetId": "ABC123"}.
            FleetCodeService service = ApiClient.createApi(
                    FleetCodeActivity.this, FleetCodeService.class);
            // The request runs on a new thread and its result is delivered on the main thread,
            // where dialogs and views may be touched; the subscription is handed to the base
            // activity through addDisposable.
            addDisposable(service.checkFleetCode(object)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        DialogUtils.closeMessage();
                        // Success needs a non-null reply with return code 200. Any other code, for
                        // example 404, or a null reply shows the invalid-code toast and leaves the
                        // user on this screen.
                        if (response != null  && response.getReturnCode() == 200) {
                            if (!response.isActive()) {
                                DialogUtils.showToast(FleetCodeActivity.this, R.string.fleet_inactive, true);

                            } else {
                                // Once a fleet code is accepted, referrer-based auto-fill is disabled.
                                markFleetCodeUsed();

                                // The text is read from the field again here rather than taken
                                // from the local fleetCode, together with the three values from
                                // the reply.
                                AppSettings.getInstance(FleetCodeActivity.this).addFleetCodeAndPasswordSetting(
                                        edtFleetCode.getText().toString(), response.isPassword(), response.isSwitchMap(), response.getCountry());
                                Intent i = new Intent(FleetCodeActivity.this, SignInActivity.class);
                                // CLEAR_TOP removes any activities above an existing
                                // SignInActivity in the task before it is shown.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                        } else {
                            DialogUtils.showToast(FleetCodeActivity.this, R.string.error_input_fleet_code_invalid, false);
                        }

                    }, error ->  {
                        // Any request failure, such as no network or a timeout, closes the
                        // progress dialog, saves only the code without reply flags and still opens
                        // sign-in.
                        DialogUtils.closeMessage();
                        AppSettings.getInstance(FleetCodeActivity.this).addFleetCode(edtFleetCode.getText().toString());
                        openActivity(SignInActivity.class);
                        finish();
                    }));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fleet_code_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle(getString(R.string.fleet_code));
        actionBar.setDisplayHomeAsUpEnabled(false);

        // Element 1 of the AppSettings testing info array pre-fills the field, and the cursor is
        // placed after the last character.
        String fleetCode = AppSettings.getInstance(this).getTestingInfo()[1];
        edtFleetCode.setText(fleetCode);
        edtFleetCode.setSelection(edtFleetCode.length());

        focusAndShowKeyboard(edtFleetCode);

        // Any Throwable from referrer setup is swallowed, so the screen still opens when the
        // referrer service cannot be reached.
        try {
            checkInstallReferrer();
        } catch (Throwable ignored) {}
    }

    /**
     * Reads the install referrer and, if it carries a fleet code ("f_" prefix) and no fleet code
     * has been accepted yet, fills it in and continues automatically.
     */
    public final void checkInstallReferrer() {
        // The connection is ended on each path of the setup callback: after reading the referrer,
        // on RemoteException and on a non-OK response code.
        final InstallReferrerClient referrerClient =
                InstallReferrerClient.newBuilder(this).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        String referrerUrl = referrerClient.getInstallReferrer()
                                .getInstallReferrer();
                        referrerClient.endConnection();

                        // Only auto-fill if no fleet code has been accepted yet
                        if (referrerUrl.startsWith("f_") && isFleetCodeUnused()) {
                            String fleetCode = referrerUrl.replace("f_", "");
                            edtFleetCode.setText(fleetCode);
                            edtFleetCode.setSelection(edtFleetCode.length());

                            onContinueClick();
                        }
                    } catch (RemoteException ignored) {
                        referrerClient.endConnection();
                    }
                } else {
                    referrerClient.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {}
        });
    }

    public void hideKeyboard(View view) {
        KeyboardUtils.hideKeyboard(this, view);
    }

    /**
     * @return true if no fleet code has been accepted yet.
     */
    public final boolean isFleetCodeUnused() {
        // Only whether the key "usedFleetId" exists matters; a missing key (null) means unused,
        // and any stored value means used.
        return getSharedPreferences("QUpReferrer", MODE_PRIVATE)
                .getString("usedFleetId", null) == null;
    }

    /**
     * Records that a fleet code has been accepted, which disables referrer-based auto-fill.
     */
    public final void markFleetCodeUsed() {
        // apply writes to disk in the background, but the in-memory value changes at once, so
        // isFleetCodeUnused returns false straight after this call.
        getSharedPreferences("QUpReferrer", MODE_PRIVATE)
                .edit()
                .putString("usedFleetId", "used")
                .apply();
    }

    public void focusAndShowKeyboard(View view) {
        view.requestFocus();
        view.post(showKeyboardTask);
    }
}
