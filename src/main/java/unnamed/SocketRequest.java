package unnamed;

import org.json.JSONObject;

/**
 * One socket action with its JSON and the listener of its reply. The mode tells the kind of request:
 * 7 for queries and tracking, 8 for a cancel, whose reply goes on the bus as an ObjectHolder
 * instead of to the listener.
 */
public class SocketRequest {
    public static final int MODE_CANCEL = 8;

    private final JSONObject data;
    private final String action;
    private final SocketResponseListener listener;
    private int mode;

    public SocketRequest(JSONObject data, String action, SocketResponseListener listener) {
        this.data = data;
        this.action = action;
        this.listener = listener;
    }

    public JSONObject getData() {
        return data;
    }

    public String getAction() {
        return action;
    }

    public SocketResponseListener getListener() {
        return listener;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
