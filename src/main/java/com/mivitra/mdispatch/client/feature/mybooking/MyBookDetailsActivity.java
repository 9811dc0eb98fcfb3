/*
 * Shows one stored booking, chosen by the id in the launch intent or in saved state, and keeps its
 * details panel and map in step with that booking's status. bindBooking is the single entry for
 * each refresh: it picks a panel layout by status, asks for fleet info over the socket and, once
 * the map is ready, redraws markers. Socket replies come back through onSocketResponse by action
 * name, while bus events deliver booking updates, live driver positions, receipts and cancel
 * results. Route requests from driver positions that arrive before the map is ready are parked in
 * pendingOrigin and pendingDestination, and onMapReady sends them. Driver tracking follows the
 * lifecycle: onPause unsubscribes and onResume subscribes again after a pause.
 */
package com.mivitra.mdispatch.client.feature.mybooking;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.gojo.dispatcher.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.core.control.RoundedImageView;
import com.mivitra.mdispatch.client.feature.location.SearchLocationActivity;
import com.mivitra.mdispatch.client.feature.queue.QueueListActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MarkerAnimator;
import unnamed.MapReadyCallback;
import unnamed.DispatchInfo;
import com.bumptech.glide.Glide;
import unnamed.DriverSearchResult;
import unnamed.DirectionsCallback;
import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.LocationHelper;
import com.bumptech.glide.request.target.Target;
import unnamed.BookingDatabase;
import unnamed.StringHelperKt;
import unnamed.AppSettings;
import unnamed.PanelAnimator;
import unnamed.AppLogger;
import unnamed.PassengerDbHelper;
import unnamed.TimeUtils;
import unnamed.MapMarker;
import unnamed.PolylineDecoder;
import unnamed.ObjectHolder;
import unnamed.Booking;
import unnamed.PlaceLocation;
import unnamed.NavigationEvent;
import unnamed.DialogUtils;
import com.bumptech.glide.request.RequestListener;
import unnamed.DirectionsResult;
import unnamed.SocketRequest;
import unnamed.NumberUtils;
import unnamed.DirectionsResponse;
import unnamed.BookUpdateEvent;
import unnamed.DriverLocationEvent;
import unnamed.SocketMessages;
import unnamed.ReceiptEvent;
import com.bumptech.glide.request.animation.GlideAnimation;
import unnamed.MapProvider;
import com.bumptech.glide.BitmapRequestBuilder;
import unnamed.SearchResult;

public class MyBookDetailsActivity extends DispatchActivity {

    /**
     * Buttons shown or hidden per status by the bind methods; only the pending layout shows the
     * update button.
     */
    @BindView(R.id.btnUpdate) Button mBtnUpdate;
    @BindView(R.id.btnCancel) Button mBtnCancel;
    /**
     * Spinners shown over the avatar and vehicle images while Glide loads them, hidden again by
     * the request listeners.
     */
    @BindView(R.id.progressAvatar)  View mProAvatar;
    @BindView(R.id.progressVehicle) View mProVehicle;
    @BindView(R.id.imAvatar) RoundedImageView imAvatar;
    @BindView(R.id.imVehicle) RoundedImageView imVehicle;
    @BindView(R.id.llScroll) LinearLayout mScrollView;

    /**
     * Kept so showDispatchDialog can cancel a dialog that is still showing before it builds a new
     * one.
     */
    private AlertDialog dispatchDialog;
    private QUpMap map;
    private Booking booking;
    // 1 : paused, 2 : resumed
    private int activityState = -1;
    /**
     * Place picked on the search screen, held here until the updateDestinationMD reply with code 1
     * copies it into the booking.
     */
    private PlaceLocation destination;
    /**
     * Runs parallel to the labels built by buildDispatchOptions, so a list index picked in the
     * dispatch dialog maps straight to a mode here.
     */
    private ArrayList<Booking.BookingMode> dispatchModes = new ArrayList<>();
    /**
     * Built lazily by getMapProvider and set back to null on an auth error, so the next request
     * builds a client from the current settings.
     */
    private MapProvider directionsClient;
    /**
     * Set only by onMapReady; until then bindBooking skips updateMarkers and onUpdateLocation
     * parks route ends instead of requesting them.
     */
    private boolean mapReady;
    /**
     * Holds Object because the route lines can come from either map SDK; removePolylines checks
     * the type of each entry.
     */
    private ArrayList<Object> polylines;
    /**
     * The pickup marker also stands for the destination in some statuses; the driver marker is
     * created by the first location event after the map is ready.
     */
    private MapMarker<Object> pickUpMarker, driverMarker;
    /**
     * Bound to one map marker at a time; animateDriverMarker replaces it when the driver marker is
     * made again.
     */
    private MarkerAnimator markerAnimator;
    /**
     * Relative icon path from the getFleetInfo reply, joined to the image base URL in
     * loadMarkerIcon.
     */
    private String iconUrl;
    /**
     * Booking status at the time a route was requested; a reply that arrives after the status
     * changed is dropped.
     */
    private int lastStatus;
    /**
     * Origin and destination are "lat,lon" strings parked before the map is ready; pendingNote is
     * the note text sent and waiting for its reply.
     */
    private String pendingOrigin, pendingDestination, pendingNote;
    /**
     * Index preselected when the dispatch dialog is shown again, for example after coming back
     * from the queue list.
     */
    private int selectedDispatchIndex;
    /**
     * Static, so every instance of this screen shares it; -1 until a getFleetInfo reply sets it
     * from "ft", and ETA titles are set only once it is at least 0. For example, a route of 600 s
     * with ft 1.5 gives 900 passed to TimeUtils.getMin.
     */
    private static float durationScale = -1;

    /**
     * Metres added up between driver fixes since the last route request; reset to 0 whenever a
     * route is requested.
     */
    private double distanceTravelled = 0;
    private Location lastLocation = null;

    @Override
    public int getLayoutId() {
        return R.layout.booing_details_activity;
    }

