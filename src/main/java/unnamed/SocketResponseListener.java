package unnamed;

/** Receives the server's reply to a SocketRequest, on the main thread. */
public interface SocketResponseListener {
    void onSocketResponse(String action, Object data);
}
