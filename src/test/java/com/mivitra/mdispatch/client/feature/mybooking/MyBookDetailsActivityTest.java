/*
 * Runs the booking detail flow against StandIn. Each test books a trip over the SocketClient,
 * stores the reply in BookingDatabase and moves the booking through its statuses by posting to
 * stub/advance. MyBookDetailsActivity is then opened by booking id and checked for driver details,
 * the map route, note and destination edits, re-dispatch to a picked driver, cancel fees, the
 * redirect for a missing booking and resubscription after a pause. Asynchronous replies are
 * awaited with waitFor. State is checked both in the local database and in StandIn's own record of
 * the booking. MessagesActivity is covered for one sent message.
 */
package com.mivitra.mdispatch.client.feature.mybooking;

import static com.mivitra.mdispatch.client.StandIn.latestMessage;
import static com.mivitra.mdispatch.client.StandIn.messageAfter;
import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gojo.dispatcher.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mivitra.mdispatch.client.StandIn;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.feature.queue.QueueListActivity;
import com.mivitra.mdispatch.client.feature.location.SearchLocationActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.BookResponseEvent;
import unnamed.Booking;
import unnamed.BookingDatabase;
import unnamed.CustomMapFragment;
import unnamed.DriverLocationEvent;
import unnamed.DriverSearchResult;
import unnamed.PlaceLocation;
import unnamed.SearchResult;
import unnamed.SocketClient;
import unnamed.SocketRequest;

