package unnamed;

/** Build settings. */
public final class AppConfig {
    /** Whether the server speaks the second socket protocol. */
    public static final Boolean SOCKET_V2 = Boolean.TRUE;

    private AppConfig() {
    }
}
