package com.mivitra.mdispatch.client.core.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gojo.dispatcher.R;
import com.mivitra.mapprovider.utils.LocationUtils;
import com.squareup.otto.Bus;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import unnamed.ApiClient;
import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.DialogUtils;
import unnamed.LocationHelper;
import unnamed.PassengerDbHelper;
import unnamed.PassengerService;
import unnamed.SocketClient;
import unnamed.SocketRequest;
import unnamed.SocketResponseListener;

/**
 * Base of the app's screens. onCreate shows the layout that getLayoutId names, makes its toolbar
 * the action bar (with the up arrow), fills the @Inject fields and binds the views; the screen is
 * on the bus and keeps its Rx subscriptions until it is destroyed.
 */
public abstract class DispatchActivity extends AppCompatActivity implements SocketResponseListener {

    /** The app's one event bus. */
    public static final Bus BUS = new Bus();

    /** The tag of this screen's log lines. */
    protected final String logTag = getClass().getSimpleName();

    private final CompositeDisposable disposables = new CompositeDisposable();
    private Unbinder unbinder;

    public abstract int getLayoutId();

    /** Window settings made before the content is set: the status bar takes the toolbar's colour. */
    public void prepareWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        inject(this);
        unbinder = ButterKnife.bind(this);
        BUS.register(this);
    }

    @Override
    protected void onDestroy() {
        BUS.unregister(this);
        disposables.dispose();
        unbinder.unbind();
        super.onDestroy();
    }

    /** The toolbar's up arrow goes back. */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Fills the @Inject fields of target (a screen, a fragment or a view of this screen) with what
     * this screen provides: its action bar.
     */
    public void inject(Object target) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class) && field.getType() == ActionBar.class) {
                    try {
                        field.setAccessible(true);
                        field.set(target, getSupportActionBar());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Runs a server call; the reply is handled on the main thread. For a user's action (shown) the
     * progress shows and a failed call gets the connection message; in the background a failure is
     * only logged.
     */
    public <T> void callApi(Observable<T> request, boolean shown, Consumer<T> onReply) {
        if (shown) {
            DialogUtils.showProgress(this);
        }
        addDisposable(request
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    if (shown) {
                        DialogUtils.closeMessage();
                    }
                    onReply.accept(reply);
                }, error -> {
                    if (shown) {
                        DialogUtils.closeMessage();
                        DialogUtils.showMessage(this, R.string.error_connection);
                    } else {
                        AppLogger.e(logTag, String.valueOf(error));
                    }
                }));
    }

    /** Receives the device's last known location, null when there is none. */
    public interface LocationListener {
        void onLocation(Location location);
    }

    /** The request code of the location permission. */
    private static final int REQUEST_LOCATION = 101;

    /**
     * Hands the device's last known location (or null) to the listener. Without the location
     * permission it is asked for (granted, the next call has the location); with the device's
     * location off (13: high accuracy or GPS only needed) the location-settings prompt shows.
     */
    public void getCurrentLocation(LocationListener listener) {
        if (LocationUtils.isNotGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        } else {
            LocationUtils.INSTANCE.ensureLocationEnabled(this, 13, true, () -> Unit.INSTANCE);
        }
        listener.onLocation(LocationHelper.getInstance(this).getLastKnowLocation());
    }

    /** Once the location permission is granted, the device's location settings are checked. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LocationUtils.INSTANCE.ensureLocationEnabled(this, 13, true, () -> Unit.INSTANCE);
        }
    }

    /** The map key for MapProvider: the fleet's Google key stored with the passenger. */
    public String getMapClientInfo() {
        return PassengerDbHelper.getInstance(this).getGoogleKey();
    }

    /** Gets a new map token from the server. */
    public void getMapToken() {
        callApi(passengerService().mapToken(userAndFleet()), false, reply -> {
            if (reply.getReturnCode() == 200) {
                AppSettings.getInstance(this).setTokenMap(reply.getTokenMap());
            }
        });
    }

    protected PassengerService passengerService() {
        return ApiClient.createApi(this, PassengerService.class);
    }

    protected Map<String, Object> userAndFleet() {
        return new HashMap<>(PassengerDbHelper.getInstance(this).getUserIdAndFleetId());
    }

    /** Sends a socket request; its reply comes to the request's listener. */
    public void callSocket(SocketRequest request) {
        SocketClient.getInstance(this).send(request);
    }

    @Override
    public void onSocketResponse(String action, Object data) {
    }

    public void openActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }
}
