/*
 * Builds an About screen that either loads a remote page into a WebView or shows a local layout of
 * version, support email, phone, website and terms links taken from string resources.
 * onViewCreated picks the mode from the stored dispatch info, then fills the local views in both
 * modes. The click handlers, wired by the companion binding class, turn the email and phone views
 * into chooser and dialer intents. The terms text gets clickable spans that open TermOfUseActivity
 * with a fromAction code naming the document.
 */
package com.mivitra.mdispatch.client.feature.about;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.core.app.DispatchFragment;
import com.mivitra.mdispatch.client.core.utils.JustifiedTextView;

import unnamed.AppSettings;
import unnamed.DialogUtils;
import unnamed.DispatchInfo;
import unnamed.PassengerDbHelper;

public class AboutFragment extends DispatchFragment {

    @BindView(R.id.app_version)
    public TextView mAppVersion;

    @BindView(R.id.llContainPhone)
    public LinearLayout llContainPhone;

    @BindView(R.id.tvIfYou)
    public TextView tvIfYou;

    @BindView(R.id.justiText)
    public JustifiedTextView justiText;

    @BindView(R.id.txtWebsite)
    public TextView txtWebsite;

    @BindView(R.id.txtTermsOfUser)
    public TextView mTermsOfUser;

    @BindView(R.id.txtEmailSupport2)
    public TextView txtEmailSupport2;

    @BindView(R.id.txtHotlineAbout)
    public TextView txtHotlineAbout;

    @BindView(R.id.tvTextIF)
    public TextView tvTextIF;

    @BindView(R.id.wvAbout)
    public WebView wvAbout;

    @BindView(R.id.rlOldFlow)
    public RelativeLayout rlOldFlow;

    /**
     * Address left after stripping the font tags from the raw app_email_support resource; set in
     * onViewCreated and read by onEmailSupportClick.
     */
    public String supportEmail;

    @Override
    public int getLayoutId() {
        return R.layout.about_fragment;
    }

