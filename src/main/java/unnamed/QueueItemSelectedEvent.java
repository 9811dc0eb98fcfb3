package unnamed;

/** Posted on the bus when a driver of the queue is picked (assign mode). */
public class QueueItemSelectedEvent {
    private final DriverSearchResult driver;

    public QueueItemSelectedEvent(DriverSearchResult driver) {
        this.driver = driver;
    }

    public DriverSearchResult getDriver() {
        return driver;
    }
}
