package unnamed;

/** A driver's new position, from the socket (after "subscribe") or from a tracking reply. */
public class DriverLocationEvent {
    private String userId;
    private double lat;
    private double lon;
    private boolean focusDirection;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /** Whether the map should turn to the driver's direction. */
    public boolean isFocusDirection() {
        return focusDirection;
    }

    public void setFocusDirection(boolean focusDirection) {
        this.focusDirection = focusDirection;
    }
}
