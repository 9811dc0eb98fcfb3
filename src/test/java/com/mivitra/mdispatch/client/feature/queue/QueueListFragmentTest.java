/*
 * Drives QueueListFragment under Robolectric against a server process that each test starts on a
 * free port, so every test sees the queue as that server seeds it. setUp points both app URLs at
 * the server and signs a user in before any screen is built, and tearDown kills the process.
 * queuePage opens the queue page through the main activity's navigation and waits for the first
 * load. names reads the adapter's rows in order, and received asks StandIn how many requests for
 * an action reached this server. The tests cover search filtering across refreshes, deleting
 * checked rows, and picking a driver in assign mode.
 */
package com.mivitra.mdispatch.client.feature.queue;

import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.StandIn;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppSettings;
import unnamed.DriverSearchResult;

/** Each test has a stand-in server of its own, so the queue starts as data.json seeds it. */
@RunWith(RobolectricTestRunner.class)
public class QueueListFragmentTest {

    /**
     * Queuing-area JSON that StandIn.signedIn stores with the user; its coordinates are in
     * longitude, latitude order.
     */
    private static final String DEMO_INFO = "{\"queuingArea\":{\"queuingAreaId\":\"qa-demo\",\"name\":\"Union Station rank\","
            + "\"location\":{\"coordinates\":[-77.0063,38.8973],\"address\":\"50 Massachusetts Ave NE\"}}}";

    private Context context;
    private int port;
    private Process server;

    @Before
    public void setUp() throws Exception {
        // StandIn.setUp runs first because it yields the Context that AppSettings and the sign-in
        // below need.
        context = StandIn.setUp();
        port = StandIn.freePort();
        server = StandIn.startOwnServer(port);
        String url = "http://127.0.0.1:" + port + "/";
        // Both URLs point at this test's process before any activity is built, so every request
        // the screens make lands on this test's server.
        AppSettings.getInstance(context).setUrls(url, url);
        StandIn.signedIn(context, "demo", "u-demo-1", DEMO_INFO);
    }

    @After
    public void tearDown() {
        // Kills the server process after each test; the next test starts its own on the port
        // freePort gives it.
        server.destroy();
    }

    private static QueueListFragment queuePage() {
        QUpMainActivity main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
        // Selecting the queue item swaps the fragment in, and idling the main looper runs that
        // transaction so findFragmentById finds it.
        shadowOf(main).clickMenuItem(R.id.navQueue);
        shadowOf(Looper.getMainLooper()).idle();
        QueueListFragment page = (QueueListFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        // Returns only after the first queue load has filled the adapter; rows read before then
        // would be empty.
        waitFor(() -> page.adapter.getCount() > 0);
        return page;
    }

    private static List<String> names(QueueListFragment page) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.adapter.getCount(); i++) names.add(page.adapter.getItem(i).getFullName());
        return names;
    }

    private int received(String action) {
        // Counts the requests for the action that reached this test's server, identified by its
        // base URL.
        return StandIn.received("http://127.0.0.1:" + port + "/", action);
    }

    @Test
    public void theSearchFiltersTheQueueAndEachRefreshBringsTheServersQueueFiltered() throws Exception {
        QueueListFragment page = queuePage();
        assertEquals(List.of("Marco Rossi", "Ana Gomez", "Minh Nguyen"), names(page));
        // The query is applied on each text change; a lowercase fragment leaves the one matching
        // row, so matching ignores case.
        page.onQueryTextChange("ngu");
        waitFor(() -> page.adapter.getCount() == 1);
        assertEquals(List.of("Minh Nguyen"), names(page));
        // A query that no queued name matches empties the list; the requested drivers added below
        // are named to match it.
        page.onQueryTextChange("req");
        waitFor(() -> page.adapter.getCount() == 0);

        // The first confirm leaves the number field empty and the count checked below is 1, so
        // that confirm sends no request; the second asks for two drivers.
        page.showRequestCarDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.showRequestCarDialog();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.numberDrv)).setText("2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Refresh reloads from the server and re-applies the query still typed, so only the two
        // new drivers show out of the five now queued.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.actionRefresh));
        waitFor(() -> page.adapter.getCount() == 2);
        assertEquals(List.of("Requested Driver 1", "Requested Driver 2"), names(page));
        assertEquals(1, received("rqDrvQueue"));

        // Clearing the query shows the whole queue: the three seeded drivers plus the two
        // requested.
        page.onQueryTextChange("");
        waitFor(() -> page.adapter.getCount() == 5);
    }

    @Test
    public void deletingCheckedDriversAfterASearchRemovesThemAtOnceAndFromTheServersQueue() throws Exception {
        QueueListFragment page = queuePage();
        // Searching and then clearing puts the adapter through a filter pass, so the delete below
        // runs on rows that came back through filtering.
        page.onQueryTextChange("a");
        waitFor(() -> page.adapter.getCount() == 1);
        page.onQueryTextChange("");
        waitFor(() -> page.adapter.getCount() == 3);

        // Checks the second row, which the assertion below expects to be gone.
        page.mListViewDriver.setItemChecked(1, true);
        // The ActionMode for the checked rows lives in AbsListView's private mChoiceActionMode
        // field, so it is read by reflection to give onActionItemClicked the list's own mode.
        Field modeField = AbsListView.class.getDeclaredField("mChoiceActionMode");
        modeField.setAccessible(true);
        page.onActionItemClicked((ActionMode) modeField.get(page.mListViewDriver), new RoboMenuItem(R.id.actionDelete));
        // Asserted right after the click with no wait, so the row must leave the adapter before
        // the server answers.
        assertEquals(List.of("Marco Rossi", "Minh Nguyen"), names(page));

        // Only then is the server's removal awaited, and a fresh requestQueue shows that the
        // server's queue lacks the row too.
        waitFor(() -> received("removeFromQueue") == 1);
        page.requestQueue();
        waitFor(() -> page.adapter.getCount() == 2);
        assertEquals(List.of("Marco Rossi", "Minh Nguyen"), names(page));
    }

    @Test
    public void inAssignModeATappedDriverIsReturnedAndBackCancels() {
        // QueueListActivity starts its fragment in ASSIGN mode, where a tap returns a driver
        // instead of acting on the queue.
        ActivityController<QueueListActivity> picker = Robolectric.buildActivity(QueueListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        QueueListFragment page = (QueueListFragment) picker.get().getSupportFragmentManager().findFragmentById(R.id.queueContainer);
        assertEquals(QueueListFragment.QueueMode.ASSIGN, page.mode);
        waitFor(() -> page.adapter.getCount() == 3);

        // Tapping position 2, the third row, must hand back that row's driver in a serialized
        // "results" extra with RESULT_OK and finish the activity.
        shadowOf(page.mListViewDriver).performItemClick(2);

        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        DriverSearchResult picked = (DriverSearchResult) shadowOf(picker.get()).getResultIntent().getSerializableExtra("results");
        assertEquals("drv-3", picked.getUserId());
        assertTrue(picker.get().isFinishing());
        picker.destroy();
        // Destroying the activity must shut the fragment's scheduler down so no polling outlives
        // the screen.
        assertTrue(page.scheduler.isShutdown());

        QueueListActivity cancelled = Robolectric.buildActivity(QueueListActivity.class).setup().get();
        // A second picker left with back reports RESULT_CANCELED, the result that the Book page's
        // assign test answers by restoring its mode.
        cancelled.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
