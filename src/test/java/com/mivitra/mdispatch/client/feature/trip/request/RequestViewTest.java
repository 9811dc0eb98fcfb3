/*
 * Checks the RequestView vehicle picker against a fixed list of three entries parsed with Gson,
 * the third being a Green group with Hybrid and Electric children. picker inflates a fresh view
 * into a new content root and registers the shared Chosen callback; tests read the last vehicle
 * type it recorded. One test covers how the seek bar maps progress to nodes and snaps on release.
 * Another covers touches before and after data arrives, and the last covers how the global
 * TAXI_GROUP flag switches a group between a horizontal strip and a radio group.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.gojo.dispatcher.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppFlags;
import unnamed.VehicleNear;

@RunWith(RobolectricTestRunner.class)
public class RequestViewTest {

    /**
     * The Green entry has a null di and a child array holding two entries. The other top-level
     * entries each carry a one-element di list with their own name.
     */
    private static final String VEHICLES = "["
            + "{\"vehicleType\":\"Sedan\",\"displayName\":\"Sedan\",\"di\":[\"Sedan\"]},"
            + "{\"vehicleType\":\"Van\",\"displayName\":\"Van\",\"di\":[\"Van\"]},"
            + "{\"vehicleType\":\"Green\",\"displayName\":\"Green\",\"di\":null,\"child\":["
            + "{\"vehicleType\":\"Hybrid\",\"displayName\":\"Hybrid\",\"di\":[\"Hybrid\"]},"
            + "{\"vehicleType\":\"Electric\",\"displayName\":\"Electric\",\"di\":[\"Electric\"]}]}]";

    /** Keeps the vehicle types the picker reports. */
    static class Chosen implements RequestView.RequestViewCallback {
        /**
         * Entries are appended in call order, so the last element is the most recent selection
         * reported.
         */
        final List<String> changes = new ArrayList<>();

        @Override
        public void backToHome() {
        }

        @Override
        public void onVehicleChanged(String vehicleType, boolean isAnimation) {
            changes.add(vehicleType);
        }

        @Override
        public void onVehicleClick(String vehicleType) {
        }
    }

    /**
     * JUnit builds a new instance per test, so this captures the global flag before each test.
     * tearDown restores it after a test changes it.
     */
    private final boolean taxiGroup = AppFlags.TAXI_GROUP;
    private final Chosen chosen = new Chosen();
    private AppCompatActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
    }

    @After
    public void tearDown() {
        AppFlags.TAXI_GROUP = taxiGroup;
    }

    private RequestView picker() {
        FrameLayout root = new FrameLayout(host);
        host.setContentView(root);
        // Inflating with attachToRoot false and then adding the view keeps the typed RequestView
        // reference while giving it layout params from the root.
        RequestView view = (RequestView) host.getLayoutInflater().inflate(R.layout.request_view, root, false);
        root.addView(view);
        view.setListener(chosen);
        return view;
    }

    static List<VehicleNear> vehicles() {
        // Parsing goes through VehicleNear's own adapter, registered for that type, rather than
        // Gson's default mapping.
        Gson gson = new GsonBuilder().registerTypeAdapter(VehicleNear.class, new VehicleNear.VehicleNearAdapter()).create();
        return gson.fromJson(VEHICLES, new TypeToken<List<VehicleNear>>() {}.getType());
    }

    @Test
    public void theSeekBarRoundsProgressToTheNearestNodeAndSnapsToIt() {
        RequestView view = picker();
        view.setVehicleNears(vehicles());
        VehSeekBar bar = view.mVehSeekBar;
        // Three nodes on a maximum of 1500 sit at 0, 750 and 1500, with 750 between neighbours.
        assertEquals(1500, bar.getMax());

        // Each pair is a progress value and its expected node, rounded to the nearest node.
        // 374/750 is just under 0.5 and stays on node 0, while 375/750 = 0.5 rounds up to node 1.
        // Likewise, 1124 gives node 1 and 1125 (1.5) gives node 2.
        int[][] progressToNode = {{0, 0}, {374, 0}, {375, 1}, {750, 1}, {1124, 1}, {1125, 2}, {1500, 2}};
        for (int[] pair : progressToNode) {
            bar.setProgress(pair[0]);
            assertEquals("progress " + pair[0], pair[1], bar.getNodeIndex(bar));
        }

        // 900/750 = 1.2 is nearest node 1. With progressChangeCount set to 2 between start and
        // stop of tracking, the bar is expected to settle at 750 within the 500 ms the looper is
        // advanced and to report Van, the second entry.
        bar.setProgress(900);
        bar.onStartTrackingTouch(bar);
        bar.progressChangeCount = 2;
        bar.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(750, bar.getProgress());
        assertEquals("Van", chosen.changes.get(chosen.changes.size() - 1));
    }

    /**
     * Sends a down and an up event 50 ms apart at horizontal position x and vertical position 10.
     */
    private static void tap(View view, float x) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void aTapBeforeTheVehiclesArriveIsIgnoredAndATapOnTheThumbEndsTheDrag() {
        RequestView view = picker();
        VehSeekBar bar = view.mVehSeekBar;
        // The tap at x 300 comes before any vehicles are set. The test only requires it to pass
        // without effect or error.
        shadowOf(Looper.getMainLooper()).idle();
        tap(bar, 300);

        view.setVehicleNears(vehicles());
        shadowOf(Looper.getMainLooper()).idle();
        // The thumb's bounds are offset by the left padding to get a view coordinate on the
        // thumb's centre. After this tap the bar must no longer be pressed.
        tap(bar, bar.getPaddingLeft() + bar.thumbLayer.getBounds().centerX());
        assertFalse(bar.isPressed());
    }

    @Test
    public void aVehicleGroupIsAStripInGroupModeAndARadioGroupOtherwise() {
        AppFlags.TAXI_GROUP = true;
        RequestView grouped = picker();
        grouped.setVehicleNears(vehicles());
        // In group mode the strip container holds a single child once the list is set.
        assertEquals(1, grouped.mContainerVehicleHorizontalScrollView.getChildCount());
        // Selecting the Green group shows the strip and reports its first child, Hybrid. Selecting
        // the plain Sedan hides the strip again and reports Sedan itself.
        grouped.updateVehicleNear("Green", false);
        assertEquals(View.VISIBLE, grouped.mContainerVehicleHorizontalScrollView.getVisibility());
        assertEquals("Hybrid", chosen.changes.get(chosen.changes.size() - 1));
        grouped.updateVehicleNear("Sedan", false);
        assertEquals(View.GONE, grouped.mContainerVehicleHorizontalScrollView.getVisibility());
        assertEquals("Sedan", chosen.changes.get(chosen.changes.size() - 1));

        // A standalone strip given an empty list must not throw.
        new VehicleHorizontalScrollView(host).setVehicleNears(new ArrayList<>());

        AppFlags.TAXI_GROUP = false;
        RequestView radios = picker();
        radios.setVehicleNears(vehicles());
        // Without group mode the seek bar is hidden and the group becomes one VehicleRadioGroup
        // whose children are its options. Clicking child 1 then reports Electric.
        assertEquals(View.GONE, radios.mVehSeekBar.getVisibility());
        assertEquals(1, radios.mVehicleRadioGroup.getChildCount());
        VehicleRadioGroup options = (VehicleRadioGroup) radios.mVehicleRadioGroup.getChildAt(0);
        radios.updateVehicleNear("Green", false);
        assertEquals(View.VISIBLE, radios.mContainerVehicleRadio.getVisibility());
        assertEquals("Hybrid", chosen.changes.get(chosen.changes.size() - 1));
        options.getChildAt(1).performClick();
        assertEquals("Electric", chosen.changes.get(chosen.changes.size() - 1));
    }
}
