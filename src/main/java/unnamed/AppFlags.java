package unnamed;

/** Build switches. */
public final class AppFlags {
    /**
     * True: the vehicle picker is a seek bar with one horizontal strip per vehicle group; false: a
     * strip of every vehicle with one radio group per vehicle group.
     */
    public static boolean TAXI_GROUP = true;

    private AppFlags() {
    }
}
