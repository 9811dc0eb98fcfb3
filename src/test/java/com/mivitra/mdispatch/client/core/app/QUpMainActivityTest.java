/*
 * Robolectric tests for QUpMainActivity. Each test starts from StandIn.setUp, so static state from
 * earlier tests is cleared and the app talks to the server at StandIn.URL. The launcher tests
 * start the activity with no intent and read which screen it forwards to. The other tests sign in,
 * either through the real screens or by storing a passenger directly. They then check screen
 * titles, the dispatch info posted on DispatchActivity.BUS, and token refresh in AppSettings.
 */
package com.mivitra.mdispatch.client.core.app;

import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.StandIn;
import com.mivitra.mdispatch.client.feature.signin.FleetCodeActivity;
import com.mivitra.mdispatch.client.feature.signin.SignInActivity;
import com.mivitra.mdispatch.client.feature.trip.NewBookFragment;
import com.squareup.otto.Subscribe;

import java.time.Duration;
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

    /**
     * With no intent and no signed-in passenger, the activity finishes at once, and the class it
     * started names the next screen.
     */
    private String startedFromLauncher() {
        QUpMainActivity activity = start(null);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theLauncherOpensFleetCodeThenSignInUntilAPassengerIsSignedIn() {
        assertEquals(FleetCodeActivity.class.getName(), startedFromLauncher());

        // A stored fleet code moves the launcher past the fleet-code screen to sign-in.
        AppSettings.getInstance(context).addFleetCode("demo");
        assertEquals(SignInActivity.class.getName(), startedFromLauncher());
    }

    @Test
    public void afterTheBookPagesConfirmationEachPageFromTheMenuShowsItsOwnTitleAndNoUpArrow() throws Exception {
        // Signs in through the fleet-code and sign-in screens with a password, so the launcher
        // opens the main screen.
        StandIn.signIn("demo", "2025550143", "secret1");
        QUpMainActivity activity = start(null);
        NewBookFragment book = (NewBookFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        // Waits until the request view shows and two driver markers are drawn from the server's
        // data before booking.
        waitFor(() -> book.mRequestView.getVisibility() == View.VISIBLE && book.driverMarkers.size() == 2);
        book.mButtonRequestCab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing request moves the book page to its confirmation step, which sets this title.
        assertEquals(activity.getString(R.string.confirmation), String.valueOf(activity.getSupportActionBar().getTitle()));

        book.showEtaDelayed(60L); // the pin's ETA comes just before the page changes
        // Each menu item is paired with the title it must show; the list ends on book so the final
        // check finds NewBookFragment again.
        int[][] pages = {{R.id.navQueue, R.string.menu_queue}, {R.id.navProfile, R.string.menu_profile},
                {R.id.navAbout, R.string.about}, {R.id.navBook, R.string.menu_book}};
        for (int[] page : pages) {
            assertTrue(shadowOf(activity).clickMenuItem(page[0]));
            // One second lets the page change and the delayed ETA above run before the title is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(activity.getString(page[1]), String.valueOf(activity.getSupportActionBar().getTitle()));
            // The home-as-up bit must be clear on every page, including after leaving the
            // confirmation step.
            assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof NewBookFragment);
    }

    @Test
    public void eventThreeReloadsTheDispatchInfoStoresItAndPostsIt() {
        // The dispatch info starts empty, so any value checked below can only come from the
        // reload.
        StandIn.signedIn(context, "smsfleet", "u-sms-1", "{}");
        List<DispatchInfo> posted = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onDispatchInfo(DispatchInfo info) {
                posted.add(info);
            }
        };
        // BUS is static, so the subscriber is removed in finally even if the wait times out, which
        // keeps later tests from receiving its events.
        DispatchActivity.BUS.register(subscriber);
        try {
            // Event 3 in the extra makes the activity reload the dispatch info when it starts.
            Intent intent = new Intent(context, QUpMainActivity.class).putExtra("event", new NavigationEvent(3, false));
            start(intent);
            waitFor(() -> !posted.isEmpty());
        } finally {
            DispatchActivity.BUS.unregister(subscriber);
        }

        // The reloaded info is both stored in PassengerDbHelper and posted, with the same about
        // URL for the fleet.
        DispatchInfo stored = PassengerDbHelper.getInstance(context).getDispatchInfo();
        assertEquals("about/smsfleet.html", stored.getAbout().getmDispatcherApp().getUrl());
        assertEquals("about/smsfleet.html", posted.get(0).getAbout().getmDispatcherApp().getUrl());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedOnTheBookPageAndTheMapTokenOnRequest() {
        StandIn.signedIn(context, "demo", "u-demo-1", "{}");
        AppSettings settings = AppSettings.getInstance(context);
        // An expiry of 0 makes the access token read as expired, so starting the activity must
        // fetch a new one; the map token is left as m-old.
        settings.setTokens("t-old", 0, "fleet", "m-old");
        QUpMainActivity activity = start(null);
        waitFor(() -> !settings.isAccessTokenExpired());

        // The map token is refreshed on this explicit request, and the new one keeps the m-
        // prefix.
        activity.getMapToken();
        waitFor(() -> !"m-old".equals(settings.getTokenMap()));

        assertNotEquals("t-old", settings.getAccessToken());
        assertTrue(settings.getTokenMap().startsWith("m-"));
    }
}
