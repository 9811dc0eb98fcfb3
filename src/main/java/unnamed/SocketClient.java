package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.gojo.dispatcher.R;
import com.google.gson.Gson;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.feature.mybooking.MyBookDetailsActivity;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import okhttp3.OkHttpClient;
import org.json.JSONObject;

/**
 * The app's one socket.io connection to the dispatch server (AppSettings.getServerLocation()),
 * authenticated with the signed-in passenger's fleet, user id and access token. Each request is
 * emitted as its action with its JSON; the server's acknowledgement is the reply, handed on the
 * main thread to the request's listener (or, for a cancel, posted on the bus as an ObjectHolder).
 * After a reconnect a SocketStatusEvent("reconnect") is posted on the bus, each "driverLocation"
 * push as a DriverLocationEvent and each "receipt" push as a ReceiptEvent; a "bookUpdate" push is
 * stored and notified.
 */
public final class SocketClient {

    private static final String CHANNEL = "bookings";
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
            OkHttpClient client = ApiClient.httpClient();
            options.callFactory = client;
            options.webSocketFactory = client;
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
            socket.on("bookUpdate", args -> {
                Booking booking = new Gson().fromJson(args[0].toString(), Booking.class);
                mainThread.post(() -> onBookingUpdate(booking));
            });
            socket.on("receipt", args -> {
                ReceiptEvent receipt = new Gson().fromJson(args[0].toString(), ReceiptEvent.class);
                mainThread.post(() -> DispatchActivity.BUS.post(receipt));
            });
            socket.io().on(Manager.EVENT_RECONNECT, args ->
                    mainThread.post(() -> DispatchActivity.BUS.post(new SocketStatusEvent("reconnect"))));
            socket.connect();
        }
        return socket;
    }

    /**
     * A booking the server moved on: stored, posted on the bus, and shown as a notification that
     * opens its details (tag "direct_tag", id the booking id's hash, which the details cancel).
     */
    private void onBookingUpdate(Booking booking) {
        BookingDatabase.getInstance(application).addBook(booking);
        DispatchActivity.BUS.post(new BookUpdateEvent(booking));
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, application.getString(R.string.bookings),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent details = new Intent(application, MyBookDetailsActivity.class)
                .putExtra("book", booking.getBookId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent open = PendingIntent.getActivity(application, booking.getBookId().hashCode(), details,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(application, CHANNEL)
                .setSmallIcon(R.drawable.ic_driver)
                .setContentTitle(application.getString(R.string.app_name))
                .setContentText(application.getString(R.string.booking_notification, booking.getBookId(),
                        application.getString(booking.getStatusString())))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        manager.notify("direct_tag", booking.getBookId().hashCode(), notification);
    }

    public synchronized void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