    @OnClick(R.id.tvIfYou)
    public void onEmailSupportClick() {
        // Subject and body are empty, so the mail app opens a draft addressed only to the support
        // address.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{supportEmail});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

        //need this to prompts email client only
        emailIntent.setType("message/rfc822");

        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    @OnClick(R.id.txtEmailSupport2)
    public void onEmailSupport2Click() {
        String emailSpannableTag = this.getResources().getString(R.string.app_email_support2);
        // These offsets assume the raw resource, with %s still literal, wraps the address in
        // exactly these tags: 21 characters before and 15 after. For example, <font
        // color=%s><b><u>NAME</u></b></font> yields NAME.
        int start = 21; //<font color=%s><b><u>
        int end = emailSpannableTag.length()-15; //</u></b></font>
        String email = emailSpannableTag.substring(start, end);
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        //need this to prompts email client only
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    @OnClick(R.id.txtHotlineAbout)
    public void onHotlineClick() {
        // No empty check here, unlike onPhoneSupportClick.
        String hotline = getString(R.string.hotlineNumber);
        try {
            String callWithNumber = "tel: "+hotline;
            // ACTION_DIAL only pre-fills the dialer, so no call permission is needed; the catch
            // covers startActivity throwing when no app handles the intent.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(callWithNumber));
            startActivity(callIntent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @OnClick(R.id.tvPhoneSupport)
    public void onPhoneSupportClick() {
        String phoneNumber = getString(R.string.phone_support);
        // An empty number means no phone support; onViewCreated likewise shows llContainPhone only
        // when this resource is non-empty.
        if(TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        try {
            String callWithNumber = "tel: "+phoneNumber;
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(callWithNumber));
            startActivity(callIntent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();

        PassengerDbHelper dbHelper = PassengerDbHelper.getInstance(activity);
        DispatchInfo.About about = dbHelper.getDispatchInfo().getAbout();
        // A null about section, or one flagged as default content, keeps the local layout.
        if(about != null && !about.getmDispatcherApp().isDefaultContent()) {
            // show the custom about page instead of the default content
            wvAbout.setVisibility(View.VISIBLE);
            rlOldFlow.setVisibility(View.GONE);

            // The progress opened below is closed from onPageFinished, so this client must be set
            // before loading starts.
            wvAbout.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    DialogUtils.closeMessage();
                }
            });
            DialogUtils.showProgress(getActivity());

            wvAbout.getSettings().setJavaScriptEnabled(true);
            // Configured image base URL with the about entry's relative path appended.
            String url = AppSettings.getInstance(activity).getImageUrl() + about.getmDispatcherApp().getUrl();
            wvAbout.loadUrl(url);
        }

        // From here everything runs in both modes, filling the local views even when rlOldFlow is
        // hidden.
        setTitle(R.string.about);

        // set version app
        String version = getResources().getString(R.string.app_version);
        String spannableTagEmail = getResources().getString(R.string.app_email_support);
        // The raw resource is read without format arguments, so removing both tag strings leaves
        // just the address, or an empty string if the resource held only the tags.
        supportEmail = spannableTagEmail
                .replace("<font color=%s><b><u>", "")
                .replace("</u></b></font>", "");
        version += " 4.6.4105 (R71014)";
        mAppVersion.setText(version);

        int linkColor = ContextCompat.getColor(getActivity(), R.color.link_color) ;

        // The same resource, now formatted with the link colour as a decimal int string, renders
        // the address bold, underlined and coloured.
        tvIfYou.setText(Html.fromHtml(
                getResources().getString(R.string.app_email_support,
                        String.valueOf(linkColor)
                )));

        justiText.setText(getString(R.string.app_textRule));
        txtWebsite.setMovementMethod(LinkMovementMethod.getInstance());
        if(TextUtils.isEmpty(supportEmail)) {
            tvTextIF.setVisibility(View.GONE);
        }
        applyTermsLinks(mTermsOfUser);

        if(!TextUtils.isEmpty(getString(R.string.phone_support))) {
            llContainPhone.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Appends please_read, the terms title, and_text, privacy and get_more in that order, placing
     * each span by running lengths. With lengths 12, 12, 5 and 14 for the first four, the terms
     * click span covers 12 to 24, the white colour 24 to 29 (and_text only), and the privacy click
     * span 29 to 43. get_more is appended last and stays plain.
     */
    public final void applyTermsLinks(TextView textView) {
        SpannableStringBuilder texBuilder = new SpannableStringBuilder(getString(R.string.please_read));
        texBuilder.append(getString(R.string.title_termsOfUseUnder));
        texBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
               openTermsOfUse();
            }
        }, texBuilder.length() - getString(R.string.title_termsOfUseUnder).length(), texBuilder.length(), 0);
        texBuilder.append(getString(R.string.and_text));
        texBuilder.setSpan(new ForegroundColorSpan(Color.WHITE),
                getString(R.string.title_termsOfUseUnder).length() + getString(R.string.please_read).length(),
                texBuilder.length(),
                0); // Span to set text color to white

        texBuilder.append(getString(R.string.privacy));
        texBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                openPrivacyPolicy();
            }
        }, texBuilder.length() - getString(R.string.privacy).length(), texBuilder.length(), 0);
        texBuilder.append(getString(R.string.get_more));
        // Without LinkMovementMethod, taps never reach the ClickableSpan handlers.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(texBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Opens only when a privacy link is configured; code 2 makes TermOfUseActivity load
     * link_privacy.
     */
    public void openPrivacyPolicy() {
        if(!TextUtils.isEmpty(getString(R.string.link_privacy))) {
            Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
            intent.putExtra("fromAction", 2);
            startActivity(intent);
        }
    }

    public void openTermsOfUse() {
        // Code 1 is the one value that makes TermOfUseActivity load link_term.
        if(!TextUtils.isEmpty(getString(R.string.link_term))) {
            Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
            intent.putExtra("fromAction", 1);
            startActivity(intent);
        }
    }

}
