package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookingModelsTest {

    @Test
    public void theRequestIsWrittenWithTheTripTypeAsItsOrdinalAndTheTypesAsAnArray() {
        Booking request = new Booking();
        request.setMode(Booking.BookingMode.ASSIGN_DRIVER);
        request.setDispatchType(request.getMode().getValues());
        request.setTypeMode(Booking.TypeMode.TO_AIRPORT);
        request.setVehicleType("[\"Sedan\",\"Van\"]");
        request.setNote("gate 3");

        JsonObject json = new Gson().fromJson(new GsonBuilder()
                .registerTypeAdapter(Booking.class, new Booking.BookingSerializer()).create().toJson(request), JsonObject.class);

        assertEquals(2, json.get("typeMode").getAsInt());
        assertEquals("Van", json.getAsJsonArray("vehicleType").get(1).getAsString());
        assertEquals(2, json.get("dispatchType").getAsInt());
        assertFalse(json.has("mode"));
        assertFalse(json.has("bookId"));
        assertEquals("gate 3", json.get("note").getAsString());
    }

    @Test
    public void bookingsAreStoredReadUpdatedAndDeletedById() {
        Context context = RuntimeEnvironment.getApplication();
        BookingDatabase db = BookingDatabase.getInstance(context);
        Booking booking = new Gson().fromJson("{\"bookId\":\"b-1\",\"status\":6,\"note\":\"x\"}", Booking.class);
        db.addBook(booking);

        db.updateStatus("b-1", db.getBooking("b-1").getStatus("confirmed"));
        db.updateNote("b-1", "call on arrival");
        PlaceLocation destination = new PlaceLocation("1600 Pennsylvania Ave NW");
        destination.setGeo(new double[]{-77.0365, 38.8977});
        db.updateDestination("b-1", destination);

        Booking stored = db.getBooking("b-1");
        assertEquals(1, stored.getStatus());
        assertEquals("call on arrival", stored.getNote());
        assertEquals(38.8977, stored.getDestination().getGeo()[1], 0);
        assertNull(db.getBooking("b-2"));
        db.updateNote("b-2", "ignored");
        assertNull(db.getBooking("b-2"));

        db.deleteBooking("b-1");
        assertNull(db.getBooking("b-1"));
        assertTrue(BookingDatabase.getInstance(context) == db);
    }
}
