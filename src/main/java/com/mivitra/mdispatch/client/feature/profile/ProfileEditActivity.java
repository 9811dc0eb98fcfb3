/*
 * Fills the form and header from the launching intent's extras, and loads the avatar with Glide
 * only when a path is given. Save validates the trimmed fields and posts them with the user and
 * fleet ids. A 200 reply is merged into the stored passenger row before finishing. Any other code
 * shows an error and keeps the screen open.
 */
package com.mivitra.mdispatch.client.feature.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.control.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.AppSettings;
import unnamed.DialogUtils;
import unnamed.PassengerDbHelper;
import unnamed.PassengerInfo;
import unnamed.PassengerService;

/**
 * Edits the first name, last name and e-mail that ProfileFragment passes in its extras ("fn",
 * "ln", "email"; "fullN", "queuing" and the avatar "url" are shown). Saving sends them to the
 * server, stores the reply with PassengerDbHelper.updatePassengerInfo and returns RESULT_OK.
 */
public class ProfileEditActivity extends DispatchActivity {

    public EditText edtFirstName;
    public EditText edtLastName;
    public EditText edtEmail;

    @Override
    public int getLayoutId() {
        return R.layout.profile_edit_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.edit_profile);
        // Assumes the intent carries extras; without them getExtras returns null and the calls
        // below throw.
        Bundle extras = getIntent().getExtras();
        edtFirstName = findViewById(R.id.edtFirstName);
        edtLastName = findViewById(R.id.edtLastName);
        edtEmail = findViewById(R.id.edtEmail);
        edtFirstName.setText(extras.getString("fn"));
        edtLastName.setText(extras.getString("ln"));
        edtEmail.setText(extras.getString("email"));
        ((TextView) findViewById(R.id.tvFullName)).setText(extras.getString("fullN"));
        ((TextView) findViewById(R.id.tvQueueArea)).setText(extras.getString("queuing"));
        // The extra holds a path relative to the configured image base URL, which is prefixed
        // here; a null or empty path skips loading and leaves the image view untouched.
        String avatar = extras.getString("url");
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(this).load(AppSettings.getInstance(this).getImageUrl() + avatar).asBitmap()
                    .into((RoundedImageView) findViewById(R.id.imAvatar));
        }
        findViewById(R.id.btnSave).setOnClickListener(v -> save());
    }

    public void save() {
        String firstName = edtFirstName.getText().toString().trim();
        String lastName = edtLastName.getText().toString().trim();
        String email = edtEmail.getText().toString().trim();
        // Values are trimmed first, so a field of only spaces counts as empty.
        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty()) {
            DialogUtils.showMessage(this, R.string.error_profile_required);
            return;
        }
        PassengerDbHelper db = PassengerDbHelper.getInstance(this);
        Map<String, Object> body = new HashMap<>(db.getUserIdAndFleetId());
        body.put("firstName", firstName);
        body.put("lastName", lastName);
        body.put("email", email);
        callApi(ApiClient.createApi(this, PassengerService.class).updateProfile(body), true, reply -> {
            if (reply.getReturnCode() != 200) {
                DialogUtils.showMessage(this, R.string.error_update_profile);
                return;
            }
            // The stored row is read and only name, e-mail and avatar are replaced with the
            // server's values, so every other column is kept; setEditedProfile(true) marks the row
            // as edited.
            PassengerInfo passenger = db.getPassengerInfo();
            passenger.setFirstName(reply.getPassenger().getFirstName());
            passenger.setLastName(reply.getPassenger().getLastName());
            passenger.setEmail(reply.getPassenger().getEmail());
            passenger.setAvatar(reply.getPassenger().getAvatar());
            passenger.setEditedProfile(true);
            db.updatePassengerInfo(passenger);
            // RESULT_OK is set only on this path, letting the caller tell a saved edit from a back
            // press.
            setResult(RESULT_OK);
            finish();
        });
    }
}
