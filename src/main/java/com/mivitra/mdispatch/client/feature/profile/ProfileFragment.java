/*
 * Shows the passenger's stored profile as read-only fields and leaves all editing to
 * ProfileEditActivity. loadProfile reads PassengerInfo and DispatchInfo from PassengerDbHelper and
 * fills the text fields. It also starts a Glide avatar load whose callbacks hide the progress
 * view, and it sets the delete-account button's visibility from the social setting's partner flag.
 * The edit menu item sends the displayed values to ProfileEditActivity with request code 1. A
 * RESULT_OK reply for that code shows a toast and runs loadProfile again.
 */
package com.mivitra.mdispatch.client.feature.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.core.app.DispatchFragment;
import com.mivitra.mdispatch.client.core.control.RoundedImageView;
import com.mivitra.mdispatch.client.feature.about.TermOfUseActivity;

import java.util.Locale;

import unnamed.AppSettings;
import com.bumptech.glide.BitmapRequestBuilder;
import unnamed.DialogUtils;
import unnamed.DispatchInfo;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import unnamed.PassengerDbHelper;
import unnamed.PassengerInfo;

public class ProfileFragment extends DispatchFragment {

    /**
     * loadProfile sets this button's visibility from the social setting's partner flag; a click
     * opens the deletion page.
     */
    @BindView(R.id.btn_delete_account)
    public Button btnDeleteAccount;
    @BindView(R.id.edtPhoneProfile)
    public EditText mEditTextPhone;
    @BindView(R.id.edtEmailProfile)
    public EditText mEditTextEmail;
    @BindView(R.id.edtLastName)
    public EditText mEditTextLastName;
    @BindView(R.id.edtFirstName)
    public EditText mEditTextFirstName;
    @BindView(R.id.edtQueueArea)
    public EditText edtQueueArea;
    @BindView(R.id.imAvatarProfile)
    public RoundedImageView mAvatarProfile;
    @BindView(R.id.tvFullName)
    public TextView tvFullName;
    /**
     * Made visible when an avatar load starts, and hidden by either Glide callback or at once when
     * there is no avatar path.
     */
    @BindView(R.id.progressAvatar)
    public View mProgressAvatar;

    /**
     * Builds the deletion page address from the partner weblink, fleet token, user id and device
     * language, then opens it in TermOfUseActivity under the "link" extra. For link L, token F,
     * user U and language "en" the result is "L?f=F&t=mDispatcher&userId=U&language=en". The
     * values are inserted as they stand, with no URL encoding.
     */
    @OnClick(R.id.btn_delete_account)
    public void onDeleteAccountClick() {
        DispatchInfo dispatchInfo = PassengerDbHelper.getInstance(getActivity()).getDispatchInfo();
        DispatchInfo.SocialSetting socialSetting = dispatchInfo.getSocialSetting();
        String fleetToken = AppSettings.getInstance(getActivity()).getFleetToken();
        String userId = PassengerDbHelper.getInstance(getActivity()).getUserId();
        String link = socialSetting.getDeletionWeblinkPartner();
        String deleteAccountUrl = String.format(Locale.US, "%s?f=%s&t=mDispatcher&userId=%s&language=%s", link, fleetToken, userId, Locale.getDefault().getLanguage());
        Intent mIntent = new Intent(getActivity(), TermOfUseActivity.class);
        mIntent.putExtra("link", deleteAccountUrl);
        startActivity(mIntent);
    }

    @OnClick(R.id.btn_change_pass)
    public void onChangePassClick() {
        openActivity(ChangePassActivity.class);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // Needed so that onCreateOptionsMenu runs and the edit action appears.
        setHasOptionsMenu(true);
        setTitle(R.string.menu_profile);

        // The fields stay disabled so the screen is read-only; changes go through openEditProfile.
        mEditTextPhone.setEnabled(false);
        mEditTextFirstName.setEnabled(false);
        mEditTextLastName.setEnabled(false);
        mEditTextEmail.setEnabled(false);

        edtQueueArea.setEnabled(false);

        loadProfile();
    }

