package com.mivitra.mdispatch.client.feature.trip;

import static com.mivitra.mdispatch.client.StandIn.latestMessage;
import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.StandIn;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.BookingDatabase;
import unnamed.CustomMapFragment;
import unnamed.MapApiFactory;
import unnamed.MapProvider;

@RunWith(RobolectricTestRunner.class)
public class NewBookFragmentTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = StandIn.setUp();
        MapProvider.fallbackActive = false;
        System.setProperty(MapApiFactory.GOOGLE_HOST_PROPERTY, StandIn.URL.substring(0, StandIn.URL.length() - 1));
        StandIn.signIn("demo", "2025550143", "secret1");
    }

    @After
    public void tearDown() {
        System.clearProperty(MapApiFactory.GOOGLE_HOST_PROPERTY);
    }

    /** The Book page once its map is up and the vehicles near the queuing area are shown. */
    private NewBookFragment bookPage() {
        QUpMainActivity main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
        NewBookFragment page = (NewBookFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        waitFor(() -> page.mRequestView.getVisibility() == View.VISIBLE && page.driverMarkers.size() == 2);
        return page;
    }

    @Test
    public void aTripIsBookedFromTheQueuingAreaWithTheNearbyDriversShown() {
        NewBookFragment page = bookPage();
        assertEquals("50 Massachusetts Ave NE", page.mTextViewPickUpLocation.getText().toString());
        assertEquals("Sedan", page.selectedVehicleType);
        CustomMapFragment map = (CustomMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map);
        assertEquals(2, map.googleMap.markers.size());

        page.mButtonRequestCab.performClick();
        assertTrue(page.mRequestView.isConfirmationView());
        shadowOf(Looper.getMainLooper()).idle();
        page.mEditFullName.setText("Dana");
        page.mButtonRequestCab.performClick();
        waitFor(() -> latestMessage() != null);

        assertEquals(context.getString(R.string.request_success, "Dana"), latestMessage());
        String bookId = page.bookRequest.getBookId();
        assertEquals("Dana", BookingDatabase.getInstance(context).getBooking(bookId).getPsgFirstName());
    }
}
