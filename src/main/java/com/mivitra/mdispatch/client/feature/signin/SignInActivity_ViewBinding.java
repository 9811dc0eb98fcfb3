/*
 * Wires SignInActivity's views and handlers: each required view is looked up by id, cast into its
 * activity field where there is one, and given a listener that forwards to an activity method.
 * ButterKnife's findRequiredView throws when an id is missing from the layout, naming the field or
 * method in the message. Every view that gets a listener is also kept in a field here, so unbind
 * can detach exactly those listeners and then null the activity's fields. The constructors must
 * run on the UI thread after the layout is set.
 */
package com.mivitra.mdispatch.client.feature.signin;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gojo.dispatcher.R;

public class SignInActivity_ViewBinding implements Unbinder {
  public SignInActivity target;

  /**
   * These references exist so unbind can remove listeners; views that get only a field and no
   * listener, such as listCountryView and edtPassword, are not kept here.
   */
  public View viewTvCountryFlag;

  public View viewTvCountryCode;

  public View viewPhone;

  public View viewEdtVerifyCode;

  /**
   * The watcher instance is kept because removeTextChangedListener needs the same object that was
   * added.
   */
  public TextWatcher viewEdtVerifyCodeTextWatcher;

  public View viewTvCountryFlagForgot;

  public View viewTvCountryCodeForgot;

  public View viewTvForgotPass;

  public View viewTvTermOfUseSignup;

  public View viewTvPrivacy;

  public View viewBtnSend;

  public View viewBtnSubmitForgot;

  @UiThread
  public SignInActivity_ViewBinding(SignInActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignInActivity_ViewBinding(final SignInActivity target, View source) {
    this.target = target;

    View view;
    // The flag and the code view both call onClickCountry, so tapping either one does the same
    // thing. The debouncing listener drops rapid repeat clicks.
    view = Utils.findRequiredView(source, R.id.tvCountryFlag, "field 'tvCountryFlag' and method 'onClickCountry'");
    target.tvCountryFlag = Utils.castView(view, R.id.tvCountryFlag, "field 'tvCountryFlag'", TextView.class);
    viewTvCountryFlag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCountry();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCountryCode, "field 'tvCountryCode' and method 'onClickCountry'");
    target.tvCountryCode = Utils.castView(view, R.id.tvCountryCode, "field 'tvCountryCode'", TextView.class);
    viewTvCountryCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCountry();
      }
    });
    // The handler's boolean is returned as is: true tells the platform the editor action was
    // consumed, false lets default handling run. Only actionId is passed on; the view and KeyEvent
    // are dropped.
    view = Utils.findRequiredView(source, R.id.phone, "field 'mPhoneEdit' and method 'onEditorActionPhone'");
    target.mPhoneEdit = Utils.castView(view, R.id.phone, "field 'mPhoneEdit'", EditText.class);
    viewPhone = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return target.onEditorActionPhone(actionId);
      }
    });
    view = Utils.findRequiredView(source, R.id.edtVerifyCode, "field 'mCodeVerify' and method 'onTextChangeVerifyCode'");
    target.mCodeVerify = Utils.castView(view, R.id.edtVerifyCode, "field 'mCodeVerify'", EditText.class);
    viewEdtVerifyCode = view;
    // Only onTextChanged forwards, passing the full current text each time; for example, typing a
    // fourth digit after "123" calls onTextChangeVerifyCode with "1234".
    viewEdtVerifyCodeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChangeVerifyCode(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEdtVerifyCodeTextWatcher);
    target.listCountryView = Utils.findRequiredViewAsType(source, R.id.listCountryView, "field 'listCountryView'", ListView.class);
    // The forgot-password pair mirrors the sign-in country pair, with both views calling
    // onCountryCodeClickForgot.
    view = Utils.findRequiredView(source, R.id.tvCountryFlagForgot, "field 'tvCountryFlagForgot' and method 'onCountryCodeClickForgot'");
    target.tvCountryFlagForgot = Utils.castView(view, R.id.tvCountryFlagForgot, "field 'tvCountryFlagForgot'", TextView.class);
    viewTvCountryFlagForgot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCountryCodeClickForgot();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCountryCodeForgot, "field 'tvCountryCodeForgot' and method 'onCountryCodeClickForgot'");
    target.tvCountryCodeForgot = Utils.castView(view, R.id.tvCountryCodeForgot, "field 'tvCountryCodeForgot'", TextView.class);
    viewTvCountryCodeForgot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCountryCodeClickForgot();
      }
    });
    target.edtPhoneForgot = Utils.findRequiredViewAsType(source, R.id.edtPhoneForgot, "field 'edtPhoneForgot'", EditText.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvForgotPass, "field 'tvForgotPass' and method 'onForgotClick'");
    target.tvForgotPass = Utils.castView(view, R.id.tvForgotPass, "field 'tvForgotPass'", TextView.class);
    viewTvForgotPass = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForgotClick();
      }
    });
    target.cbTerm = Utils.findRequiredViewAsType(source, R.id.cb_tou, "field 'cbTerm'", CheckBox.class);
    // These four views have no activity field; they are found only to attach click handlers, and
    // the stored reference is what lets unbind detach them.
    view = Utils.findRequiredView(source, R.id.tvTermOfUseSignup, "method 'onClickTermOfUse'");
    viewTvTermOfUseSignup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTermOfUse();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPrivacy, "method 'onClickPrivacy'");
    viewTvPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPrivacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send, "method 'onClickSend'");
    viewBtnSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSubmitForgot, "method 'onResetPassword'");
    viewBtnSubmitForgot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResetPassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Taking and clearing target first makes a second unbind throw, since listeners would
    // otherwise be removed from already-nulled references.
    SignInActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCountryFlag = null;
    target.tvCountryCode = null;
    target.mPhoneEdit = null;
    target.mCodeVerify = null;
    target.listCountryView = null;
    target.tvCountryFlagForgot = null;
    target.tvCountryCodeForgot = null;
    target.edtPhoneForgot = null;
    target.edtPassword = null;
    target.tvForgotPass = null;
    target.cbTerm = null;

    // Each listener is removed before its reference is nulled, so the view no longer calls back
    // into the activity after unbinding.
    viewTvCountryFlag.setOnClickListener(null);
    viewTvCountryFlag = null;
    viewTvCountryCode.setOnClickListener(null);
    viewTvCountryCode = null;
    ((TextView) viewPhone).setOnEditorActionListener(null);
    viewPhone = null;
    ((TextView) viewEdtVerifyCode).removeTextChangedListener(viewEdtVerifyCodeTextWatcher);
    viewEdtVerifyCodeTextWatcher = null;
    viewEdtVerifyCode = null;
    viewTvCountryFlagForgot.setOnClickListener(null);
    viewTvCountryFlagForgot = null;
    viewTvCountryCodeForgot.setOnClickListener(null);
    viewTvCountryCodeForgot = null;
    viewTvForgotPass.setOnClickListener(null);
    viewTvForgotPass = null;
    viewTvTermOfUseSignup.setOnClickListener(null);
    viewTvTermOfUseSignup = null;
    viewTvPrivacy.setOnClickListener(null);
    viewTvPrivacy = null;
    viewBtnSend.setOnClickListener(null);
    viewBtnSend = null;
    viewBtnSubmitForgot.setOnClickListener(null);
    viewBtnSubmitForgot = null;
  }
}
