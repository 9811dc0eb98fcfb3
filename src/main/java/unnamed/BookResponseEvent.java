package unnamed;

import com.google.gson.Gson;

import org.json.JSONObject;

/** The reply to a booking request ("rq"): code 1 is success; book holds the booking and checks. */
public class BookResponseEvent {
    private int code;
    private Booking book;

    /** Reads a reply {code, book}. */
    public static BookResponseEvent get(JSONObject reply) {
        return new Gson().fromJson(reply.toString(), BookResponseEvent.class);
    }

    public boolean isCode() {
        return code == 1;
    }

    public Booking getBook() {
        return book;
    }
}
