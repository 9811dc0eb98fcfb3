/*
 * Connects AboutFragment's view fields and click handlers to its inflated layout, and later
 * disconnects them. The constructor looks up each needed view from the source view, failing if one
 * is missing or of the wrong type. It wires four click views to the fragment's handler methods
 * through debouncing listeners. It keeps those four views so unbind can clear their listeners
 * after nulling the fragment's fields.
 */
package com.mivitra.mdispatch.client.feature.about;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.core.utils.JustifiedTextView;

public class AboutFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state is how unbind detects a second call.
   */
  public AboutFragment target;

  /**
   * Each of these four holds a view that got a click listener, kept so unbind can remove it.
   */
  public View viewTvIfYou;

  public View viewTxtEmailSupport2;

  public View viewTxtHotlineAbout;

  /**
   * tvPhoneSupport is bound for its click only, with no matching fragment field.
   */
  public View viewTvPhoneSupport;

  @UiThread
  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener: looked up once as a plain View,
    // then cast for the field.
    View view;
    target.mAppVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'mAppVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvIfYou, "field 'tvIfYou' and method 'onEmailSupportClick'");
    target.tvIfYou = Utils.castView(view, R.id.tvIfYou, "field 'tvIfYou'", TextView.class);
    viewTvIfYou = view;
    // DebouncingOnClickListener drops clicks arriving in quick succession, so a double tap does
    // not open two choosers or dialers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailSupportClick();
      }
    });
    target.justiText = Utils.findRequiredViewAsType(source, R.id.justiText, "field 'justiText'", JustifiedTextView.class);
    target.txtWebsite = Utils.findRequiredViewAsType(source, R.id.txtWebsite, "field 'txtWebsite'", TextView.class);
    target.mTermsOfUser = Utils.findRequiredViewAsType(source, R.id.txtTermsOfUser, "field 'mTermsOfUser'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txtEmailSupport2, "field 'txtEmailSupport2' and method 'onEmailSupport2Click'");
    target.txtEmailSupport2 = Utils.castView(view, R.id.txtEmailSupport2, "field 'txtEmailSupport2'", TextView.class);
    viewTxtEmailSupport2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailSupport2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtHotlineAbout, "field 'txtHotlineAbout' and method 'onHotlineClick'");
    target.txtHotlineAbout = Utils.castView(view, R.id.txtHotlineAbout, "field 'txtHotlineAbout'", TextView.class);
    viewTxtHotlineAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHotlineClick();
      }
    });
    target.tvTextIF = Utils.findRequiredViewAsType(source, R.id.tvTextIF, "field 'tvTextIF'", TextView.class);
    target.wvAbout = Utils.findRequiredViewAsType(source, R.id.wvAbout, "field 'wvAbout'", WebView.class);
    target.rlOldFlow = Utils.findRequiredViewAsType(source, R.id.rlOldFlow, "field 'rlOldFlow'", RelativeLayout.class);
    target.llContainPhone = Utils.findRequiredViewAsType(source, R.id.llContainPhone, "field 'llContainPhone'", LinearLayout.class);
    // The description names only the method because no field is bound for this view.
    view = Utils.findRequiredView(source, R.id.tvPhoneSupport, "method 'onPhoneSupportClick'");
    viewTvPhoneSupport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneSupportClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutFragment target = this.target;
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppVersion = null;
    target.tvIfYou = null;
    target.justiText = null;
    target.txtWebsite = null;
    target.mTermsOfUser = null;
    target.txtEmailSupport2 = null;
    target.txtHotlineAbout = null;
    target.tvTextIF = null;
    target.wvAbout = null;
    target.rlOldFlow = null;
    target.llContainPhone = null;

    // Listeners are removed after the fields are nulled; each of these views holds a listener that
    // references the fragment.
    viewTvIfYou.setOnClickListener(null);
    viewTvIfYou = null;
    viewTxtEmailSupport2.setOnClickListener(null);
    viewTxtEmailSupport2 = null;
    viewTxtHotlineAbout.setOnClickListener(null);
    viewTxtHotlineAbout = null;
    viewTvPhoneSupport.setOnClickListener(null);
    viewTvPhoneSupport = null;
  }
}
