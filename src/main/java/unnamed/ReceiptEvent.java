package unnamed;

/** A booking's receipt (socket push); action 1 shows the message and goes back to the main screen. */
public class ReceiptEvent {
    private String bookId;
    private int action;
    private String message;

    public String getBookId() {
        return bookId;
    }

    public int getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }
}
