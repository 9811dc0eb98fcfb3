/*
 * Checks locally that both the current and new password are non-empty and that the confirmation
 * matches. It then sends the passenger's user and fleet ids with both passwords through callApi.
 * Any non-200 reply is reported as a wrong current password.
 */
package com.mivitra.mdispatch.client.feature.profile;

import android.os.Bundle;
import android.widget.EditText;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.DialogUtils;
import unnamed.PassengerDbHelper;
import unnamed.PassengerService;

/**
 * Changes the password: the current one and the new one (typed twice) are sent to the server; on
 * success the new one is stored in the passenger row and the screen closes.
 */
public class ChangePassActivity extends DispatchActivity {

    public EditText edtCurrentPassword;
    public EditText edtNewPassword;
    public EditText edtConfirmPassword;

    @Override
    public int getLayoutId() {
        return R.layout.change_pass_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.change_password);
        edtCurrentPassword = findViewById(R.id.edtCurrentPassword);
        edtNewPassword = findViewById(R.id.edtNewPassword);
        edtConfirmPassword = findViewById(R.id.edtConfirmPassword);
        findViewById(R.id.btnSave).setOnClickListener(v -> save());
    }

    public void save() {
        // Neither password is trimmed, so leading or trailing spaces are sent and stored as typed.
        String current = edtCurrentPassword.getText().toString();
        String password = edtNewPassword.getText().toString();
        if (current.isEmpty() || password.isEmpty()) {
            DialogUtils.showMessage(this, R.string.error_password_empty);
            return;
        }
        // The confirmation is checked only after both required fields are non-empty; equals means
        // case and spaces must match exactly.
        if (!password.equals(edtConfirmPassword.getText().toString())) {
            DialogUtils.showMessage(this, R.string.error_password_mismatch);
            return;
        }
        PassengerDbHelper db = PassengerDbHelper.getInstance(this);
        // A copy of the id map is taken, so adding the password keys never changes the map the
        // helper returned.
        Map<String, Object> body = new HashMap<>(db.getUserIdAndFleetId());
        body.put("oldPassword", current);
        body.put("newPassword", password);
        callApi(ApiClient.createApi(this, PassengerService.class).changePassword(body), true, reply -> {
            if (reply.getReturnCode() == 200) {
                // The local row is updated only after the server accepts the change, so a failed
                // call leaves the stored password as it was.
                db.updatePassword(password);
                DialogUtils.showToast(this, R.string.change_password_ok, false);
                finish();
            } else {
                DialogUtils.showMessage(this, R.string.error_wrong_current_password);
            }
        });
    }
}
