/*
 * Robolectric tests for QUpMap, the map view that picks a map fragment when initialized. show()
 * places it in a bare activity and waits for onMapLoaded. Each test then drives it through its
 * public calls and checks what reached the fragment's recorded map or the Recorder listener.
 * Touches are built as MotionEvents and dispatched to the fragment's view, so drags, taps and
 * double taps go through the fragment's own gesture handling. The map and host fields are replaced
 * on every show() call, while the one Recorder keeps counting across calls within a test.
 */
package com.mivitra.mapprovider.map;

import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.gojo.dispatcher.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;
import unnamed.CustomMapFragment;
import unnamed.MapMarker;
import unnamed.TencentMapFragment;

@RunWith(RobolectricTestRunner.class)
public class QUpMapTest {

    /**
     * Fixed points: Washington and Hong Kong lie outside the region where the Tencent map is
     * chosen, and Beijing and Shenzhen lie inside it, as the selection tests assert.
     */
    private static final LatLng WASHINGTON = new LatLng(38.8973, -77.0063);
    private static final LatLng BEIJING = new LatLng(39.9042, 116.4074);
    private static final LatLng HONG_KONG = new LatLng(22.3193, 114.1694);
    private static final LatLng SHENZHEN = new LatLng(22.5431, 114.0579);

    /** Counts the map's callbacks. */
    public static class Recorder extends QUpMap.MapListener {
        /**
         * Read against its value from before initialize, since show() may run several times in one
         * test on this one recorder.
         */
        public int loaded;
        public int requests;
        public int zooms;
        /**
         * One entry per onEnableClick call, in order, so a test can check that a drag disables
         * clicks and then restores them.
         */
        public final List<Boolean> clickEnabled = new ArrayList<>();

        @Override
        public void onMapLoaded() {
            loaded++;
        }

        @Override
        public void onRequest() {
            requests++;
        }

        @Override
        public void zoom() {
            zooms++;
        }

        @Override
        public void onEnableClick(boolean enableClick) {
            clickEnabled.add(enableClick);
        }
    }

    private final Recorder recorder = new Recorder();
    private AppCompatActivity host;
    private QUpMap map;

    /** A QUpMap in a screen, as the booking screens hold it, initialised and loaded. */
    private Fragment show(boolean preferTencent, LatLng at) {
        // A fresh activity on each call, so after a second show() in a test the map field points
        // at the new map.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        map = new QUpMap(host, Robolectric.buildAttributeSet().build());
        // The id is set before initialize so that the fragment it adds can be found by map.getId()
        // on the last line.
        map.setId(R.id.mainContainer);
        // 480 by 800 pixels, so the point (240, 400) used in drag() is the middle of the map.
        host.setContentView(map, new ViewGroup.LayoutParams(480, 800));
        // Taken before initialize, so the wait below needs exactly one new onMapLoaded and not one
        // left over from an earlier show() in the same test.
        int loaded = recorder.loaded;
        map.initialize(host.getSupportFragmentManager(), preferTencent, at, recorder);
        waitFor(() -> recorder.loaded == loaded + 1);
        return host.getSupportFragmentManager().findFragmentById(map.getId());
    }

    private static void touch(View view, int action, float x, float y, long down) {
        touch(view, action, x, y, down, SystemClock.uptimeMillis());
    }

