package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivitra.mdispatch.client.core.app.DispatchActivity;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import org.json.JSONObject;

/**
 * The app's one socket.io connection to the dispatch server (AppSettings.getServerLocation()),
 * authenticated with the signed-in passenger's fleet, user id and access token. Each request is
 * emitted as its action with its JSON; the server's acknowledgement is the reply, handed on the
 * main thread to the request's listener (or, for a cancel, posted on the bus as an ObjectHolder).
 * After a reconnect a SocketStatusEvent("reconnect") is posted on the bus, and each "driverLocation"
 * push as a DriverLocationEvent.
 */
public final class SocketClient {

    private static SocketClient instance;

    private final Context application;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private Socket socket;

    private SocketClient(Context application) {
        this.application = application;
    }

    /** The client of this application; a new application (a new process) gets a new one. */
    public static synchronized SocketClient getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            if (instance != null) {
                instance.close();
            }
            instance = new SocketClient(application);
        }
        return instance;
    }

    public synchronized void send(SocketRequest request) {
        // Until the socket connects, socket.io keeps what is emitted and sends it on connecting.
        connect().emit(request.getAction(), request.getData(), (Ack) args -> {
            Object reply = args.length > 0 ? args[0] : null;
            mainThread.post(() -> deliver(request, reply));
        });
    }

    private void deliver(SocketRequest request, Object reply) {
        if (request.getMode() == SocketRequest.MODE_CANCEL) {
            DispatchActivity.BUS.post(new ObjectHolder(reply));
        } else if (request.getListener() != null) {
            request.getListener().onSocketResponse(request.getAction(), reply);
        }
    }

    private Socket connect() {
        if (socket == null) {
            AppSettings settings = AppSettings.getInstance(application);
            Map<String, String> auth = new HashMap<>(PassengerDbHelper.getInstance(application).getUserIdAndFleetId());
            auth.put("token", settings.getAccessToken());
            IO.Options options = new IO.Options();
            options.auth = auth;
            try {
                socket = IO.socket(settings.getServerLocation(), options);
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(e);
            }
            socket.on("driverLocation", args -> {
                JSONObject push = (JSONObject) args[0];
                DriverLocationEvent event = new DriverLocationEvent();
                event.setUserId(push.optString("userId"));
                event.setLat(push.optDouble("lat"));
                event.setLon(push.optDouble("lon"));
                mainThread.post(() -> DispatchActivity.BUS.post(event));
            });
            socket.io().on(Manager.EVENT_RECONNECT, args ->
                    mainThread.post(() -> DispatchActivity.BUS.post(new SocketStatusEvent("reconnect"))));
            socket.connect();
        }
        return socket;
    }

    public synchronized void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