    @Override
    public int getLayoutId() {
        return R.layout.profile_activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Any other item returns false without calling super, so it is left unhandled here.
            case R.id.actionEdit:
                openEditProfile();
                return true;
        }
        return false;
    }

    /**
     * Runs again after a successful edit and overwrites every field from the database. When no
     * PassengerInfo is stored the fields keep their current text, but the delete-button check
     * below still runs.
     */
    public final void loadProfile() {
        // load profile from Db
        PassengerInfo passengerInfo = PassengerDbHelper.getInstance(getActivity()).getPassengerInfo();
        if(passengerInfo != null) {
            // Joins the names with a single space, so first "A" and last "B" give "A B".
            tvFullName.setText(String.format("%s %s", passengerInfo.getFirstName(), passengerInfo.getLastName()));

            mEditTextPhone.setText(passengerInfo.getPhoneFormat().getFull());
            mEditTextEmail.setText(passengerInfo.getEmail());
            mEditTextLastName.setText(passengerInfo.getLastName());
            mEditTextFirstName.setText(passengerInfo.getFirstName());

            edtQueueArea.setText(passengerInfo.getDispatcherInfo().getQueuingArea().getName());

            if (!TextUtils.isEmpty(passengerInfo.getAvatar())) {
                mProgressAvatar.setVisibility(View.VISIBLE);
                // Plain concatenation: the settings image base is prefixed to the stored avatar
                // path with no separator added.
                String imageUrl = AppSettings.getInstance(getActivity()).getImageUrl() + passengerInfo.getAvatar();

                BitmapRequestBuilder<String, Bitmap>  request = Glide
                        .with(this)
                        .load(imageUrl)
                        .asBitmap();
                // handle exception avatar
                request.listener(new RequestListener<String, Bitmap>() {
                    // Both callbacks return false so Glide goes on with its default handling,
                    // setting the bitmap on mAvatarProfile or applying its failure handling; the
                    // callbacks only hide the spinner.
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        mProgressAvatar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mProgressAvatar.setVisibility(View.GONE);
                        return false;
                    }
                });
                // into builds and starts the request, so the listener has to be attached before
                // this call.
                request.into(mAvatarProfile);
            } else {
                // With no avatar path there is nothing to load, so the spinner is hidden straight
                // away.
                mProgressAvatar.setVisibility(View.GONE);
            }
        }

        // check show button delete with current project (Android Partner only)
        DispatchInfo dispatchInfo = PassengerDbHelper.getInstance(getActivity()).getDispatchInfo();
        DispatchInfo.SocialSetting socialSetting = dispatchInfo.getSocialSetting();
        // Visibility is set on every call, so a reload reflects the current flag either way.
        if (socialSetting.getShowDeleteButton().isAndroidPartner()) {
            btnDeleteAccount.setVisibility(View.VISIBLE);
        } else {
            btnDeleteAccount.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the values currently displayed rather than fresh database values, except "url", which
     * is the avatar path read from PassengerDbHelper. Request code 1 ties this call to
     * onActivityResult.
     */
    public final void openEditProfile() {
        Intent openEditProfile = new Intent(getActivity(), ProfileEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "ProfileActivity");
        bundle.putString("email", mEditTextEmail.getText().toString());
        bundle.putString("ln", mEditTextLastName.getText().toString());
        bundle.putString("fn", mEditTextFirstName.getText().toString());
        bundle.putString("fullN", tvFullName.getText().toString());
        bundle.putString("queuing", edtQueueArea.getText().toString());
        bundle.putString("url", PassengerDbHelper.getInstance(getActivity()).getAvatar());
        openEditProfile.putExtras(bundle);
        startActivityForResult(openEditProfile, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request code 1 shows the toast and reloads; super is called in
        // every case.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                DialogUtils.showToast(getActivity(), getString(R.string.change_profile_ok), false);
                loadProfile();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