    private static void touch(View view, int action, float x, float y, long down, long time) {
        // Meta state 0. The event goes through the view's dispatch as a real touch would, and
        // recycle returns it to the pool afterwards.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags from the middle of the map, along one line of latitude, and lets go. */
    private void drag(View view) {
        long down = SystemClock.uptimeMillis();
        // Moves left by 40 and then 50 pixels at a fixed y, 90 in all, which the caller expects to
        // move the centre east.
        touch(view, MotionEvent.ACTION_DOWN, 240, 400, down);
        touch(view, MotionEvent.ACTION_MOVE, 200, 400, down);
        touch(view, MotionEvent.ACTION_MOVE, 150, 400, down);
        touch(view, MotionEvent.ACTION_UP, 150, 400, down);
    }

    private void dragSettlesIntoOneRequest(Fragment fragment) throws InterruptedException {
        LatLng before = map.target();
        drag(fragment.getView());
        // Clicks are turned off when the drag starts and back on when it ends, in that order, with
        // no other calls.
        assertEquals(List.of(false, true), recorder.clickEnabled);
        assertTrue(map.target().longitude > before.longitude);

        waitFor(() -> recorder.requests == 1);
        // After the first request, 1.5 s of idling must bring no second one, so a single drag
        // yields exactly one request.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, recorder.requests);

        // A second drag moves the centre along the same latitude: it settles too.
        drag(fragment.getView());
        waitFor(() -> recorder.requests == 2);
    }

    private MapMarker<Object> marker(LatLng at) {
        return new MapMarker.MapMarkerBuilder<>().lat(at.latitude).lon(at.longitude).v(0.5f).u(0.5f).build();
    }

    @Test
    public void theGoogleMapTakesMarkersAndRoutesAndADragSettlesIntoOneRequest() throws Exception {
        CustomMapFragment fragment = (CustomMapFragment) show(false, WASHINGTON);
        // After newLatLngZoom with false, the zoom is expected to read 13.
        map.newLatLngZoom(WASHINGTON, false);
        assertEquals(13f, map.getZoomLevel(), 0f);

        Object added = map.addMarker(marker(WASHINGTON));
        map.addPolyline(new PolylineOptions().add(WASHINGTON, new LatLng(38.90, -77.03)));
        // The object addMarker returns is the very object the fragment's map holds.
        assertSame(added, fragment.googleMap.markers.get(0));
        // The polyline carries a colour set by QUpMap, since the PolylineOptions passed in give
        // none.
        assertEquals(Color.parseColor("#4A4A4A"), fragment.googleMap.polylines.get(0).getColor());

        dragSettlesIntoOneRequest(fragment);
    }

    @Test
    public void theTencentMapIsChosenInMainlandChinaWhenTheFleetPrefersIt() throws Exception {
        // Shenzhen is checked only for the fragment type; the second show() with Beijing replaces
        // map and host for the rest of the test.
        assertTrue(show(true, SHENZHEN) instanceof TencentMapFragment);
        TencentMapFragment fragment = (TencentMapFragment) show(true, BEIJING);
        assertTrue(map.isInChina());
        map.newLatLngZoom(BEIJING, false);

        Object added = map.addMarker(marker(BEIJING));
        map.addPolyline(new PolylineOptions().add(BEIJING, new LatLng(39.91, 116.39)));
        assertSame(added, fragment.tencentMap.markers.get(0));
        // Both points of the route reach the Tencent polyline.
        assertEquals(2, fragment.tencentMap.polylines.get(0).getPoints().size());

        dragSettlesIntoOneRequest(fragment);
    }

    @Test
    public void outsideTheRegionOrWithoutAPreferenceTheGoogleMapIsUsed() {
        // Hong Kong with the preference, Beijing without it, and no location at all each yield the
        // Google fragment.
        assertTrue(show(true, HONG_KONG) instanceof CustomMapFragment);
        assertTrue(show(false, BEIJING) instanceof CustomMapFragment);
        assertTrue(show(true, null) instanceof CustomMapFragment);
    }

    @Test
    public void aTappedMarkerReachesTheClickListenerAndADoubleTapReportsZoom() {
        CustomMapFragment fragment = (CustomMapFragment) show(false, WASHINGTON);
        map.newLatLngZoom(WASHINGTON, false);
        Object added = map.addMarker(marker(WASHINGTON));
        List<Object> clicked = new ArrayList<>();
        map.setOnMarkerClick(marker -> {
            clicked.add(marker);
            return Unit.INSTANCE;
        });

        // The marker's own screen position, so the tap lands on it whatever the camera shows.
        Point at = map.toScreenLocation(WASHINGTON);
        long down = SystemClock.uptimeMillis();
        touch(fragment.getView(), MotionEvent.ACTION_DOWN, at.x, at.y, down);
        touch(fragment.getView(), MotionEvent.ACTION_UP, at.x, at.y, down);
        assertEquals(List.of(added), clicked);

        // Starts a second after now so these taps are not paired with the marker tap above. Each
        // tap lasts 50 ms, and the second tap starts 150 ms after the first.
        long first = SystemClock.uptimeMillis() + 1000;
        touch(fragment.getView(), MotionEvent.ACTION_DOWN, 100, 100, first, first);
        touch(fragment.getView(), MotionEvent.ACTION_UP, 100, 100, first, first + 50);
        touch(fragment.getView(), MotionEvent.ACTION_DOWN, 100, 100, first + 150, first + 150);
        touch(fragment.getView(), MotionEvent.ACTION_UP, 100, 100, first + 150, first + 200);
        // One double tap reports exactly one zoom.
        assertEquals(1, recorder.zooms);
    }
}
