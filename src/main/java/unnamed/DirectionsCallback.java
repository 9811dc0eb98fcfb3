package unnamed;

/** Receives the outcome of a MapProvider call, on the main thread. */
public interface DirectionsCallback {
    void onResponse(DirectionsResponse response);

    /** The service answered with a status other than "OK", such as "ZERO_RESULTS". */
    void onFailure(String code);

    void onNetworkError(Throwable error);

    /** The map token was refused. */
    void onAuthError();
}
