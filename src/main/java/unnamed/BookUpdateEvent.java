package unnamed;

/** A booking the server updated (socket push). */
public class BookUpdateEvent {
    private final Booking book;

    public BookUpdateEvent(Booking book) {
        this.book = book;
    }

    public Booking getBook() {
        return book;
    }
}
