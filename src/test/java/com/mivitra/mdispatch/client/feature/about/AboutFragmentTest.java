/*
 * Drives the About page of the main screen under Robolectric. Each test signs in with a
 * dispatch-info JSON, opens the About item from the navigation menu, drains the main looper and
 * then inspects the AboutFragment held in the main container. The defaultContent flag in that JSON
 * picks the layout. When it is true, the built-in views show the version, support contacts and
 * terms links. When it is false, a url is given and the web view loads it from StandIn.URL. Clicks
 * are checked through the intents the shadow activity records, which are read one at a time in
 * start order.
 */
package com.mivitra.mdispatch.client.feature.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.StandIn;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    /**
     * Dispatch info whose about.mDispatcherApp.defaultContent is true, so the fragment keeps its
     * built-in views and hides the web view.
     */
    private static final String DEFAULT_ABOUT = "{\"about\":{\"mDispatcherApp\":{\"defaultContent\":true}}}";

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = StandIn.setUp();
    }

    /**
     * The sign-in must come before the activity is built, so the screen is created with the
     * dispatch info already stored. The looper idle lets the fragment transaction started by the
     * menu click commit before findFragmentById looks for it.
     */
    private QUpMainActivity mainScreen(String dispatchInfo) {
        StandIn.signedIn(context, "demo", "u-demo-1", dispatchInfo);
        QUpMainActivity activity = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.navAbout);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AboutFragment about(QUpMainActivity activity) {
        return (AboutFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /**
     * An email click starts a chooser, so the real email intent is taken from the chooser's
     * EXTRA_INTENT and its first recipient is returned. getNextStartedActivity also consumes that
     * intent, so the next call sees only later starts.
     */
    private static String chosenEmail(QUpMainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
    }

    @Test
    public void theDefaultAboutPageShowsVersionSupportAndTheTermsLinks() {
        QUpMainActivity activity = mainScreen(DEFAULT_ABOUT);
        AboutFragment about = about(activity);

        assertEquals(View.GONE, about.wvAbout.getVisibility());
        assertEquals("Version 4.6.4105 (R71014)", about.mAppVersion.getText().toString());
        assertEquals("support@dispatch.example", about.tvIfYou.getText().toString());

        about.tvIfYou.performClick();
        assertEquals("support@dispatch.example", chosenEmail(activity));
        // Idling between clicks lets pending main-thread work from one click finish before the
        // next click is made.
        shadowOf(Looper.getMainLooper()).idle();
        about.txtEmailSupport2.performClick();
        assertEquals("helpdesk@dispatch.example", chosenEmail(activity));
        shadowOf(Looper.getMainLooper()).idle();
        about.txtHotlineAbout.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI keeps a space after "tel:", so the expected text is built the same way from
        // the string resource.
        assertEquals("tel: " + activity.getString(R.string.hotlineNumber), dial.getData().toString());
        assertEquals(View.VISIBLE, about.llContainPhone.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        about.llContainPhone.findViewById(R.id.tvPhoneSupport).performClick();
        dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel: " + activity.getString(R.string.phone_support), dial.getData().toString());

        // The terms text holds two clickable spans in order. The first opens the terms screen with
        // fromAction 1 and the second with fromAction 2, which is how TermOfUseActivity chooses
        // between the terms page and the privacy page.
        Spanned terms = (Spanned) about.mTermsOfUser.getText();
        ClickableSpan[] links = terms.getSpans(0, terms.length(), ClickableSpan.class);
        links[0].onClick(about.mTermsOfUser);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("fromAction", 0));
        links[1].onClick(about.mTermsOfUser);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("fromAction", 0));
    }

    @Test
    public void aCustomAboutPageIsLoadedFromTheImageBaseUrl() {
        QUpMainActivity activity = mainScreen(
                "{\"about\":{\"mDispatcherApp\":{\"defaultContent\":false,\"url\":\"about/smsfleet.html\"}}}");
        AboutFragment about = about(activity);

        assertEquals(View.VISIBLE, about.wvAbout.getVisibility());
        assertEquals(View.GONE, about.rlOldFlow.getVisibility());
        // With defaultContent false, the url is resolved against StandIn.URL, so the relative path
        // is appended to that base and JavaScript is switched on for the page.
        assertEquals(StandIn.URL + "about/smsfleet.html", shadowOf(about.wvAbout).getLastLoadedUrl());
        assertTrue(about.wvAbout.getSettings().getJavaScriptEnabled());
    }
}