@RunWith(RobolectricTestRunner.class)
public class MyBookDetailsActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = StandIn.setUp();
        StandIn.signIn("demo", "2025550143", "secret1");
    }

    private static PlaceLocation place(String address, double lat, double lng) {
        PlaceLocation place = new PlaceLocation(address);
        // Geo arrays keep longitude first, so place("…", 38.8973, -77.0063) stores {-77.0063,
        // 38.8973}.
        place.setGeo(new double[]{lng, lat});
        return place;
    }

    private static final PlaceLocation STATION = place("50 Massachusetts Ave NE", 38.8973, -77.0063);

    private Booking booked() throws Exception {
        return booked(STATION, null);
    }

    /**
     * A booking the stand-in accepted, sent and stored as the Book page does: auto dispatch, or
     * assigned to a driver.
     */
    private Booking booked(PlaceLocation pickUp, String driverUserId) throws Exception {
        Booking request = new Booking();
        request.setFleetId("demo");
        request.setPickUp(pickUp);
        // Only a driver id switches the dispatch type to assign-driver mode. Without one, the
        // dispatch type stays at Booking's default.
        if (driverUserId != null) {
            request.setDriverUserId(driverUserId);
            request.setDispatchType(Booking.BookingMode.ASSIGN_DRIVER.getValues());
        }
        request.setDestination(place("1600 Pennsylvania Ave NW", 38.8977, -77.0365));
        request.setVehicleTypeRequest("Sedan");
        request.setPsgFirstName("Dana");
        request.setNote("gate 3");
        // Requests start at status 6, the value the tests later wait to see change after an
        // advance.
        request.setStatus(6);
        // Booking's own serializer writes the request JSON, so the request uses that serializer's
        // field names instead of Gson's default ones.
        String json = new GsonBuilder().registerTypeAdapter(Booking.class, new Booking.BookingSerializer()).create().toJson(request);
        List<Object> replies = new ArrayList<>();
        // The reply callback runs off the test thread, so it only appends to a list while waitFor
        // polls for the first reply. That JSONObject is then parsed into the accepted booking,
        // which carries the booking id used afterwards.
        SocketClient.getInstance(context).send(new SocketRequest(new JSONObject(json), "rq", (action, data) -> replies.add(data)));
        waitFor(() -> !replies.isEmpty());
        Booking book = BookResponseEvent.get((JSONObject) replies.get(0)).getBook();
        // The booking is stored locally, as the Book page stores it, so the detail screen and the
        // status checks can find it by id.
        BookingDatabase.getInstance(context).addBook(book);
        return book;
    }

    /** Moves the stand-in's booking one step on (driver assigned, arrived, on board, completed). */
    private static void advance(String bookId) throws Exception {
        StandIn.post("stub/advance", "{\"bookId\":\"" + bookId + "\"}");
    }

    private MyBookDetailsActivity details(String bookId) {
        Intent intent = new Intent(context, MyBookDetailsActivity.class).putExtra("book", bookId);
        MyBookDetailsActivity activity = Robolectric.buildActivity(MyBookDetailsActivity.class, intent).setup().get();
        // Idling lets the main-thread work posted during setup finish before the test reads any
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The stand-in's record of a booking. */
    private static JsonObject onTheStandIn(String bookId) throws Exception {
        // Reads the booking from StandIn's api/booking/info, so an edit is checked on the server
        // side and not only in the local database.
        return StandIn.get(StandIn.URL + "api/booking/info?bookId=" + bookId).getAsJsonObject("book");
    }

    @Test
    public void aDriverAssignedNotificationOpensTheBookingWithThePickedDriversOwnDetailsAndTheRoute() throws Exception {
        Booking book = booked(STATION, "drv-2");
        advance(book.getBookId());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Advancing a booking that names a driver posts a notification asynchronously, so the test
        // waits for the notification and then sees the local status moved from 6 to 1.
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(1, BookingDatabase.getInstance(context).getBooking(book.getBookId()).getStatus());

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's content intent is replayed to open the screen, just as a tap on the
        // notification would.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // Stopping short of visible() leaves a window between resume and layout, in which the
        // driver event posted on the bus must be handled without breaking the screen.
        ActivityController<MyBookDetailsActivity> opening = Robolectric.buildActivity(MyBookDetailsActivity.class, opened)
                .create().start().postCreate(null).resume();
        // a driver's position pushed after the resume and before the map is laid out and loaded
        DriverLocationEvent moved = new DriverLocationEvent();
        moved.setUserId("drv-2");
        moved.setLat(38.896);
        moved.setLon(-77.011);
        DispatchActivity.BUS.post(moved);
        MyBookDetailsActivity activity = opening.visible().get();
        // Opening the booking from its notification clears the notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals("Driver assigned", activity.getTitle().toString());
        // Driver details fill in after an asynchronous fetch, so the test waits on one field
        // before reading the others.
        waitFor(() -> "DC-7310".equals(text(activity, R.id.vehicleType)));
        assertEquals("Ana", text(activity, R.id.driverName));
        assertEquals("+12025550178", text(activity, R.id.tvPhone));
        assertEquals("Honda Accord", text(activity, R.id.vehicleModel));

        CustomMapFragment map = (CustomMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // The route appears as a polyline once the map has loaded, and at least two markers are
        // drawn with it.
        waitFor(() -> map.googleMap != null && !map.googleMap.polylines.isEmpty());
        assertTrue(map.googleMap.markers.size() >= 2);
    }

    @Test
    public void aBookingNoDriverTookHasItsNoteAndDestinationChangedAndIsDispatchedAgainToAPickedDriver() throws Exception {
        Booking book = booked(place("Ronald Reagan Washington National Airport", 38.8512, -77.0402), null);
        advance(book.getBookId());
        // The booking was made without a driver, so one advance only moves it off status 6. The
        // wait confirms the change has reached the local database before the screen opens.
        waitFor(() -> BookingDatabase.getInstance(context).getBooking(book.getBookId()).getStatus() != 6);
        MyBookDetailsActivity activity = details(book.getBookId());
        assertEquals("gate 3", text(activity, R.id.tvNote));

        activity.findViewById(R.id.tvEditNote).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The note editor is the first child of the AlertDialog's custom frame.
        EditText note = (EditText) ((android.widget.FrameLayout) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        note.append(" #3");
        assertEquals("gate 3", note.getText().toString());
        note.setText("call on arrival");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "call on arrival".equals(text(activity, R.id.tvNote)));
        assertEquals("call on arrival", BookingDatabase.getInstance(context).getBooking(book.getBookId()).getNote());
        assertEquals("call on arrival", onTheStandIn(book.getBookId()).get("note").getAsString());

        Intent result = new Intent().putExtra("searchType", SearchLocationActivity.SearchType.to)
                .putExtra("searchResult", new SearchResult(place("First St SE", 38.8899, -77.0091)));
        // Request code 2 with searchType to is the path by which a picked destination comes back.
        // The first place is accepted, and its address is shown.
        activity.onActivityResult(2, Activity.RESULT_OK, result);
        waitFor(() -> "First St SE".equals(text(activity, R.id.tvAddToPickUp)));
        // Toasts are reset so the next wait can match only a toast raised by the second pick.
        ShadowToast.reset();
        result.putExtra("searchResult", new SearchResult(place("Dongcheng", 39.9055, 116.3976)));
        // A destination at 39.9055, 116.3976 is refused with the destination_out_of_service toast,
        // and the accepted address stays on screen.
        activity.onActivityResult(2, Activity.RESULT_OK, result);
        waitFor(() -> context.getString(R.string.destination_out_of_service).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnUpdate).performClick();
        // The update dialog offers three modes. Item 1 opens QueueListActivity to pick a driver.
        // The picked DriverSearchResult comes back in the "results" extra, and a confirm dialog
        // then sends the update.
        ListView modes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, modes.getCount());
        shadowOf(modes).performItemClick(1);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(QueueListActivity.class.getName(), picker.getComponent().getClassName());
        DriverSearchResult ana = new Gson().fromJson("{\"userId\":\"drv-2\",\"fullName\":\"Ana Gomez\"}", DriverSearchResult.class);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("results", ana));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes the screen, and StandIn's record then shows dispatchType 2.
        waitFor(activity::isFinishing);
        assertEquals(2, onTheStandIn(book.getBookId()).get("dispatchType").getAsInt());

        // One more advance lets the picked driver take the booking, so the local record gets that
        // driver's id and status 1.
        advance(book.getBookId());
        waitFor(() -> "drv-2".equals(BookingDatabase.getInstance(context).getBooking(book.getBookId()).getDriverUserId()));
        assertEquals(1, BookingDatabase.getInstance(context).getBooking(book.getBookId()).getStatus());
    }

    @Test
    public void cancellingIsFreeWhilePendingAndChargedOnceADriverIsAssigned() throws Exception {
        Booking pending = booked();
        MyBookDetailsActivity free = details(pending.getBookId());
        // messageAfter runs the click and returns the message it raised. A pending booking gets
        // the plain cancel confirmation.
        assertEquals(context.getString(R.string.confirm_cancel_book), messageAfter(free::onCancelClick));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(free::isFinishing);

        Booking assigned = booked();
        advance(assigned.getBookId());
        waitFor(() -> BookingDatabase.getInstance(context).getBooking(assigned.getBookId()).getStatus() == 1);
        MyBookDetailsActivity charged = details(assigned.getBookId());
        // Once the status is 1, the confirmation names the fee. After confirming, a message
        // reports that the fee was charged.
        assertEquals(context.getString(R.string.confirm_cancel_book_charge, "$5.00"), messageAfter(charged::onCancelClick));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> context.getString(R.string.inform_cancel_charged, "$5.00").equals(latestMessage()));
    }

    @Test
    public void aReceiptOrAMissingBookingReturnsToTheMainScreen() throws Exception {
        // An id with no stored booking makes the screen finish at once and start QUpMainActivity.
        Intent none = new Intent(context, MyBookDetailsActivity.class).putExtra("book", "B-none");
        ActivityController<MyBookDetailsActivity> missing = Robolectric.buildActivity(MyBookDetailsActivity.class, none).setup();
        assertTrue(missing.get().isFinishing());
        assertEquals(QUpMainActivity.class.getName(), shadowOf(missing.get()).getNextStartedActivity().getComponent().getClassName());
        missing.destroy();

        Booking book = booked();
        ActivityController<MyBookDetailsActivity> controller = Robolectric.buildActivity(MyBookDetailsActivity.class,
                new Intent(context, MyBookDetailsActivity.class).putExtra("book", book.getBookId())).setup();
        MyBookDetailsActivity activity = controller.get();
        // A new intent naming a missing booking is ignored, so the screen keeps the booking it was
        // opened with.
        controller.newIntent(none);
        assertEquals(book.getBookId(), activity.getBook().getBookId());

        // Three advances bring the booking to status 2. The count of subscribe messages StandIn
        // has received is taken before the pause and resume, so the wait can detect a new one.
        for (int i = 0; i < 3; i++) advance(book.getBookId());
        waitFor(() -> activity.getBook().getStatus() == 2);
        int subscribed = StandIn.received(StandIn.URL, "subscribe");
        controller.pause().resume();
        waitFor(() -> StandIn.received(StandIn.URL, "subscribe") > subscribed); // the driver on board is tracked again
        // The last advance completes the booking, which is announced by a message that names its
        // id.
        advance(book.getBookId());
        waitFor(() -> ("Booking " + book.getBookId() + " is completed.").equals(latestMessage()));
    }

    @Test
    public void theMessagesScreenSendsAndShowsTheConversation() throws Exception {
        Booking book = booked();
        Intent intent = new Intent(context, MessagesActivity.class).putExtra("book", book.getBookId());
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
        messages.edtMessage.setText("Passenger at gate 3");
        messages.findViewById(R.id.btnSendMessage).performClick();
        waitFor(() -> messages.lvMessages.getCount() == 1);
        // The sent text is listed with the prefix "dispatcher: ".
        assertEquals("dispatcher: Passenger at gate 3", messages.lvMessages.getItemAtPosition(0));
    }
}
