/*
 * Starts TermOfUseActivity with one intent extra and checks which page its web view loads, the web
 * settings, the action bar title and how the screen closes. A "link" extra is loaded as given,
 * with an empty title. Without it, fromAction 1 loads the terms resource and any other value loads
 * the privacy resource under the privacy title. The page talks back through a JavaScript interface
 * registered as "JSBridge", which closes the screen only on a message whose "a" field is "close".
 */
package com.mivitra.mdispatch.client.feature.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;


import com.gojo.dispatcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TermOfUseActivityTest {

    /**
     * Only String and Integer values are put as extras, so any other type starts the activity with
     * no extra at all. setup() runs create through resume, so the web view has already loaded its
     * URL before the test reads it.
     */
    private static TermOfUseActivity start(String extra, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermOfUseActivity.class);
        if (value instanceof String) intent.putExtra(extra, (String) value);
        if (value instanceof Integer) intent.putExtra(extra, (Integer) value);
        return Robolectric.buildActivity(TermOfUseActivity.class, intent).setup().get();
    }

    private static String title(TermOfUseActivity activity) {
        // String.valueOf turns a null title into the text "null", so a missing title would not
        // pass for an empty one.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    @Test
    public void linkLoadsThatPageWithItsSettingsAndNoTitle() {
        TermOfUseActivity activity = start("link", "https://fleet.example/help");

        assertEquals("https://fleet.example/help", shadowOf(activity.webView).getLastLoadedUrl());
        WebSettings settings = activity.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getUseWideViewPort());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals("", title(activity));
    }

    @Test
    public void withoutLinkFromActionOneIsTheTermsAndAnyOtherThePrivacyPolicy() {
        TermOfUseActivity terms = start("fromAction", 1);
        assertEquals(terms.getString(R.string.link_term), shadowOf(terms.webView).getLastLoadedUrl());

        TermOfUseActivity privacy = start("fromAction", 2);
        assertEquals(privacy.getString(R.string.link_privacy), shadowOf(privacy.webView).getLastLoadedUrl());
        assertEquals(privacy.getString(R.string.privacy), title(privacy));
    }

    @Test
    public void thePageClosesTheScreenOnlyWithTheCloseMessage() {
        TermOfUseActivity activity = start("fromAction", 1);
        // ShadowWebView keeps the objects passed to addJavascriptInterface, so the bridge can be
        // called directly, just as the page's script would call it.
        TermOfUseActivity.JsBridge bridge = (TermOfUseActivity.JsBridge)
                ((ShadowWebView) shadowOf(activity.webView)).getJavascriptInterface("JSBridge");

        bridge.showMessageInNative("{\"a\":\"open\"}");
        assertFalse(activity.isFinishing());
        bridge.showMessageInNative("{\"a\":\"close\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upAndBackClose() {
        TermOfUseActivity up = start("fromAction", 1);
        // android.R.id.home is the Up button. The handler reports the item as consumed and
        // finishes the screen.
        assertTrue(up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(up.isFinishing());

        TermOfUseActivity back = start("fromAction", 1);
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }
}
