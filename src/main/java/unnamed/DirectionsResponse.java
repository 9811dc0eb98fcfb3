package unnamed;

/** Base of every map web-service reply: its status, "OK" on success. */
public class DirectionsResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
