/*
 * Connects a ProfileFragment to its inflated layout. The constructor looks up each required view
 * by id, casts it and stores it in the fragment's fields. It then wires the delete-account and
 * change-password buttons to the fragment's click methods. unbind reverses this by nulling the
 * fields and removing both click listeners, and it may run only once per binding.
 */
package com.mivitra.mdispatch.client.feature.profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.core.control.RoundedImageView;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null value marks the binding as already cleared.
   */
  public ProfileFragment target;

  public View viewDeleteAccount;

  /**
   * The change-password button has no fragment field, so this reference exists only so that unbind
   * can remove its listener.
   */
  public View viewChangePass;

  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // quoted text names the field in the error. Every bound view must therefore exist in the
    // inflated layout.
    target.mAvatarProfile = Utils.findRequiredViewAsType(source, R.id.imAvatarProfile, "field 'mAvatarProfile'", RoundedImageView.class);
    target.mEditTextPhone = Utils.findRequiredViewAsType(source, R.id.edtPhoneProfile, "field 'mEditTextPhone'", EditText.class);
    target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.edtEmailProfile, "field 'mEditTextEmail'", EditText.class);
    target.mEditTextLastName = Utils.findRequiredViewAsType(source, R.id.edtLastName, "field 'mEditTextLastName'", EditText.class);
    target.mEditTextFirstName = Utils.findRequiredViewAsType(source, R.id.edtFirstName, "field 'mEditTextFirstName'", EditText.class);
    target.tvFullName = Utils.findRequiredViewAsType(source, R.id.tvFullName, "field 'tvFullName'", TextView.class);
    target.mProgressAvatar = Utils.findRequiredView(source, R.id.progressAvatar, "field 'mProgressAvatar'");
    target.edtQueueArea = Utils.findRequiredViewAsType(source, R.id.edtQueueArea, "field 'edtQueueArea'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_delete_account, "field 'btnDeleteAccount' and method 'onDeleteAccountClick'");
    target.btnDeleteAccount = Utils.castView(view, R.id.btn_delete_account, "field 'btnDeleteAccount'", Button.class);
    viewDeleteAccount = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a double
    // tap does not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteAccountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_change_pass, "method 'onChangePassClick'");
    viewChangePass = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePassClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    // A second unbind fails here instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarProfile = null;
    target.mEditTextPhone = null;
    target.mEditTextEmail = null;
    target.mEditTextLastName = null;
    target.mEditTextFirstName = null;
    target.tvFullName = null;
    target.mProgressAvatar = null;
    target.edtQueueArea = null;
    target.btnDeleteAccount = null;

    // Removing the listeners stops the buttons from holding the fragment through the anonymous
    // click classes.
    viewDeleteAccount.setOnClickListener(null);
    viewDeleteAccount = null;
    viewChangePass.setOnClickListener(null);
    viewChangePass = null;
  }
}
