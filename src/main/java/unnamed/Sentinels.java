package unnamed;

/**
 * Two distinct shared marker instances, NULL and UNINITIALIZED.
 */
public final class Sentinels {

    public static final Marker2 NULL = new Marker2("NULL");

    public static final Marker2 UNINITIALIZED = new Marker2("UNINITIALIZED");

}
