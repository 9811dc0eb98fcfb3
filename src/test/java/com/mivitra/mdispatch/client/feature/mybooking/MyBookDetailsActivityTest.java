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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gojo.dispatcher.R;
import com.google.gson.GsonBuilder;
import com.mivitra.mdispatch.client.StandIn;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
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
        place.setGeo(new double[]{lng, lat});
        return place;
    }

    /** A booking the stand-in accepted, sent and stored as the Book page does. */
    private Booking booked() throws Exception {
        Booking request = new Booking();
        request.setFleetId("demo");
        request.setPickUp(place("50 Massachusetts Ave NE", 38.8973, -77.0063));
        request.setDestination(place("1600 Pennsylvania Ave NW", 38.8977, -77.0365));
        request.setVehicleTypeRequest("Sedan");
        request.setPsgFirstName("Dana");
        request.setNote("gate 3");
        request.setStatus(6);
        String json = new GsonBuilder().registerTypeAdapter(Booking.class, new Booking.BookingSerializer()).create().toJson(request);
        List<Object> replies = new ArrayList<>();
        SocketClient.getInstance(context).send(new SocketRequest(new JSONObject(json), "rq", (action, data) -> replies.add(data)));
        waitFor(() -> !replies.isEmpty());
        Booking book = BookResponseEvent.get((JSONObject) replies.get(0)).getBook();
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
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aDriverAssignedNotificationOpensTheBookingWithTheDriverAndTheRoute() throws Exception {
        Booking book = booked();
        advance(book.getBookId());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(1, BookingDatabase.getInstance(context).getBooking(book.getBookId()).getStatus());

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        MyBookDetailsActivity activity = Robolectric.buildActivity(MyBookDetailsActivity.class, opened).setup().get();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals("Driver assigned", activity.getTitle().toString());
        waitFor(() -> "DC-4821".equals(text(activity, R.id.vehicleType)));
        assertEquals("Marco", text(activity, R.id.driverName));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerDriver).getVisibility());

        CustomMapFragment map = (CustomMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        waitFor(() -> map.googleMap != null && !map.googleMap.polylines.isEmpty());
        assertTrue(map.googleMap.markers.size() >= 2);
    }

    @Test
    public void thePendingBookingsNoteAndDestinationChangeAndSymbolsAreRefused() throws Exception {
        Booking book = booked();
        MyBookDetailsActivity activity = details(book.getBookId());
        assertEquals("gate 3", text(activity, R.id.tvNote));

        activity.onEditNoteClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText note = (EditText) ((android.widget.FrameLayout) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        note.append(" #3");
        assertEquals("gate 3", note.getText().toString());
        note.setText("call on arrival");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "call on arrival".equals(text(activity, R.id.tvNote)));
        assertEquals("call on arrival", BookingDatabase.getInstance(context).getBooking(book.getBookId()).getNote());

        Intent result = new Intent().putExtra("searchType", SearchLocationActivity.SearchType.to)
                .putExtra("searchResult", new SearchResult(place("First St SE", 38.8899, -77.0091)));
        activity.onActivityResult(2, Activity.RESULT_OK, result);
        waitFor(() -> "First St SE".equals(text(activity, R.id.tvAddToPickUp)));

        ShadowToast.reset();
        result.putExtra("searchResult", new SearchResult(place("Dongcheng", 39.9055, 116.3976)));
        activity.onActivityResult(2, Activity.RESULT_OK, result);
        waitFor(() -> context.getString(R.string.destination_out_of_service).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reDispatchingAPendingBookingGoesBackToTheMainScreenAndAnAssignedOneIsRefused() throws Exception {
        Booking book = booked();
        MyBookDetailsActivity activity = details(book.getBookId());
        activity.updateBook();
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = modes.getListView();
        assertEquals(3, list.getCount());
        shadowOf(list).performItemClick(2);
        modes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(QUpMainActivity.class.getName(), main.getComponent().getClassName());

        advance(book.getBookId());
        MyBookDetailsActivity assigned = details(book.getBookId());
        ShadowToast.reset();
        assigned.updateBook();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.error_update_book), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingIsFreeWhilePendingAndChargedOnceADriverIsAssigned() throws Exception {
        Booking pending = booked();
        MyBookDetailsActivity free = details(pending.getBookId());
        assertEquals(context.getString(R.string.confirm_cancel_book), messageAfter(free::onCancelClick));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(free::isFinishing);

        Booking assigned = booked();
        advance(assigned.getBookId());
        waitFor(() -> BookingDatabase.getInstance(context).getBooking(assigned.getBookId()).getStatus() == 1);
        MyBookDetailsActivity charged = details(assigned.getBookId());
        assertEquals(context.getString(R.string.confirm_cancel_book_charge, "$5.00"), messageAfter(charged::onCancelClick));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> context.getString(R.string.inform_cancel_charged, "$5.00").equals(latestMessage()));
    }

    @Test
    public void aReceiptOrAMissingBookingReturnsToTheMainScreen() throws Exception {
        Intent none = new Intent(context, MyBookDetailsActivity.class).putExtra("book", "B-none");
        ActivityController<MyBookDetailsActivity> missing = Robolectric.buildActivity(MyBookDetailsActivity.class, none).setup();
        assertTrue(missing.get().isFinishing());
        assertEquals(QUpMainActivity.class.getName(), shadowOf(missing.get()).getNextStartedActivity().getComponent().getClassName());
        missing.destroy();

        Booking book = booked();
        MyBookDetailsActivity activity = details(book.getBookId());
        for (int i = 0; i < 4; i++) advance(book.getBookId());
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
        assertEquals("dispatcher: Passenger at gate 3", messages.lvMessages.getItemAtPosition(0));
    }
}