    /**
     * Places the pickup or destination marker for the current status and starts or stops driver
     * tracking over the socket. Geo arrays hold longitude at index 0 and latitude at index 1,
     * which is why lat reads index 1. The camera moves to the placed marker unless needCenter is
     * cleared. Any exception is printed and the remaining steps are skipped.
     */
    @SuppressWarnings("unchecked")
    private void updateMarkers() {
        try {
            // pick-up
            double[] picLocation = null;
            // Cleared only in status 2 without a destination address, where picLocation stays null
            // and there is nothing to center on.
            boolean needCenter = true;
            switch (booking.getStatus())
            {
                // Status 2 asks for the driver's last position, subscribes to live updates and
                // marks the destination when it has an address.
                case 2:
                    if(!TextUtils.isEmpty(booking.getDriverUserId())) {
                        sendDriverSocketEvent("getTrackingDrv",booking.getDriverUserId());
                        sendDriverSocketEvent("subscribe",booking.getDriverUserId());
                    }

                    if(booking.getDestination() != null && !TextUtils.isEmpty(booking.getDestination().getAddress())) {
                        picLocation = booking.getDestination().getGeo();
                        // The old marker is removed and a new one added at the destination rather
                        // than moved.
                        if(pickUpMarker != null)
                            pickUpMarker.remove();
                        //set destination marker
                        pickUpMarker = new MapMarker.MapMarkerBuilder<>()
                                .resId(R.drawable.ic_psg)
                                .lat(picLocation[1])
                                .lon(picLocation[0])
                                .build();
                        pickUpMarker.setMarker(map.addMarker(pickUpMarker));
                    }
                    else
                    {
                        // Without a destination no route can be drawn, so lines and the marker are
                        // removed and the driver title, which held the ETA, is cleared.
                        needCenter = false;
                        removePolylines();
                        //remove destination marker
                        if(pickUpMarker != null) {
                            pickUpMarker.remove();
                            pickUpMarker = null;
                        }
                        if(driverMarker != null) {
                            driverMarker.setTitle("");
                        }
                    }

                    break;
                // Statuses 1 and 7 track the driver and mark the pickup, moving an existing marker
                // instead of making a new one.
                case 1:
                case 7:
                    if(!TextUtils.isEmpty(booking.getDriverUserId())) {
                        sendDriverSocketEvent("getTrackingDrv",booking.getDriverUserId());
                        sendDriverSocketEvent("subscribe",booking.getDriverUserId());
                    }
                    picLocation = booking.getPickUp().getGeo();
                    if(pickUpMarker != null)
                    {
                        pickUpMarker.setPosition(picLocation[1], picLocation[0]);
                    }
                    else
                    {
                        pickUpMarker = new MapMarker.MapMarkerBuilder<>()
                                .resId(R.drawable.ic_psg)
                                .lat(picLocation[1])
                                .lon(picLocation[0])
                                .build();
                        pickUpMarker.setMarker(map.addMarker(pickUpMarker));
                    }
                    break;
                // Status 3 stops live updates, drops the route and the driver marker, and marks
                // the destination when one has an address, otherwise the pickup.
                case 3:
                    if(!TextUtils.isEmpty(booking.getDriverUserId())) {
                        sendDriverSocketEvent("unSubscribe",booking.getDriverUserId());
                    }
                    // Icon defaults to the passenger icon and switches to the destination icon
                    // only when a destination address exists.
                    int dstResId = R.drawable.ic_psg;
                    removePolylines();
                    if(driverMarker != null)
                    {
                        driverMarker.remove();
                        driverMarker = null;
                    }
                    if(booking.getDestination() != null && !TextUtils.isEmpty(booking.getDestination().getAddress()))
                    {
                        picLocation = booking.getDestination().getGeo();
                        dstResId = R.drawable.ic_des;
                    }
                    else
                        picLocation = booking.getPickUp().getGeo();

                    if(pickUpMarker != null)
                    {
                        pickUpMarker.setPosition(picLocation[1], picLocation[0]);
                        pickUpMarker.setIcon(dstResId);
                    }
                    else
                    {
                        pickUpMarker = new MapMarker.MapMarkerBuilder<>()
                                .resId(dstResId)
                                .lat(picLocation[1])
                                .lon(picLocation[0])
                                .build();
                        pickUpMarker.setMarker(map.addMarker(pickUpMarker));
                    }
                    break;
                // Any other status shows only the pickup and removes the driver marker; tracking
                // is not subscribed or unsubscribed here.
                default:
                    picLocation = booking.getPickUp().getGeo();
                    //set pick up maker
                    if(pickUpMarker != null)
                    {
                        pickUpMarker.setPosition(picLocation[1], picLocation[0]);
                    }
                    else
                    {
                        pickUpMarker = new MapMarker.MapMarkerBuilder<>()
                                .resId(R.drawable.ic_psg)
                                .lat(picLocation[1])
                                .lon(picLocation[0])
                                .build();
                        pickUpMarker.setMarker(map.addMarker(pickUpMarker));
                    }

                    //remove driver marker
                    if(driverMarker != null) {
                        driverMarker.remove();
                        driverMarker = null;
                    }
                    break;
            }

            // picLocation is null only on the status 2 path without a destination, which also
            // clears needCenter.
            if(picLocation != null && needCenter){
                moveCamera(new LatLng(picLocation[1], picLocation[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until initMap has found the map view.
     */
    private void moveCamera(LatLng loc){

        if(map != null){
            map.newLatLngZoom(loc, false);
        }
    }

    /**
     * Called only from onUpdateLocation after it checked that driverMarker is not null.
     */
    private void animateDriverMarker(LatLng to) {
        // The animator is bound to the marker shown; a marker made again gets a new one.
        if (markerAnimator == null || markerAnimator.getMarker() != driverMarker.getMarker()) {
            markerAnimator = new MarkerAnimator(driverMarker.getMarker());
        }
        markerAnimator.animate(to);
    }

    /**
     * Request code 321 is matched in onActivityResult, which reads the picked driver from the
     * "results" extra.
     */
    private void openQueueList() {
        Intent intent = new Intent(this, QueueListActivity.class);
        startActivityForResult(intent, 321);
    }

    /**
     * pendingNote is stored before sending so onNoteUpdated can apply the same text when the reply
     * has code 1.
     */
    private void editNote(String note) {
        JSONObject json = new JSONObject();
        pendingNote = note;
        try {
            json.put("note", note);
            json.put("bookId", booking.getBookId());
            SocketRequest socketRequest = new SocketRequest(json, "editNoteBooking", this);
            callSocket(socketRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one of getTrackingDrv, subscribe or unSubscribe with the driver's user id, using mode
     * 7 as fetchFleetInfo does.
     */
    private void sendDriverSocketEvent(String action, String userId){
        JSONObject jsonObject = SocketMessages.getSubscribe(userId);
        SocketRequest socketRequest = new SocketRequest(jsonObject, action, this);
        socketRequest.setMode(7);
        callSocket(socketRequest);
    }

    /**
     * Sends the booking's current mode; a driver id is added only for ASSIGN_DRIVER. The progress
     * shown here is closed in onSocketResponse when the updateDispatch reply comes. A failed put
     * still sends whatever fields were added.
     */
    private void submitDispatchUpdate() {
        DialogUtils.showProgress(this);
        // update booking
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bookId", booking.getBookId());
            jsonObject.put("dispatchType", booking.getMode().getValues());
            if (booking.getMode() == Booking.BookingMode.ASSIGN_DRIVER) {
                JSONObject driverObj = new JSONObject();
                driverObj.put("userId", booking.getDriverUserId());
                jsonObject.put("drvInfo", driverObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callSocket(new SocketRequest(jsonObject, "updateDispatch", this));
    }

    /**
     * Reached only from the confirm dialog in onCancelAmountResponse. No case in onSocketResponse
     * reads the cancel action; onCancelResponse reads a cancel result from the event bus.
     */
    private void cancelBooking() {
        DialogUtils.showProgress(this);
        JSONObject json = SocketMessages.getJSONCancelJob(booking.getFleetId(), booking.getBookId());
        SocketRequest socketRequest = new SocketRequest(json, "cancel", this);
        socketRequest.setMode(SocketRequest.MODE_CANCEL);
        callSocket(socketRequest);
    }

    /**
     * Google Directions API
     * */
    private void requestDirections(String origin, String destination, final boolean fitCameraBounds){
        // Does nothing when either end is null, which is the case in statuses other than 1, 2 and
        // 7, and in status 2 without a destination. The travel mode comes from the booking.
        if(origin != null && destination != null) {
            lastStatus = booking.getStatus();
            getMapProvider().direction(origin, destination, false, new DirectionsCallback() {
                @Override
                public void onResponse(DirectionsResponse response) {
                    try {
                        // A reply for an older status is dropped; for example, a route asked
                        // toward the pickup at status 1 is discarded if the booking moved to
                        // status 2 before it arrived.
                        if (lastStatus == booking.getStatus()) {
                            DirectionsResult result = (DirectionsResult) response;
                            long time = result.getDuration();
                            AppLogger.e("TAG", "directions22 " + result.getDistance() + " - " + time);
                            removePolylines();
                            // The encoded overview path is decoded into points for the new route
                            // line.
                            ArrayList<LatLng> pathOfOrigins = new ArrayList<>(PolylineDecoder.decodePolyLineDirection(result.getOverview_polyline()));
                            // The ETA title goes on the driver marker for statuses 1, 7 and 2,
                            // using the route duration scaled by durationScale.
                            if(durationScale >= 0){
                                if (booking.getStatus() == 1 || booking.getStatus() == 7) {
                                    AppLogger.d(logTag,"onPostExecute CONFIRM");
                                    driverMarker.setTitle(TimeUtils.getMin((long) (time * durationScale), 0, MyBookDetailsActivity.this));
                                    driverMarker.showInfoWindow();
                                } else if(booking.getStatus() == 2) {
                                    AppLogger.d(logTag,"onPostExecute IN_CAR");
                                    driverMarker.setTitle(TimeUtils.getMin((long) (time * durationScale), 0, MyBookDetailsActivity.this));
                                    driverMarker.showInfoWindow();
                                }
                            }
                            // The first route creates the list; later ones clear the lines already
                            // drawn before adding the new one.
                            if(polylines == null)
                                polylines = new ArrayList<>();
                            else
                                removePolylines();

                            PolylineOptions routePoly = new PolylineOptions().addAll(pathOfOrigins);
                            polylines.add(map.addPolyline(routePoly));
                            LatLng northeast = result.getBounds().northeast,
                                    southwest = result.getBounds().southwest;
                            // Bounds are fitted only when asked and when the box has width and
                            // height; a route whose corners share a latitude or a longitude leaves
                            // the camera where it is. An IllegalStateException from the map is
                            // ignored.
                            if (fitCameraBounds && northeast.latitude != southwest.latitude
                                    && northeast.longitude != southwest.longitude) {
                                try {
                                    map.newLatLngBounds(result.getBounds());
                                } catch (IllegalStateException ignored)
                                {
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // ZERO_RESULTS gets its own message; any other code is appended in parentheses to
                // a general error.
                @Override
                public void onFailure(String code) {
                    // google location error
                    if(code.equals("ZERO_RESULTS"))
                        DialogUtils.showToast(MyBookDetailsActivity.this,R.string.caculate_distance_error, false);
                    else
                        DialogUtils.showToast(MyBookDetailsActivity.this,getString(R.string.google_location_error) + "(" + code + ")",false);
                }

                // Network errors only show a toast; no retry is made here.
                @Override
                public void onNetworkError(Throwable e) {
                    DialogUtils.showToast(MyBookDetailsActivity.this,R.string.no_connection,false);
                }

                // Asks for a new map token and drops the client, so getMapProvider builds a new
                // one with the settings token on the next request.
                @Override
                public void onAuthError() {
                    DialogUtils.showToast(MyBookDetailsActivity.this, getString(R.string.server_unavailable), false);
                    getMapToken();
                    directionsClient = null;
                }
            }, booking.getTravelMode());

        }
    }

    /**
     * The reply goes to onFleetInfoResponse, which sets durationScale, the marker icon path and
     * the edit-destination link. Called on every bindBooking.
     */
    synchronized private void fetchFleetInfo(String fleetId, String vehicleType){
        JSONObject jsonObject = SocketMessages.getJSONGetIconOnMap(fleetId,vehicleType);
        SocketRequest socketRequest = new SocketRequest(jsonObject,"getFleetInfo",this);
        socketRequest.setMode(7);
        callSocket(socketRequest);
    }

    /**
     * Clears and refills dispatchModes in the same order as the labels: queue list if enabled,
     * then assign driver if enabled, then auto dispatch always last. For example, with both
     * enabled the list is queue, assign, auto at indexes 0 to 2; with only assign it is assign at
     * 0 and auto at 1.
     */
    private String[] buildDispatchOptions(String assDriverStr, DispatchInfo dispatchInfo) {
        List<String> result = new ArrayList<>();
        dispatchModes.clear();

        if (dispatchInfo.isQueueList()) {
            dispatchModes.add(Booking.BookingMode.QUEUE_LIST);
            result.add(getString(R.string.queue_list));
        }

        if (dispatchInfo.isAssignDriver()) {
            dispatchModes.add(Booking.BookingMode.ASSIGN_DRIVER);
            result.add(assDriverStr);
        }

        dispatchModes.add(Booking.BookingMode.AUTO_DISPATCH);
        result.add(getString(R.string.auto_dispatch));
        return result.toArray(new String[result.size()]);
    }

    /**
     * Built once from the settings and reused until onAuthError sets it back to null.
     */
    private MapProvider getMapProvider() {
        if (directionsClient == null) {
            directionsClient = new MapProvider(
                    LocationHelper.getInstance(this).isInChina(),
                    AppSettings.getInstance(this).getServerLocation(),
                    AppSettings.getInstance(this).getFleetId(),
                    AppSettings.getInstance(this).getTokenMap(),
                    "android_v3_exampledispatcher",
                    getMapClientInfo()
            );
        }
        return directionsClient;
    }

    /**
     * Clears the back stack above the main screen and hands it navigation event 2 before closing
     * this one.
     */
    private void returnToMain() {
        NavigationEvent navigationEvent = new NavigationEvent(2);
        Intent intent = new Intent(this, QUpMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", navigationEvent);
        startActivity(intent);
        finish();
    }

    /**
     * Same as returnToMain but hands the main screen navigation event 3.
     */
    private void returnToMainAndRefresh() {
        NavigationEvent navigationEvent = new NavigationEvent(3);
        Intent intent = new Intent(this, QUpMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", navigationEvent);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the driver panel. When the booking already has a plate number the driver is bound from
     * it; otherwise a drvInfo request is sent and onDriverInfoResponse fills in, stores and binds
     * the driver.
     */
    private void bindAssignedDriver(Booking booking) {
        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnUpdate.setVisibility(View.GONE);
        // BIND BOOKING INFO
        findViewById(R.id.containerDriver).setVisibility(View.VISIBLE);
        bindBookInfo(booking);

        if(!TextUtils.isEmpty(booking.getPlateNumber()))
            bindDriverInfo(booking);
        else {
            JSONObject driverInfoData = new JSONObject();
            try {
                driverInfoData.put("userId", booking.getDriverUserId());
                callSocket(new SocketRequest(driverInfoData, "drvInfo", this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the status layout but no driver panel; the buttons match bindStatusBook.
     */
    private void bindCompletedBook(Booking booking) {
        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnUpdate.setVisibility(View.GONE);
        // BIND BOOKING INFO
        findViewById(R.id.containerDriver).setVisibility(View.GONE);
        findViewById(R.id.llMain).setBackgroundResource(R.color.white);
        bindBookInfo(booking);
    }

    /**
     * When the fleet's drvRating setting is non-zero the liked count is shown; otherwise the
     * average of stars over rating count, rounded to one decimal, with 5 kept when there is no
     * rating or zero stars. For example, 23 stars over 5 ratings shows 4.6.
     */
    private void bindDriverInfo(Booking booking) {
        double rating = 5;
        DispatchInfo dispatchInfo = PassengerDbHelper.getInstance(this).getDispatchInfo();
        if(dispatchInfo.getDrvRating() != 0){
            ((TextView) findViewById(R.id.tvLike)).setText(booking.getLiked());
        }
        else
        {
            //from average star of driver
            if(booking.getRating() != null) {
                // Zero stars keeps the default of 5 instead of showing 0.
                if(booking.getRating().getStars() != 0)
                    rating = NumberUtils.round(((double) booking.getRating().getStars()) / ((double) booking.getRating().getTime()), 1);
            }
            ((TextView) findViewById(R.id.tvLike)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star_white, 0, 0, 0);
            ((TextView) findViewById(R.id.tvLike)).setText(String.valueOf(rating));
        }
        ((TextView) findViewById(R.id.driverName)).setText(booking.getDriverFirstName());
        // The vehicle phone is shown when set, otherwise the driver's phone, the same order
        // onCallClick dials in.
        if(!TextUtils.isEmpty(booking.getVhcPhone())) {
            ((TextView) findViewById(R.id.tvPhone)).setText(booking.getVhcPhone());
        }else {
            ((TextView) findViewById(R.id.tvPhone)).setText(booking.getDriverPhone());
        }
        ((TextView) findViewById(R.id.vehicleType)).setText(booking.getPlateNumber());
        ((TextView) findViewById(R.id.vehicleModel)).setText(booking.getVehicleModeAndMake());

        // Both spinners start hidden and are shown only for an image that is actually being
        // loaded.
        mProAvatar.setVisibility(View.GONE);
        mProVehicle.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(booking.getDriverAvatar())) {
            mProAvatar.setVisibility(View.VISIBLE);
            String imgPath = AppSettings.getInstance(this).getImageUrl() + booking.getDriverAvatar();
            BitmapRequestBuilder<String, Bitmap> request = Glide
                    .with(this)
                    .load(imgPath)
                    .asBitmap();
            // The listener hides the spinner on success and on failure; returning false lets Glide
            // still put the result into the view.
            request.listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
                    mProAvatar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    mProAvatar.setVisibility(View.GONE);
                    return false;
                }
            });
            request.into(imAvatar);
        }

        // A vehicle without an avatar shows the default image.
        if (!TextUtils.isEmpty(booking.getVehicleAvatar())) {
            mProVehicle.setVisibility(View.VISIBLE);
            String imgPath = AppSettings.getInstance(this).getImageUrl() + booking.getVehicleAvatar();
            BitmapRequestBuilder<String, Bitmap> request = Glide
                    .with(this)
                    .load(imgPath)
                    .asBitmap();
            request.listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
                    mProVehicle.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    mProVehicle.setVisibility(View.GONE);
                    return false;
                }
            });
            request.into(imVehicle);
        }
        else{
            imVehicle.setImageResource(R.drawable.image_default);
        }
    }

    /**
     * An empty path does nothing. The loaded bitmap is applied only if a driver marker exists by
     * then; onUpdateLocation calls this again right after creating the marker, so the icon still
     * lands.
     */
    private void loadMarkerIcon(String path){
        if(!TextUtils.isEmpty(path)){
            path = AppSettings.getInstance(this).getImageUrl() + path;
            // Uses the application context, so the load is not bound to this screen's lifecycle.
            Glide.with(getApplicationContext())
                    .load(path)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Errors from setting the icon or showing the info window are ignored.
                            if (driverMarker != null) {
                                try {
                                    driverMarker.setIcon(resource);
                                    driverMarker.showInfoWindow();
                                }catch (Exception ignored){

                                }
                            }
                        }
                    });
        }
    }

    /**
     * The destination text is set only when the destination has an address, otherwise the view
     * keeps its current text. The pickup time is formatted in the pickup's own timezone.
     */
    private void bindBookInfo(Booking book) {
        // BIND BOOKING INFO
        ((TextView) findViewById(R.id.tvPickUp)).setText(book.getPickUp().getAddress());

        if(book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
            ((TextView) findViewById(R.id.tvAddToPickUp)).setText(book.getDestination().getAddress());
        }

        String pickupTime = TimeUtils.formatDate(book.getPickUpTime(), book.getPickUp().getTimezone(), this);
        ((TextView) findViewById(R.id.tvTimeBook)).setText(pickupTime);
        // BIND BOOKING INFO
        ((TextView) findViewById(R.id.tvNote)).setText(book.getNote());
    }

    /**
     * The only layout that shows the update button and the edit-note link.
     */
    private void bindPendingBook(Booking booking) {
        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnUpdate.setVisibility(View.VISIBLE);
        // BIND BOOKING INFO

        findViewById(R.id.containerDriver).setVisibility(View.GONE);
        findViewById(R.id.llMain).setBackgroundResource(R.color.white);
        findViewById(R.id.tvEditNote).setVisibility(View.VISIBLE);
        bindBookInfo(booking);
    }

    /**
     * Cancel only, with no driver panel.
     */
    private void bindStatusBook(Booking booking) {
        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnUpdate.setVisibility(View.GONE);
        // BIND BOOKING INFO
        findViewById(R.id.containerDriver).setVisibility(View.GONE);
        findViewById(R.id.llMain).setBackgroundResource(R.color.white);
        bindBookInfo(booking);
    }

    /**
     * Called from onCreate, onNewIntent and onUpdateBook. Statuses 1, 5 and 7 get the driver
     * layout, 4 the status layout, 6 the completed layout, and any other the pending layout.
     */
    public void bindBooking(Booking book) {

        booking = book;

        setTitle(StringHelperKt.capitalize(getString(booking.getStatusString())));

        // Hidden first so only the pending layout, which shows it again, leaves it visible.
        findViewById(R.id.tvEditNote).setVisibility(View.GONE);
        switch (booking.getStatus())
        {
            case 1:
            case 5:
                bindAssignedDriver(book);
                break;
            case 4:
                bindStatusBook(booking);
                break;
            case 7:
                bindAssignedDriver(book);
                break;
            case 6:
                bindCompletedBook(booking);
                break;
            default:
                bindPendingBook(booking);
                break;
        }

        // Asked on every bind so the ETA scale, marker icon and edit-destination link follow the
        // booking's fleet and vehicle type.
        fetchFleetInfo(booking.getFleetId(),booking.getVehicleTypeRequest());

        // Before the map is ready, onMapReady places the markers instead.
        if(mapReady)
            updateMarkers();
    }

    public Booking getBook(){
        return booking;
    }

    /** The map is up: the markers are placed and a route asked for before it is requested. */
    public void onMapReady() {
        // From here on, bindBooking and onUpdateLocation draw directly. The pending route ends may
        // be null, in which case requestDirections does nothing.
        mapReady = true;
        updateMarkers();
        requestDirections(pendingOrigin, pendingDestination, false);
    }

    /**
     * Routes each reply by action name. Progress is closed for updateDispatch and getCancelAmount,
     * whose senders showed it; unknown actions are ignored.
     */
    @Override
    public void onSocketResponse(String action, Object response) {
        switch (action) {
            case "drvInfo":
                onDriverInfoResponse(response);
                break;
            case "updateDispatch":
                DialogUtils.closeMessage();
                onDispatchUpdated((JSONObject)response);
                break;
            case "updateDestinationMD":
                onDestinationUpdated(response);
                break;
            case "getFleetInfo":
                onFleetInfoResponse(response);
                break;
            case "getTrackingDrv":
                onTrackingDriverResponse((JSONObject) response);
                break;
            case "getCancelAmount":
                DialogUtils.closeMessage();
                onCancelAmountResponse((JSONObject) response);
                break;
            case "editNoteBooking":
                onNoteUpdated((JSONObject) response);
                break;
        }
    }

    /**
     * Reloads the booking from the database by the launch intent's id, copies each driver field
     * that the reply has, saves it and rebinds the driver panel.
     */
    private void onDriverInfoResponse(Object response) {
        JSONObject driverInfoResponse = (JSONObject) response;
        try {
            String bookId = getIntent().getStringExtra("book");
            Booking book = BookingDatabase.getInstance(this).getBooking(bookId);
            if(driverInfoResponse.has("plateNumber"))
                book.setPlateNumber(driverInfoResponse.getString("plateNumber"));
            if(driverInfoResponse.has("liked"))
                book.setLiked(driverInfoResponse.getString("liked"));
            // The rating arrives as a JSON string and is parsed with Gson into the booking's
            // rating type.
            if(driverInfoResponse.has("rating"))
                book.setRating(new Gson().fromJson(driverInfoResponse.getString("rating"), Booking.BookingRating.class));
            if(driverInfoResponse.has("firstName"))
                book.setDriverFirstName(driverInfoResponse.getString("firstName"));
            if(driverInfoResponse.has("lastName"))
                book.setDriverLastName(driverInfoResponse.getString("lastName"));
            if(driverInfoResponse.has("avatar"))
                book.setDriverAvatar(driverInfoResponse.getString("avatar"));
            if(driverInfoResponse.has("phone"))
                book.setDriverPhone(driverInfoResponse.getString("phone"));
            BookingDatabase.getInstance(this).updateBook(book);
            booking = book;
            bindDriverInfo(booking);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void onNoteUpdated(JSONObject jsonData) {
        try {
            // code = 1 ok
            if (jsonData.getInt("code") == 1) {
                // On code 1 the sent note is applied to the booking, the database and the view;
                // other codes leave the old note.
                booking.setNote(pendingNote);
                BookingDatabase.getInstance(this).updateNote(booking.getBookId(), pendingNote);
                ((TextView) findViewById(R.id.tvNote)).setText(pendingNote);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the plain confirm message unless the reply has charge set to true, in which case the
     * fee with its currency is included. Confirming sends the cancel.
     */
    private void onCancelAmountResponse(JSONObject cancelResponse) {
        String msg = getString(R.string.confirm_cancel_book);
        try {
            if (cancelResponse.has("charge")) {
                if (cancelResponse.getBoolean("charge")) {
                    // The fee value arrives as a string and is parsed to a double before rounding
                    // with the currency.
                    msg = getString(R.string.confirm_cancel_book_charge, NumberUtils.roundNumber(cancelResponse.getString("currencyISO"), Double.parseDouble(cancelResponse.getString("value"))));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogUtils.showMessageConfirm(this, msg, this::cancelBooking);
    }

    /**
     * Two separate try blocks, so a missing editDestination key does not stop the icon load, and a
     * failed read of ft or iconOnMap still lets the link visibility be set.
     */
    private void onFleetInfoResponse(Object response) {
        JSONObject serverResponse = (JSONObject) response;
        try {
            // If ft is missing, iconUrl keeps its earlier value and that icon is loaded again.
            durationScale = (float) serverResponse.getDouble("ft");
            iconUrl = serverResponse.getString("iconOnMap");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadMarkerIcon(iconUrl);
        try {
            // For status 3 the edit-destination link is left as it is.
            if(booking.getStatus() != 3) {
                if (!serverResponse.getBoolean("editDestination")) {
                    findViewById(R.id.tvEditTo).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tvEditTo).setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On code 1 the driver's last position is passed through onUpdateLocation as if it were a live
     * event, with focusDirection set so a route is requested whatever the distance moved.
     */
    private void onTrackingDriverResponse(JSONObject jsonData) {
        // code = 1 ok
        try {
            if (jsonData.getInt("code") == 1) {
                // The array is read as latitude at index 0 and longitude at index 1.
                JSONArray cur = jsonData.getJSONArray("cur");
                DriverLocationEvent driverLocationEvent = new DriverLocationEvent();
                driverLocationEvent.setUserId(booking.getDriverUserId());
                driverLocationEvent.setLat(cur.getDouble(0));
                driverLocationEvent.setLon(cur.getDouble(1));
                driverLocationEvent.setFocusDirection(true);
                onUpdateLocation(driverLocationEvent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queue list and auto dispatch take effect at once; assign driver opens the queue list, and
     * the mode and index are set when a driver comes back in onActivityResult. Nothing is sent
     * until Yes is pressed.
     */
    private void onDispatchModeSelected(int which) {
        Booking.BookingMode mode = dispatchModes.get(which);
        switch (mode) {
            case QUEUE_LIST:
                selectedDispatchIndex = which;
                booking.setMode(Booking.BookingMode.QUEUE_LIST);
                break;
            case ASSIGN_DRIVER:
                openQueueList();
                break;
            case AUTO_DISPATCH:
                selectedDispatchIndex = which;
                booking.setMode(Booking.BookingMode.AUTO_DISPATCH);
                break;
        }
    }

    /**
     * Code 321 with OK stores the picked driver and shows the dispatch dialog again; code 2 with
     * OK sends a new destination; code 321 without OK shows the dialog again with the earlier
     * choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 321) {
                DriverSearchResult result = (DriverSearchResult) data.getSerializableExtra("results");
                booking.setDriverUserId(result.getUserId());
                booking.setMode(Booking.BookingMode.ASSIGN_DRIVER);

                String assDriver = String.format("%s %s", getString(R.string.ass_driver), result.getFullName());
                // The dialog is reopened with the picked driver's name in the assign label, which
                // is preselected.
                String[] modes = buildDispatchOptions(assDriver, PassengerDbHelper.getInstance(this).getDispatchInfo());
                // Index of the assign entry in the rebuilt list, for example 1 when the queue list
                // is enabled and 0 when it is not.
                selectedDispatchIndex = dispatchModes.indexOf(Booking.BookingMode.ASSIGN_DRIVER);
                showDispatchDialog(selectedDispatchIndex, modes);

            } else if (requestCode == 2) {
                // Only a "to" search is acted on.
                SearchLocationActivity.SearchType searchType = (SearchLocationActivity.SearchType) data.getSerializableExtra("searchType");
                if (searchType == SearchLocationActivity.SearchType.to) {
                    SearchResult searchRes  = (SearchResult) data.getSerializableExtra("searchResult");
                    destination = searchRes.getSearchDetail();
                    try {
                        // The picked place is turned into JSON with Gson and tagged with the
                        // booking and fleet ids; the booking itself changes only when the reply
                        // has code 1.
                        JSONObject destinationJSON = new JSONObject(new Gson().toJson(destination));
                        destinationJSON.put("bookId", booking.getBookId());
                        destinationJSON.put("fleetId", booking.getFleetId());
                        callSocket(new SocketRequest(destinationJSON, "updateDestinationMD", this));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppLogger.d(logTag,"onActivityResult");
                }
            }
        }
        else if (requestCode == 321) {
            // Coming back without a driver shows the dialog with the plain assign label and the
            // previous selection.
            DispatchInfo dispatchInfo = PassengerDbHelper.getInstance(this).getDispatchInfo();
            String assDriverStr = getString(R.string.ass_driver);
            showDispatchDialog(selectedDispatchIndex, buildDispatchOptions(assDriverStr, dispatchInfo));
        }
    }

    /**
     * When not started for a result, the main screen is opened first so back does not leave the
     * app.
     */
    @Override
    public void onBackPressed() {
        if (getCallingActivity() == null) {
            openActivity(QUpMainActivity.class);
        }

        finish();
    }

    /**
     * Shows a toast when neither phone is set. ACTION_DIAL only opens the dialer with the number
     * filled in.
     */
    @OnClick(R.id.imCall)
    public void onCallClick(){

        try {
            String driverPhone = booking.getDriverPhone();
            String vehPhone = booking.getVhcPhone();
            // The number is appended after this "tel: " prefix.
            String tel = "tel: ";
            if (TextUtils.isEmpty(driverPhone) && TextUtils.isEmpty(vehPhone)) {
                DialogUtils.showToast(this,R.string.none_phone,false);
            } else {
                // The vehicle phone is preferred when both are set.
                if (!TextUtils.isEmpty(vehPhone)) {
                    tel += vehPhone;
                } else {
                    tel += driverPhone;
                }
                Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(tel));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First asks for the cancel fee; the reply closes the progress and shows the confirm dialog in
     * onCancelAmountResponse.
     */
    @OnClick(R.id.btnCancel)
    public void onCancelClick(){

        JSONObject json = new JSONObject();
        try {
            json.put("bookId", booking.getBookId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DialogUtils.showProgress(this);
        callSocket(new SocketRequest(json, "getCancelAmount", this));
    }

    /**
     * The mode dialog, starting at index 0, is offered only when the fleet allows assign or queue
     * list and the booking is not a reservation; otherwise a confirm resends it as auto dispatch.
     */
    @OnClick(R.id.btnUpdate)
    public void updateBook() {
        DispatchInfo dispatchInfo = PassengerDbHelper.getInstance(this).getDispatchInfo();
        if ((dispatchInfo.isAssignDriver() || dispatchInfo.isQueueList()) && !booking.isReservation()) {
            String assDriverStr = getString(R.string.ass_driver);
            showDispatchDialog(0, buildDispatchOptions(assDriverStr, dispatchInfo));
        } else {
            DialogUtils.showMessageConfirm(this, R.string.confirm_redispatch, () -> {
                booking.setMode(Booking.BookingMode.AUTO_DISPATCH);
                submitDispatchUpdate();
            });
        }
    }

    /**
     * Request code 2 is handled in onActivityResult, which expects the search type and result
     * extras.
     */
    @OnClick(R.id.tvEditTo)
    public void onEditDestinationClick() {
        Intent intent = new Intent(this, SearchLocationActivity.class);
        intent.putExtra("searchType", SearchLocationActivity.SearchType.to);
        startActivityForResult(intent, 2);
    }

    /**
     * Results for other bookings are ignored. A charged cancel shows the total with its currency
     * and returns to the main screen when the message is closed; an uncharged one returns at once.
     */
    @Subscribe
    public void onCancelResponse(ObjectHolder instance) {
        DialogUtils.closeMessage();
        JSONObject res = (JSONObject) instance.getObject();
        try {
            if (booking.getBookId().equals(res.getString("bookId"))) {
                if (res.getBoolean("charge")) {
                    double totalRemain = Double.parseDouble(res.getString("total"));
                    DialogUtils.showMessage(this, getString(R.string.inform_cancel_charged, NumberUtils.roundNumber(res.getString("currencyISO"), totalRemain)), this::returnToMain);
                } else {
                    returnToMain();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate.
        prepareWindow();
        super.onCreate(savedInstanceState);
        String bookId = "";

        // A restored screen takes the id and activity state from the bundle saved in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            AppLogger.d(logTag, "savedInstanceState != null");
            bookId = savedInstanceState.getString("book");
            activityState = savedInstanceState.getInt("state");
        }
        else {
            bookId = getIntent().getStringExtra("book");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A fresh launch clears the notification posted under this tag with the booking id's
            // hash code as its id.
            notificationManager.cancel("direct_tag", bookId.hashCode());
        }
        AppLogger.d(logTag, "bookId : " + bookId);

        Booking book = BookingDatabase.getInstance(this).getBooking(bookId);

        // An id with no stored booking sends the main screen navigation event 3 with false and
        // closes this screen.
        if (book == null) {
            NavigationEvent navigationEvent = new NavigationEvent(3, false);
            Intent intent = new Intent(this, QUpMainActivity.class);
            intent.putExtra("event", navigationEvent);
            startActivity(intent);
            finish();
        } else {
            // init map
            runOnUiThread(this::initMap);
            // runOnUiThread runs initMap at once here because onCreate is on the UI thread; if the
            // map is not ready yet, bindBooking skips the markers and onMapReady places them.
            bindBooking(book);
        }

    }

    /**
     * The inflated menu holds the actionScroll item that toggles the info panel.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_scroll, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The note field keeps at most 100 characters and the current note starts with the cursor at
     * its end. Confirming sends only a non-empty note that differs from the current one.
     */
    @OnClick(R.id.tvEditNote)
    public void onEditNoteClick() {
        EditText editNote = new EditText(this);
        // The second filter rejects an inserted chunk as a whole when it holds any listed symbol,
        // so pasting "a-b" inserts nothing while "ab" goes in.
        editNote.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100), new InputFilter() {

            public Pattern mPattern = Pattern.compile("[!@#$%&*()_^+=|<>?{}/\"\\[\\]~-]");

            @Override
            public CharSequence filter(CharSequence s, int start, int end, Spanned dest, int dstart, int dend) {
                if(mPattern.matcher(s).find())
                    return "";
                else
                    return s;
            }
        }});
        editNote.setText(booking.getNote());
        editNote.setSelection(editNote.length());
        DialogUtils.showMessageConfirm(this, editNote, () -> {

            String note = editNote.getText().toString();
            if(!TextUtils.isEmpty(note) && !note.equals(booking.getNote())) {
                editNote(note);
            }
        });
    }

    /**
     * Request code 1001 has no branch in onActivityResult.
     */
    @OnClick(R.id.imMessage)
    public void onMessageClick(){
        Intent intent = new Intent(this, MessagesActivity.class);
        intent.putExtra("book", booking.getBookId());
        startActivityForResult(intent, 1001);
    }

    /**
     * Reuses this screen for the booking id in the new intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String bookId = intent.getStringExtra("book");
        Booking book = BookingDatabase.getInstance(this).getBooking(bookId);
        // A booking that is not stored leaves the shown one in place.
        if (book != null)
            bindBooking(book);
    }

    /**
     * Home behaves like back; the scroll item slides the info panel up or down.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                if (getCallingActivity() == null) {
                    openActivity(QUpMainActivity.class);
                }

                finish();
                return true;
            case R.id.actionScroll:
                toggleInfoPanel();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the screen paused, which makes onUpdateLocation ignore positions, and unsubscribes
     * from the driver's live updates.
     */
    @Override
    public void onPause() {
        if (map != null) {
            map.onPause();
        }

        activityState = 1;
        if(booking != null) {
            if(!TextUtils.isEmpty(booking.getDriverUserId())) {
                sendDriverSocketEvent("unSubscribe",booking.getDriverUserId());
            }
        }
        super.onPause();
    }

    /**
     * Only passes the result to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null) {
            map.onResume();
        }
        // The previous state must be read before it is overwritten with 2.
        int lastState = activityState;
        activityState = 2;

        // The driver is re-subscribed only when coming back from a pause, which is when onPause
        // unsubscribed. The first resume after onCreate skips this because updateMarkers
        // subscribes once the map is ready. Statuses 1, 2 and 7, which updateMarkers subscribes,
        // are re-subscribed here.
        if (lastState == 1) {
            switch (booking.getStatus())
            {
                case 1:
                case 2:
                case 7:
                    if(!TextUtils.isEmpty(booking.getDriverUserId())) {
                        sendDriverSocketEvent("getTrackingDrv",booking.getDriverUserId());
                        sendDriverSocketEvent("subscribe",booking.getDriverUserId());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The id and activity state saved here are read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("book", booking.getBookId());
        savedInstanceState.putInt("state", activityState);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Updates for other bookings are ignored, and so is an update whose updateStatus is -1.
     */
    @Subscribe
    public void onUpdateBook(BookUpdateEvent updateEvent) {
        AppLogger.e(logTag, "onUpdateBook :" + updateEvent.getBook().getBookId());
        if (updateEvent.getBook().getBookId().equals(booking.getBookId())) {
            if(updateEvent.getBook().getUpdateStatus() != -1){
                bindBooking(updateEvent.getBook());
            }
        }
    }

    /**
     * Acts only on positions of this booking's driver while the screen is resumed. Moves or
     * creates the driver marker, adds up distance and requests a new route when needed.
     */
    @Subscribe
    public void onUpdateLocation(DriverLocationEvent locationEvent) {
        if(locationEvent != null && locationEvent.getUserId().equals(booking.getDriverUserId()) && activityState == 2) {
            // animate marker
            if (driverMarker != null) {
                // center camera
                if(Math.abs(map.target().latitude - driverMarker.getLat())<0.002
                        && Math.abs(map.target().longitude - driverMarker.getLon())<0.002 ) {
                    // The camera follows the driver only while it is within 0.002 degrees of the
                    // marker in both axes, so a map the user panned away stays put. For example, a
                    // target 0.0012 from the marker follows and one 0.0088 away does not.
                    map.newLatLngZoom(new LatLng(locationEvent.getLat(), locationEvent.getLon()), true);
                }
                // Existing markers glide to the new position instead of jumping.
                animateDriverMarker(new LatLng(locationEvent.getLat(), locationEvent.getLon()));
            }
            else if (mapReady)
            {
                // A first marker is created only once the map is ready, centered on its point,
                // then given the fleet icon and the camera.
                driverMarker = new MapMarker.MapMarkerBuilder<>()
                        .resId(R.drawable.ic_driver)
                        .lat(locationEvent.getLat())
                        .lon(locationEvent.getLon())
                        .v(0.5f)
                        .u(0.5f)
                        .build();
                driverMarker.setMarker(map.addMarker(driverMarker));
                //load ic_driver icon
                loadMarkerIcon(iconUrl);
                moveCamera(new LatLng(locationEvent.getLat(), locationEvent.getLon()));
            }
            //CALCULATE DISTANCE
            Location newLocation = new Location("");
            // distanceTo gives metres, so distanceTravelled is in metres.
            newLocation.setLatitude(locationEvent.getLat());
            newLocation.setLongitude(locationEvent.getLon());
            if (lastLocation != null) {
                distanceTravelled += lastLocation.distanceTo(newLocation);
            }
            //only get direction when driver drove over 30m
            //directions
            if (lastLocation == null || distanceTravelled > 30 || locationEvent.isFocusDirection()) {
                // A route is requested on the first fix, after more than 30 m, or when forced. For
                // example, fixes 12 m, 10 m and 11 m apart reach 33 m on the third and trigger a
                // request, which resets the total.
                try {
                    distanceTravelled = 0;
                    String origin = null, destination = null;

                    // Statuses 1 and 7 route from the driver to the pickup, status 2 to the
                    // destination when there is one; other statuses leave both ends null.
                    switch (booking.getStatus()) {
                        case 1:
                        case 7:
                            origin = locationEvent.getLat() + "," + locationEvent.getLon();
                            destination = booking.getPickUp().getLatLngString();
                            break;
                        case 2:
                            if (booking.getDestination() != null) {
                                origin = locationEvent.getLat() + "," + locationEvent.getLon();
                                destination = booking.getDestination().getLatLngString();
                            }
                            break;
                    }
                    // call direction now
                    if (mapReady) {
                        requestDirections(origin, destination, false);
                    } else {
                        // Kept for onMapReady, which sends them once the map is up.
                        pendingOrigin = origin;
                        pendingDestination = destination;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Updated on every accepted fix, so distance is measured from the last fix and not
            // from the last route.
            lastLocation = newLocation;
        }
    }

    /**
     * Receipts for other bookings are ignored.
     */
    @Subscribe
    public void onUpdateReceiptEvent(ReceiptEvent receiptEvent) {
        if(receiptEvent.getBookId().equals(booking.getBookId())) {
            // pop up alert
            if(receiptEvent.getAction() == 1) {
                // Action 1 shows the receipt message and returns to the main screen when it is
                // closed; other actions return at once.
                DialogUtils.showMessage(this, receiptEvent.getMessage(), this::returnToMain);
            } else {
                returnToMain();
            }
        }
    }

    /**
     * The panel slides up when hidden and down when shown.
     */
    private void toggleInfoPanel(){
        if(!mScrollView.isShown()){
            PanelAnimator.slideUp(this, mScrollView, mScrollView);
        }else{
            PanelAnimator.slideDown(this, mScrollView, mScrollView);
        }
    }

    /**
     * Code 0 shows a toast for the first failed check found in info; code 1 commits the picked
     * destination to the booking, the view and the database. Other codes are ignored.
     */
    private void onDestinationUpdated(Object response) {
        JSONObject updateRes = (JSONObject) response;
        try {
            // 1 : successfully
            // 0 : fail
            switch (updateRes.getInt("code")) {
                case 0:
                    if (updateRes.has("info")) {
                        JSONObject info = updateRes.getJSONObject("info");
                        // Each check counts only when its key is present and false; the order
                        // decides which message shows when several fail.
                        if (info.has("limitPOBDistance") && !info.getBoolean("limitPOBDistance")) {
                            DialogUtils.showToast(this, R.string.route_not_supported, true);
                            break;
                        }
                        if (info.has("validDOCountry") && !info.getBoolean("validDOCountry")) {
                            DialogUtils.showToast(this, R.string.destination_out_of_service, true);

                            break;
                        }

                        if (info.has("validDiffPUCountry") && !info.getBoolean("validDiffPUCountry")) {
                            DialogUtils.showToast(this, R.string.destination_must_diffirent_country, true);

                            break;
                        }
                    }
                    break;

                // Uses the destination field set in onActivityResult.
                case 1:
                    booking.setDestination(destination);
                    ((TextView) findViewById(R.id.tvAddToPickUp)).setText(destination.getAddress());
                    BookingDatabase.getInstance(this).updateDestination(booking.getBookId(), destination);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle Dispatch update from this activity.
     * */
    private void onDispatchUpdated(JSONObject response) {
        // Code 1 stores status 6 locally and returns to a refreshed main screen. Otherwise the
        // server status string is turned into a status number; a reply without a status does
        // nothing.
        try {
            if (response.getInt("code") == 1) {
                BookingDatabase.getInstance(this).updateStatus(booking.getBookId(), 6);
                returnToMainAndRefresh();

            } else if (response.has("status")) {
                int status = booking.getStatus(response.getString("status"));

                // Statuses 0, 1 and 7 only show an error and keep the booking.
                if (status == 0 || status == 1) {
                    DialogUtils.showToast(this, R.string.error_update_book, false);
                } else if (status == 7) {
                    DialogUtils.showToast(this, R.string.error_update_book, false);
                } else if (status == 6) {
                    DialogUtils.showToast(this, R.string.book_being_dispatch, false);
                } else {
                    // Any status not listed removes the local booking and returns to a refreshed
                    // main screen.
                    BookingDatabase.getInstance(this).deleteBooking(booking.getBookId());
                    returnToMainAndRefresh();
                    DialogUtils.showToast(this, R.string.error_update_book, false);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Removes each line with the remove method of its own SDK type; entries of any other type are
     * skipped.
     */
    private void removePolylines(){
        if(polylines != null) {
            for(Object tmp: polylines){
                if (tmp instanceof Polyline) {
                    ((Polyline) tmp).remove();
                }
                else if(tmp instanceof com.tencent.tencentmap.mapsdk.maps.model.Polyline){
                    ((com.tencent.tencentmap.mapsdk.maps.model.Polyline) tmp).remove();
                }
            }
        }
    }

    /**
     * Init fragment map
     */
    private void initMap(){
        // The map view comes from the layout; initialize waits for the current location.
        map = findViewById(R.id.map);

        getCurrentLocation(location -> {
            LatLng loc = null;
            if (location != null) {
                loc = new LatLng(location.getLatitude(),
                        location.getLongitude());
            }
            // A null location gives a null start point. The switch-map setting and a
            // MapReadyCallback holding this screen go to the map as well.
            map.initialize(getSupportFragmentManager(), AppSettings.getInstance(this).isSwitchMap(),
                    loc, new MapReadyCallback(this));
        });
    }

    private void showDispatchDialog(int which, String[] modes) {
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, modes);
        // Picking an item only changes the mode; Yes sends the booking's current mode, so a pick
        // that opened the queue list is sent only after the dialog is shown again.
        AlertDialog.Builder dispatchDialogBuilder = DialogUtils.getBuilder(this)
                .setTitle(R.string.update_dispatch)
                .setSingleChoiceItems(modeAdapter, which, (dialog, index) -> onDispatchModeSelected(index))
                .setPositiveButton(R.string.yes, (dialog, button) -> submitDispatchUpdate())
                .setNegativeButton(R.string.no, (dialog, button) -> dialog.cancel());
        // dispose old dialog
        if (dispatchDialog != null && dispatchDialog.isShowing()) {
            // Cancels a dialog still showing so two do not stack, for example when coming back
            // from the queue list.
            dispatchDialog.cancel();
            dispatchDialog = null;
        }

        dispatchDialog = dispatchDialogBuilder.create();
        dispatchDialog.show();

    }

}
