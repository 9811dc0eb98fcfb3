package unnamed;

/** Posted on the bus when the socket's state changes; status "reconnect" after a reconnect. */
public class SocketStatusEvent {
    public String status;

    public SocketStatusEvent(String status) {
        this.status = status;
    }
}
