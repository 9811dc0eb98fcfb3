/*
 * Stores bookings in one SQLite table keyed by booking id, with each Booking written to the data
 * column as JSON by a plain Gson. One helper instance is shared per application context. addBook
 * inserts or replaces a row, while updateBook only changes a row that already exists. The note,
 * destination and status helpers each read the row, change one field on the decoded Booking, and
 * write the whole JSON back through updateBook.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

/** The dispatcher's bookings, kept on the device as JSON by booking id. */
public class BookingDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "booking";
    private static BookingDatabase instance;

    private final Context application;
    /**
     * A plain Gson, not BookingSerializer, so stored JSON keeps enum names and vehicleType as a
     * string, which fromJson reads back unchanged.
     */
    private final Gson gson = new Gson();

    private BookingDatabase(Context application) {
        super(application, "booking.db", null, 1);
        this.application = application;
    }

    /** The database of this application; a new application gets a new one. */
    public static synchronized BookingDatabase getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A call with a different application context replaces the cached helper instead of
        // reusing one bound to the old context.
        if (instance == null || instance.application != application) {
            instance = new BookingDatabase(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (bookId TEXT PRIMARY KEY, data TEXT NOT NULL)");
    }

    /**
     * Version 1 has no migration steps, so raising the version in the constructor without adding
     * code here leaves the old table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds a booking, or replaces the one with its id. */
    public void addBook(Booking booking) {
        ContentValues values = new ContentValues();
        values.put("bookId", booking.getBookId());
        values.put("data", gson.toJson(booking));
        // CONFLICT_REPLACE deletes any row with the same bookId and inserts this one, so addBook
        // also serves as a full overwrite.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The booking with this id, or null. */
    public Booking getBooking(String bookId) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT data FROM " + TABLE + " WHERE bookId = ?", new String[]{String.valueOf(bookId)})) {
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), Booking.class) : null;
        }
    }

    /** Stores the booking's new state; a booking that is not stored stays unstored. */
    public void updateBook(Booking booking) {
        ContentValues values = new ContentValues();
        values.put("data", gson.toJson(booking));
        // Matches zero rows when the id is not stored, and no insert follows.
        getWritableDatabase().update(TABLE, values, "bookId = ?", new String[]{String.valueOf(booking.getBookId())});
    }

    /**
     * Read, change and write back of the whole JSON; a booking that is not stored makes this do
     * nothing.
     */
    public void updateNote(String bookId, String note) {
        Booking booking = getBooking(bookId);
        if (booking != null) {
            booking.setNote(note);
            updateBook(booking);
        }
    }

    public void updateDestination(String bookId, PlaceLocation destination) {
        Booking booking = getBooking(bookId);
        if (booking != null) {
            booking.setDestination(destination);
            updateBook(booking);
        }
    }

    /**
     * Stores the number as given, with no check against the 1 to 7 range that
     * Booking.getStatusString names.
     */
    public void updateStatus(String bookId, int status) {
        Booking booking = getBooking(bookId);
        if (booking != null) {
            booking.setStatus(status);
            updateBook(booking);
        }
    }

    public void deleteBooking(String bookId) {
        getWritableDatabase().delete(TABLE, "bookId = ?", new String[]{String.valueOf(bookId)});
    }
}
