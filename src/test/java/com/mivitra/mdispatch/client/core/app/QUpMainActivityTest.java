package com.mivitra.mdispatch.client.core.app;

import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.StandIn;
import com.mivitra.mdispatch.client.feature.about.AboutFragment;
import com.mivitra.mdispatch.client.feature.signin.FleetCodeActivity;
import com.mivitra.mdispatch.client.feature.signin.SignInActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppSettings;
import unnamed.DispatchInfo;
import unnamed.NavigationEvent;
import unnamed.PassengerDbHelper;

@RunWith(RobolectricTestRunner.class)
public class QUpMainActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = StandIn.setUp();
    }

    private static QUpMainActivity start(Intent intent) {
        return Robolectric.buildActivity(QUpMainActivity.class, intent).setup().get();
    }

    private String startedFromLauncher() {
        QUpMainActivity activity = start(null);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theLauncherOpensFleetCodeThenSignInUntilAPassengerIsSignedIn() {
        assertEquals(FleetCodeActivity.class.getName(), startedFromLauncher());

        AppSettings.getInstance(context).addFleetCode("demo");
        assertEquals(SignInActivity.class.getName(), startedFromLauncher());
    }

    @Test
    public void signedInTheMainScreenShowsItsPagesFromTheMenu() {
        StandIn.signedIn(context, "demo", "u-demo-1", "{}");
        QUpMainActivity activity = start(null);

        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.navAbout));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof AboutFragment);
        assertEquals(activity.getString(R.string.about), String.valueOf(activity.getSupportActionBar().getTitle()));
    }

    @Test
    public void eventThreeReloadsTheDispatchInfoStoresItAndPostsIt() {
        StandIn.signedIn(context, "smsfleet", "u-sms-1", "{}");
        List<DispatchInfo> posted = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onDispatchInfo(DispatchInfo info) {
                posted.add(info);
            }
        };
        DispatchActivity.BUS.register(subscriber);
        try {
            Intent intent = new Intent(context, QUpMainActivity.class).putExtra("event", new NavigationEvent(3, false));
            start(intent);
            waitFor(() -> !posted.isEmpty());
        } finally {
            DispatchActivity.BUS.unregister(subscriber);
        }

        DispatchInfo stored = PassengerDbHelper.getInstance(context).getDispatchInfo();
        assertEquals("about/smsfleet.html", stored.getAbout().getmDispatcherApp().getUrl());
        assertEquals("about/smsfleet.html", posted.get(0).getAbout().getmDispatcherApp().getUrl());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedOnTheBookPageAndTheMapTokenOnRequest() {
        StandIn.signedIn(context, "demo", "u-demo-1", "{}");
        AppSettings settings = AppSettings.getInstance(context);
        settings.setTokens("t-old", 0, "fleet", "m-old");
        QUpMainActivity activity = start(null);
        waitFor(() -> !settings.isAccessTokenExpired());

        activity.getMapToken();
        waitFor(() -> !"m-old".equals(settings.getTokenMap()));

        assertNotEquals("t-old", settings.getAccessToken());
        assertTrue(settings.getTokenMap().startsWith("m-"));
    }
}
