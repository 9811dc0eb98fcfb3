/*
 * Runs a dispatcher's booking screen. A map pin picks the pick-up point, which is
 * reverse-geocoded, and a repeating poll sends the pin position to the socket as "move"; each
 * reply replaces the vehicle catalog and draws, animates and subscribes nearby driver markers.
 * Booking now or later switches the form into a confirmation view, where destination, scheduled
 * time, promo code, card and dispatch mode are written into the shared bookRequest before it is
 * sent as "rq". Socket replies return through onSocketResponse keyed by action name, while
 * event-bus subscribers deliver driver moves, reconnects, dispatch info and card actions. Route,
 * distance-matrix and geocoding calls go through a lazily built MapProvider.
 */
package com.mivitra.mdispatch.client.feature.trip;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.gojo.dispatcher.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mdispatch.client.core.app.DispatchFragment;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.feature.location.SearchLocationActivity;
import com.mivitra.mdispatch.client.feature.payment.CardEditActivity;
import com.mivitra.mdispatch.client.feature.queue.QueueListActivity;
import com.mivitra.mdispatch.client.feature.trip.request.PhoneFragment;
import com.mivitra.mdispatch.client.feature.trip.request.RequestView;
import com.mivitra.mdispatch.library.ui.RadioButton;
import com.squareup.otto.Subscribe;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.BookEta;
import unnamed.BookResponseEvent;
import unnamed.Booking;
import unnamed.BookingApi;
import unnamed.BookingDatabase;
import unnamed.CarPriceDialog;
import com.google.common.collect.Iterables;
import unnamed.DialogUtils;
import unnamed.DirectionsCallback;
import unnamed.DirectionsResponse;
import unnamed.DirectionsResult;
import unnamed.DispatchInfo;
import unnamed.DistanceMatrixResponse;
import unnamed.DriverLocationEvent;
import unnamed.DriverSearchResult;
import unnamed.GeoLocationResponse;
import unnamed.PlaceResponse;
import com.bumptech.glide.Glide;
import unnamed.KeyboardUtils;
import unnamed.LimitDistanceConfig;
import unnamed.LocationHelper;
import unnamed.MapInitCallback;
import unnamed.MapMarker;
import unnamed.MapProvider;
import unnamed.MarkerAnimator;
import unnamed.NumberUtils;
import unnamed.PassengerDbHelper;
import unnamed.CreditCard;
import unnamed.PaymentMethod;
import unnamed.PlaceLocation;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import unnamed.SearchResult;
import unnamed.SocketMessages;
import unnamed.SocketRequest;
import unnamed.SocketStatusEvent;
import unnamed.StripePayments;
import unnamed.TimeUtils;
import unnamed.ToolbarNavigationEvent;
import unnamed.VehicleListResponse;
import unnamed.VehicleNear;

/**
 * Book fragment
 */

public class NewBookFragment extends DispatchFragment implements RequestView.RequestViewCallback
		, RadioGroup.OnCheckedChangeListener, RadioButton.RadioButtonListener, PhoneFragment.PhoneUpdateListener {

	@Inject public ActionBar actionBar;
	@BindView(R.id.edtFullName) public EditText mEditFullName;
	/**
	 * Child fragment looked up in onViewCreated; throughout this class an empty result from its
	 * validate() is treated as an invalid phone number, and its text being empty as no phone at
	 * all.
	 */
	public PhoneFragment phoneFragment;

	@BindView(R.id.edtNote) public EditText mEditNote;
	@BindView(R.id.tvTimePickup) public TextView mTextViewTimePickup;
	@BindView(R.id.requestView) public RequestView mRequestView;
	@BindView(R.id.headerConfirm) public View mHeaderConfirm;
	@BindView(R.id.progressETA) public View mETAProgressView;
	@BindView(R.id.imClearDestination) public ImageButton mIMCLearDestination;
	@BindView(R.id.llTime) public View mContainTimePickup;
	@BindView(R.id.tvNoSupArea) public TextView tvNoSupArea;
	@BindView(R.id.rgMode) public RadioGroup mModeView;
	@BindView(R.id.containDispatch) public View mContainDispatch;
	@BindView(R.id.viewEta) public View viewEta;
	@BindView(R.id.tvETAFare) public TextView mETAView;
	@BindView(R.id.btnPreBook) public Button btnPreBook;
	@BindView(R.id.btnRequestCab) public Button mButtonRequestCab;
	@BindView(R.id.tvPickUp) public TextView mTextViewPickUpLocation;
	@BindView(R.id.pinView) public TextView mPinView;
	@BindView(R.id.tvPromoCode) public TextView mTextViewPromo;
	@BindView(R.id.tvAddToPickUp) public TextView mTextViewDestination;
	@BindView(R.id.llDestination) public LinearLayout llDestination;

	/**
	 * modeUpdating makes onModeSelected return at once; it is raised around programmatic
	 * mModeView.check calls so restoring a radio does not start a new mode change. wasStopped lets
	 * onStart restart the poll only after a real onStop.
	 */
	public boolean modeUpdating, wasStopped;
	public QUpMap map;
	/**
	 * The map coordinate under the pin tip. It stays null until centerMapOn, useQueuingArea or the
	 * pin layout listener sets it, and sendLocationMove sends nothing while it is null.
	 */
	@Nullable public LatLng centerLatLng;
	/**
	 * Driver locations parked by requestDistanceMatrix when the pin's screen point is not known
	 * yet; the pin layout listener replays them once and sets this back to null.
	 */
	public JsonArray nearbyDrivers;
	/**
	 * Built on first use by getMapApi and set to null after a map auth error, so the next call
	 * builds a new provider from the stored settings.
	 */
	public MapProvider mapApi;
	/**
	 * Pin tip in pixels, x at the pin's horizontal center and y measured from the top of rootView;
	 * requestDistanceMatrix converts it back to a LatLng for the ETA target.
	 */
	public Point pinScreenPoint;
	/**
	 * etaPollDisposable is the repeating "move" poll. bookPollDisposable is the book-info poll
	 * started after a payment confirmation; it is disposed on the first successful poll or when an
	 * "rq" reply arrives.
	 */
	public Disposable etaPollDisposable, bookPollDisposable;

	/**
	 * One animator per shown driver userId. Every entry added here has had a "subscribe" sent, and
	 * removeStaleDrivers sends the matching "unSubscribe" when it drops one. Changed only inside
	 * synchronized methods.
	 */
	public final ArrayList<MarkerAnimator> driverMarkers = new ArrayList<>();
	/**
	 * promoCode is the code last submitted for checking, lastAppliedPromo the code already
	 * confirmed, so a repeated confirmation skips the ETA refresh and toast. zoneId starts empty,
	 * so the first non-empty zone from a move reply fetches the card list. An empty scheduledTime
	 * means book now.
	 */
	public String lastAppliedPromo = "", promoCode, selectedVehicleType, zoneId = "", etaVehicleType, scheduledTime, stripePublicKey;
	/**
	 * Replaced whole on every "move" or "carTypeMD" reply; methods look up the selected vehicle in
	 * it by type.
	 */
	public VehicleListResponse vehicleCatalog = new VehicleListResponse();
	/**
	 * Route length from the last directions reply, in meters: handleEtaResponse divides it by
	 * 1609.344 for miles or 1000 for km. It stays 0 until a route is computed.
	 */
	public double routeDistance;
	/**
	 * Route duration from the last directions reply, already multiplied by the selected vehicle's
	 * getFt() value.
	 */
	public long routeDuration;
	@Nullable public View rootView;
	/**
	 * showDestination comes from the selected vehicle and decides whether showConfirmation shows
	 * the destination and ETA rows. showEtaDialog is set by an ETA tap and consumed by the next
	 * ETA reply. actionsEnabled is false while a reverse geocode is running, and the click
	 * handlers return early.
	 */
	public boolean showDestination = true, pendingEtaRefresh = true, showEtaDialog, actionsEnabled = true, queueAreaActive;
	/**
	 * The booking being built; every step writes into this one object, and resetBookingForm
	 * replaces it after a booking succeeds.
	 */
	public Booking bookRequest = new Booking();
	public Stripe stripe;
	/**
	 * Multiplied onto the distance-matrix duration in showEtaDelayed, e.g. 420 × 1.5 = 630.
	 */
	public float etaMultiplier = 1.0f;
	/**
	 * Radio id of the last accepted dispatch mode; it is re-checked when picking a driver is
	 * cancelled.
	 */
	public int dispatchModeId = R.id.rbQueueList;

	/**
	 * Apply the selected vehicle type and show its nearby drivers.
	 * @param near VehicleNear
	 * @param preserve true to only restart the location polling
	 */
	public final void applyVehicleSelection(@NonNull VehicleNear near, boolean preserve) {
		// Buttons are refreshed first, so they match the vehicle even when it has no type list.
		updateActionButtons(near);
		JsonArray types = near.getDi();
		// With no type list, markers and the pin label are cleared and the method stops before
		// touching bookRequest.
		if (types == null || types.isJsonNull()) {
			clearDriverMarkers();
			unsubscribeAllDrivers();
			mPinView.setText(null);
			return;
		}
		selectedVehicleType = near.getVehicleType();
		bookRequest.setVehicleTypeRequest(selectedVehicleType);
		bookRequest.setDisplayName(near.getDisplayName());
		// The type list is stored as a JSON string; sendLocationMove parses it back into the "di"
		// array of the next move request.
		bookRequest.setVehicleType(types.toString());
		bookRequest.setIsDestRequired(near.isDestRequired());
		// The preselection path only restarts the move poll and keeps the current markers; the
		// next move reply redraws them.
		if (preserve) {
			startEtaPolling();
			return;
		} else {
			JsonArray candidates = new JsonArray();
			// Collects the driver entries of every listed type from the catalog's driver object.
			// For example, types with 2 and 1 entries give 3 candidates, and a type absent from
			// the catalog adds none.
			for (JsonElement type : types) {
				JsonArray list = ((JsonObject) vehicleCatalog.getDrivers()).getAsJsonArray(type.getAsString());
				if (list != null) candidates.addAll(list);
			}
			if (candidates.size() > 0) {
				showNearbyDrivers(near, candidates);
				return;
			}
		}
		// Reached only when no candidate driver was found.
		clearDriverMarkers();
		unsubscribeAllDrivers();
		mPinView.setText(null);
	}

	/**
	 * Handle credit cards
	 * @param response POJO
	 */
	public final void handleCardList(JSONObject response) {
		try {
			// Only code "1" stores anything; any other code, or a JSON error, leaves the stored
			// cards as they were.
			String returnCode = response.getString("code");
			if (returnCode.equals("1")) {
				// handle credit card
				Gson gson = new Gson();
				Type listType = new TypeToken<List<CreditCard>>(){}.getType();
				List<CreditCard> paymentCards = gson.fromJson(response.getString("data"), listType);
				Type listHouse = new TypeToken<List<PaymentMethod>>(){}.getType();
				List<PaymentMethod> pchs = gson.fromJson(response.getString("paymentClearanceHouses"), listHouse);
				// The Stripe key changes only when the reply has a "stripe" object; it becomes
				// null if that object has no publicKey, and a later pre-auth 113 response then
				// skips the payment confirmation.
				if (response.has("stripe")) {
					JSONObject stripe = response.getJSONObject("stripe");
					stripePublicKey = stripe.has("publicKey") ? stripe.getString("publicKey") : null;
				}
				// Cards and payment clearance houses are handed to the helper together in one
				// call.
				PassengerDbHelper.getInstance(getActivity()).addCreditCards(paymentCards, pchs);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.imClearDestination)
	public void onClearDestinationClick() {
		// Only the destination is cleared; routeDistance and routeDuration keep their last values.
		// The ETA label returns to an "N/A" price for estimated-fare vehicles, or to the plain
		// fare label otherwise.
		mIMCLearDestination.setVisibility(View.GONE);
		bookRequest.setDestination(null);
		mTextViewDestination.setText(null);
		if (isEstimatedFare())
			mETAView.setText(getString(R.string.price_eta, "N/A"));
		else
			mETAView.setText(R.string.fare_eta);
	}

	@OnClick(R.id.btnPreBook)
	public void onPreBookClick() {
		// Booking later is refused unless the mode is AUTO_DISPATCH. Calendar write permission is
		// asked for before the time picker, and the result comes back with request code 102.
		if (!actionsEnabled) return;
		if (bookRequest.getMode() != Booking.BookingMode.AUTO_DISPATCH) {
			DialogUtils.showMessage(getActivity(), R.string.error_dispatch_mode);
			return;
		}
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR)
				== PackageManager.PERMISSION_GRANTED)
			onTimePickupClick();
		else
			requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 102);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is read. The picker opens only for code 102 when permission
		// is granted; a denial does nothing.
		if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 102)
			onTimePickupClick();
	}

	@OnClick(R.id.llPromo)
	public void onPromoCodeClick() {
		if (!actionsEnabled) return;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_promo, null, false);
		EditText mPromoEditCode = dialogView.findViewById(R.id.edtPromo);
		ImageView mImageClear = dialogView.findViewById(R.id.imvClearCode);
		mImageClear.setOnClickListener(v -> mPromoEditCode.setText(""));
		// Apply trims the text and hands it to submitPromo, which ignores empty text, so applying
		// an empty field leaves the current promo in place.
		DialogUtils.showMessageConfirm(getActivity(), dialogView, R.string.cancel, R.string.apply, () -> {
			String promo = mPromoEditCode.getText().toString().trim();
			submitPromo(promo);
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.book_fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The map view comes from the root that the base class inflated; initMap starts a location
		// lookup whose callback initializes the map later.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		map = rootView.findViewById(R.id.map);
		initMap();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// rootView is kept for the screen-offset math in centerMapOn and the pin layout listener.
		rootView = view;
		setHasOptionsMenu(true);
		setTitle(R.string.menu_book);
		// The phone child fragment must exist in the layout; its listener calls updatePhone when
		// the number changes.
		phoneFragment = (PhoneFragment) getChildFragmentManager().findFragmentById(R.id.edtPhone);
		phoneFragment.setListener(this);
		mRequestView.setListener(this);
		((RadioButton) mModeView.findViewById(R.id.rbAssignDriver)).setListener(this);
		((RadioButton) mModeView.findViewById(R.id.rbAutoDispatch)).setListener(this);
		((RadioButton) mModeView.findViewById(R.id.rbQueueList)).setListener(this);
		// Both the group listener and each custom RadioButton listener lead to onModeSelected, and
		// the modeUpdating flag there drops calls that arrive while one is running.
		mModeView.setOnCheckedChangeListener(this);
		// Each layout change of the pin recomputes pinScreenPoint and may replay parked drivers
		// for the ETA.
		mPinView.addOnLayoutChangeListener(pinLayoutListener);
	}

	/**
	 * Show the book buttons allowed for the vehicle type.
	 * @param n VehicleNear
	 */
	public final void updateActionButtons(@NonNull VehicleNear n) {
		// Inside the confirmation view the buttons are set by showConfirmation and are left alone
		// here. Otherwise isbLb shows pre-book and isBNb shows the request button.
		if (mRequestView.isConfirmationView()) return;
		if (n.isbLb()) {
			btnPreBook.setVisibility(View.VISIBLE);
		} else {
			btnPreBook.setVisibility(View.GONE);
		}
		if (n.isBNb()) {
			mButtonRequestCab.setVisibility(View.VISIBLE);
		} else {
			mButtonRequestCab.setVisibility(View.GONE);
		}
	}

	public final void locateMe() {
        // A null location is ignored. Otherwise the map is centered on it first, so
        // onPinLocationChanged geocodes and polls from the new center.
        getCurrentLocation(location -> {
			if (location != null) {
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				centerMapOn(latLng);
				onPinLocationChanged(latLng);
			}
		});
	}

	/**
	 * Any change to map
	 * @param position LatLng
	 */
	public final void onPinLocationChanged(LatLng position) {
		if (position == null) return;
		// Reverse geocoding fills the pick-up, and restarting the poll makes the next move request
		// use this position.
		reverseGeocode(position);
		startEtaPolling();
	}

	/**
	 *
	 * @param name String
	 * @param userId String
     */
	public final void sendDriverSubscription(String name, String userId) {
		// The name ("subscribe" or "unSubscribe") is the socket action. No receiver is passed, so
		// no reply reaches onSocketResponse.
		SocketRequest request = new SocketRequest(SocketMessages.getSubscribe(userId), name, null);
		request.setMode(7);
		sendSocketRequest(request);
	}

	public final void pollBookInfo() {
		// Called on each tick of the book poll. A 200 reply with a non-empty bookId stores the
		// booking, shows success and disposes the poll, which stops further ticks; errors are
		// dropped, so the poll keeps going.
		if (getActivity() == null) return;
		final String bookId = bookRequest.getBookId();
		Map<String, String> query = new HashMap<>();
		query.put("bookId", bookId);
		BookingApi api = ApiClient.createApi(getActivity(), BookingApi.class);
		Disposable subscription = api.getBookInfo(query)
				.compose(MapProvider.Companion.apply())
				.subscribe(response -> {
					Booking book = response.getBook();
					if (response.getReturnCode() == 200 && book != null
							&& !TextUtils.isEmpty(book.getBookId())) {
						BookingDatabase.getInstance(getActivity()).addBook(book);
						showBookSuccess(getString(R.string.request_success, book.getPsgFirstName()));
						if (bookPollDisposable != null && !bookPollDisposable.isDisposed())
							bookPollDisposable.dispose();
					}
				}, error -> {
				});
		addSubscription(subscription);
	}

	/**
	 * Fetch card list
	 */
	public final void fetchCardList() {
		JSONObject obj = new JSONObject();
		DispatchInfo dispatchInfo = PassengerDbHelper.getInstance(getActivity()).getDispatchInfo();
		// zoneId is sent only for multi-gateway fleets; the reply arrives as "getListCard" and
		// goes to handleCardList.
		if (dispatchInfo.isMultiGateway()) {
			try {
				obj.put("zoneId", zoneId);
			} catch (JSONException e) { e.printStackTrace(); }
		}
		SocketRequest socketRequest = new SocketRequest(obj, "getListCard", this);
		socketRequest.setMode(7);
		sendSocketRequest(socketRequest);
	}

	public final void onModeSelected(int mode) {
		// Assign driver does not change the mode here: it opens the driver list, and the mode is
		// applied in onActivityResult only on an OK result for code 321. The other two modes clear
		// any chosen driver and reset the assign label.
		synchronized (this) {
			if (modeUpdating) return;
			modeUpdating = true;
			switch (mode) {
				case R.id.rbAssignDriver:
					Intent intent = new Intent(getActivity(), QueueListActivity.class);
					startActivityForResult(intent, 321);
					break;
				case R.id.rbAutoDispatch:
					dispatchModeId = R.id.rbAutoDispatch;
					bookRequest.setDriverUserId(null);
					bookRequest.setMode(Booking.BookingMode.AUTO_DISPATCH);
					RadioButton rbAssignDriver = mModeView.findViewById(R.id.rbAssignDriver);
					rbAssignDriver.setText(R.string.ass_driver);
					break;
				case R.id.rbQueueList:
					dispatchModeId = R.id.rbQueueList;
					bookRequest.setDriverUserId(null);
					bookRequest.setMode(Booking.BookingMode.QUEUE_LIST);
					RadioButton rbAssignDriverQueue = mModeView.findViewById(R.id.rbAssignDriver);
					rbAssignDriverQueue.setText(R.string.ass_driver);
					break;
			}
			modeUpdating = false;
		}
	}

	/**
	 *
	 * @param near VehicleNear
	 * @param driver JsonArray
	 */
	public final synchronized void showNearbyDrivers(@NonNull VehicleNear near, @NonNull JsonArray driver) {
		// Every driver's "cur" goes into locations for the ETA even when the vehicle hides
		// drivers. driverIds collects only drawn drivers, so with isShowMap false,
		// removeStaleDrivers removes every existing marker.
		ArrayList<String> driverIds = new ArrayList<>();
		JsonArray locations = new JsonArray();
		AppSettings appSettings = AppSettings.getInstance(getActivity());
		// Marker icon URL is the settings image base URL followed by the vehicle's map icon path.
		String iconPath = appSettings.getImageUrl() + near.getIcMap();

		for (JsonElement item : driver) {
			if (!item.isJsonObject()) continue;
			JsonObject object = (JsonObject) item;
			// "cur" and "prev" are coordinate arrays read as [longitude, latitude]: index 1 is
			// used as latitude and index 0 as longitude.
			JsonArray cur = object.getAsJsonArray("cur");
			locations.add(cur);
			// khong cho hien driver
			if (!near.isShowMap()) continue;
			JsonArray prev = object.getAsJsonArray("prev");
			String userId = object.get("userId").getAsString();
			driverIds.add(userId);
			MarkerAnimator animator = findDriverMarker(userId);
			// A driver not yet shown gets a marker at "cur", is rotated from "prev" to "cur" and
			// is subscribed; a driver already shown is only moved.
			if (animator == null) {
				MapMarker.MapMarkerBuilder builder = new MapMarker.MapMarkerBuilder<>();
				builder.resId(R.drawable.ic_driver);
				builder.lat(cur.get(1).getAsDouble());
				builder.lon(cur.get(0).getAsDouble());
				builder.v(0.5f);
				builder.u(0.5f);
				MapMarker mapMarker = builder.build();
				Object marker = map.addMarker(mapMarker);
				animator = new MarkerAnimator(userId, marker);
				driverMarkers.add(animator);
				animator.rotation(prev, cur);
				sendDriverSubscription("subscribe", userId);
			}
			// The icon is set on every update, for new and existing markers alike.
			animator.setUrl(iconPath, Glide.with(getActivity()));
			animator.animate(cur);
		}

		// Drivers absent from this reply lose their markers and their subscriptions.
		removeStaleDrivers(driverIds);
		// The ETA uses every collected location, the selected type, the vehicle's getFt() value as
		// multiplier and its travel mode.
		requestDistanceMatrix(locations, selectedVehicleType, near.getFt(), near.getTravelMode());
	}

	/**
	 * init map
	 */
	public final void initMap() {
		// The map starts at the current location when one is known, otherwise with a null
		// position; the callback object receives this fragment.
		getCurrentLocation(location -> {
			LatLng latLng = null;
			if (location != null) latLng = new LatLng(location.getLatitude(), location.getLongitude());
			map.initialize(getChildFragmentManager(), AppSettings.getInstance(getActivity()).isSwitchMap(), latLng, new MapInitCallback(this));
		});
	}

	/**
	 * Map is ready: use the queuing area as pick up or locate the user.
	 */
	public final void onMapInitialized() {
		map.setOnMarkerClickListener();
		DispatchInfo dispatchInfo = PassengerDbHelper.getInstance(getActivity()).getDispatchInfo();
		// A configured queuing area takes the place of the device location as pick-up, and
		// queueAreaActive is set only in this branch.
		if (dispatchInfo.getQueuingArea() != null && !TextUtils.isEmpty(dispatchInfo.getQueuingArea().getQueuingAreaId())) {
			queueAreaActive = true;
			useQueuingArea(dispatchInfo.getQueuingArea());
		} else {
			locateMe();
		}
	}

	/**
	 *
	 * @param id String
	 * @return MarkerAnimator
	 */
	@Nullable
	public final MarkerAnimator findDriverMarker(final String id) {
		// Returns the first marker for the id, skipping null entries, or null when none matches.
		return Iterables.tryFind(driverMarkers, input -> input != null && id.equals(input.getUserId())).orNull();
	}

	/**
	 *
	 * @param ids ArrayList<String>
	 */
	public final synchronized void removeStaleDrivers(final ArrayList<String> ids) {
		// The loop runs over a copy, because removing from driverMarkers while iterating it would
		// throw ConcurrentModificationException.
		if (driverMarkers.isEmpty()) return;
		// we shall remove any marker which not in list.
		ArrayList<MarkerAnimator> cloned = new ArrayList<>(driverMarkers);
		for (MarkerAnimator marker : cloned) {
			if (!Iterables.any(ids, input -> marker.getUserId().equals(input))) {
				driverMarkers.remove(marker);
				sendDriverSubscription("unSubscribe", marker.getUserId());
				try {
					// A marker is either a Google Maps marker or the other map SDK's marker. A
					// failed removal is only logged; the entry is still dropped and unsubscribed.
					if (marker.getMarker() instanceof Marker)
						((Marker) marker.getMarker()).remove();
					else
						((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker.getMarker()).remove();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 *
	 * @param response VehicleListResponse as JSON
	 */
	public final void parseVehicleList(String response) {
		// Empty text is ignored. Unlike the "move" reply, this path does not touch zoneId, cards
		// or the dispatch type.
		if (TextUtils.isEmpty(response)) return;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(VehicleNear.class, new VehicleNear.VehicleNearAdapter());
		Gson gson = gsonBuilder.create();
		vehicleCatalog = gson.fromJson(response, VehicleListResponse.class);
		List<VehicleNear> vehicleNears = vehicleCatalog.getVehicleType();
		showVehicles(vehicleNears);
	}

	@Override
	public void onVehicleChanged(String vehicleType, boolean onPreselection) {
		VehicleNear near;
		// showDestination changes only when the type is found. An unknown type clears the pin
		// label and the markers.
		if (vehicleCatalog != null && (near = vehicleCatalog.getVehicleNearByType(vehicleType)) != null) {
			applyVehicleSelection(near, onPreselection);
			showDestination = near.isShowDestination();
			return;
		}
		mPinView.setText(null);
		clearDriverMarkers();
		unsubscribeAllDrivers();
	}

	@Override
	public void onVehicleClick(String vehicleType) {
		// The price dialog opens only when the dispatch info enables car type info; otherwise the
		// click does nothing.
		if (PassengerDbHelper.getInstance(getActivity()).getDispatchInfo().isCarTypeInfo())
			showCarPrice(vehicleType);
	}

	/**
	 * Show car price dialog
	 * @param vehicleType String
	 */
	public void showCarPrice(String vehicleType) {
		// Sends the clicked type with the current zone, travelerType 0 and an empty corporateId.
		FragmentActivity activity = getActivity();
		Map<String, Object> params = new HashMap<>();
		params.put("vehicleType", vehicleType);
		params.put("zoneId", zoneId);
		params.put("travelerType", 0);
		params.put("corporateId", "");
		BookingApi api = ApiClient.createApi(activity, BookingApi.class);
		Disposable subscription = api.getCarPrice(params)
				.compose(MapProvider.Companion.apply())
				.subscribe(carPrices -> {
					if (carPrices != null) {
						DialogUtils.closeMessage();
						// Distance unit falls back to "mi" if the helper throws. The dialog gets
						// the currency ISO and the catalog entry for selectedVehicleType.
						String unit = "mi";
						try {
							unit = PassengerDbHelper.getInstance(getActivity()).getUnitDistance();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Dialog dialog = new CarPriceDialog(this, carPrices, getCurrencyIso(),
								vehicleCatalog.getVehicleNearByType(selectedVehicleType), unit);
						// Every outcome, including a null body or an error, closes the open
						// message dialog.
						if (!dialog.isShowing()) dialog.show();
					} else
						DialogUtils.closeMessage();
				}, error -> {
					DialogUtils.closeMessage();
				});
		addSubscription(subscription);
	}

	/**
	 * Send location move
	 */
	public final void sendLocationMove() throws JSONException {
		// Nothing is sent before the pin center is known. "geo" is [longitude, latitude], "ty" the
		// requested type, and "di" is added only when the type list was stored. The reply arrives
		// as "move".
		if (centerLatLng == null) return;
		JSONObject obj = new JSONObject();
		JSONArray geo = new JSONArray();
		geo.put(centerLatLng.longitude);
		geo.put(centerLatLng.latitude);
		obj.put("geo", geo);
		obj.put("ty", bookRequest.getVehicleTypeRequest());
		if (!TextUtils.isEmpty(bookRequest.getVehicleType()))
			obj.put("di", new JSONArray(bookRequest.getVehicleType()));
		SocketRequest socketRequest = new SocketRequest(obj, "move", this);
		socketRequest.setMode(7);
		sendSocketRequest(socketRequest);
	}

	@Subscribe
	public void onReconnected(SocketStatusEvent event) {
		// After a "reconnect" status every shown driver is subscribed again; other statuses are
		// ignored.
		switch (event.status) {
			case "reconnect":
				// sub lại tất cả các driver
				if (driverMarkers.isEmpty()) return;
				for (MarkerAnimator animator : driverMarkers) {
					sendDriverSubscription("subscribe", animator.getUserId());
				}
				break;
		}
	}

	/**
	 * Request the ETA of the nearest drivers to the dropped pin.
	 * @param driver JsonArray of driver locations
	 * @param vehicleType String
	 * @param multiplier float multiplier for the ETA
	 * @param travelMode String
	 */
	public final void requestDistanceMatrix(@NonNull JsonArray driver, String vehicleType, float multiplier, String travelMode) {
		try {
			// Type and multiplier are stored first so that showEtaDelayed can drop a reply whose
			// type no longer matches the selection.
			etaVehicleType = vehicleType;
			etaMultiplier = multiplier;
			if (pinScreenPoint != null) {
				LatLng latLng = map.fromScreenLocation(pinScreenPoint);
				// clear error
				mPinView.setText(null);
				mETAProgressView.setVisibility(View.VISIBLE);
				JsonElement nearestDriver = findNearestElement(driver, latLng);
				JsonArray results = new JsonArray();
				String destination = latLng.latitude + "," + latLng.longitude;
				// With more than two drivers the nearest two become origins; the nearest is
				// removed from the passed array to find the second. For distances 100, 300, 50,
				// 800 and 200 m the origins are the 50 m and 100 m drivers. With one or two
				// drivers all are used.
				if (driver.size() > 2) {
					driver.remove(nearestDriver);
					JsonElement nearestDriver2 = findNearestElement(driver, latLng);
					results.add(nearestDriver);
					results.add(nearestDriver2);
				} else {
					results.addAll(driver);
				}

				// Each origin is written "lat,lon|", leaving a trailing bar; the destination is
				// the pin as "lat,lon".
				StringBuilder origin = new StringBuilder();
				for (JsonElement element : results) {
					JsonArray jsonArray = element.getAsJsonArray();
					origin.append(jsonArray.get(1).getAsDouble());
					origin.append(",");
					origin.append(jsonArray.get(0).getAsDouble());
					origin.append("|");
				}
				// Errors map to showLocationError type 2 for auth, 0 for network and 1 for other
				// failures, which also re-enables actions.
				getMapApi().distancematrix(origin.toString(), destination, new DirectionsCallback() {
					@Override
					public void onResponse(DirectionsResponse response) {
						long duration = ((DistanceMatrixResponse) response).getDuration();
						showEtaDelayed(duration);
					}

					@Override
					public void onAuthError() {
						showLocationError(2, null);
					}

					@Override
					public void onNetworkError(Throwable throwable) {
						showLocationError(0, null);
					}

					@Override
					public void onFailure(String error) {
						showLocationError(1, error);
					}
				}, travelMode);
			}
			else
				nearbyDrivers = driver;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param eta Long
     */
	public final void showEtaDelayed(final Long eta) {
		try {
			// Runs 500 ms later on the view's thread, unless the page's views are gone by then.
			mETAProgressView.postDelayed(() -> {
				// An ETA of -1 clears the label. A reply for a type other than the selected one,
				// or one arriving after detachment, changes nothing but hiding the progress view.
				if (mETAProgressView == null) return;
				mETAProgressView.setVisibility(View.GONE);
				// khong co ETA.
				if (eta == -1L)
					mPinView.setText(null);
				else {
					if (etaVehicleType.equals(selectedVehicleType) && getActivity() != null) {
						// Scaled and truncated to a long, e.g. 600 × 1.25 = 750, then formatted by
						// TimeUtils.getOnlyMin.
						long etaValue = (long) (eta * etaMultiplier);
						String message = TimeUtils.getOnlyMin(etaValue, 60L, getActivity());
						mPinView.setText(message);
					}
				}
			}, 500L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param array JsonArray
	 * @param target LatLng
     * @return JsonElement
     */
	public final JsonElement findNearestElement(@NonNull JsonArray array, LatLng target) {
		// Location.distanceBetween writes the distance in meters into results[0]. The strict
		// comparison keeps the first of equal distances. Elements are [longitude, latitude], and
		// an empty array makes the final get(0) throw.
		float[] results = new float[1];
		float minDistance = Float.MAX_VALUE;
		int index = 0, nearestIndex = 0;
		for (JsonElement element : array) {
			JsonArray jsonArray = element.getAsJsonArray();
			Location.distanceBetween(jsonArray.get(1).getAsDouble(), jsonArray.get(0).getAsDouble(),
					target.latitude, target.longitude, results);
			float distance = results[0];
			if (minDistance > distance) {
				minDistance = distance;
				nearestIndex = index;
			}
			index++;
		}
		return array.get(nearestIndex);
	}

	public final void requestEta(long duration, double distance) {
		// Drop-off zip and coordinates are sent only when a destination exists, while the pick-up
		// getters are called unguarded, so a pick-up must be set. The time is sent as "Now" when
		// nothing is scheduled, and the reply arrives as "eta".
		String dropOff = null;
		double[] dropOffCoordinate = null;
		if (bookRequest.getDestination() != null) {
			dropOff = bookRequest.getDestination().getZipCode();
			dropOffCoordinate = bookRequest.getDestination().getGeo();
		}
		HashMap<String, String> values = PassengerDbHelper.getInstance(getActivity()).getUserIdAndFleetId();
		// ETA
		JSONObject obj = SocketMessages.getJSONGetETA(dropOff, bookRequest.getPickUp().getZipCode(), bookRequest.getVehicleTypeRequest(), distance, duration,
				values.get("fleetId"), values.get("userId"), bookRequest.getPickUp().getGeo(), dropOffCoordinate,
				bookRequest.getPickUp().getCity(), TextUtils.isEmpty(scheduledTime) ? "Now" : scheduledTime,
				bookRequest.getType(), bookRequest.getTypeMode().ordinal(), promoCode, phoneFragment.validate());
		SocketRequest socketRequest = new SocketRequest(obj, "eta", this);
		sendSocketRequest(socketRequest);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Stripe result is only read when a Stripe instance exists, created by a pre-auth 113
		// reply. A first value of 0 starts polling every 7 seconds, first tick after 7 seconds, at
		// most 50 ticks, roughly 350 seconds. Other values toast the message if it is not empty.
		if (stripe != null) {
			StripePayments.onPaymentResult(stripe, requestCode, data, paymentResult -> {
				FragmentActivity activity = getActivity();
				if (activity == null) return null;
				if (paymentResult.getFirst() == 0) {
					DialogUtils.showProgress(activity);
					// trigger poll
					bookPollDisposable = Observable.intervalRange(0L, 50L, 7000L, 7000L, TimeUnit.MILLISECONDS)
							.subscribeOn(Schedulers.io())
							.subscribe(aLong -> pollBookInfo(), throwable -> {});
					addSubscription(bookPollDisposable);
				} else {
					if (!TextUtils.isEmpty(paymentResult.getSecond()))
						DialogUtils.showToast(activity, paymentResult.getSecond(), true);
				}
				return null;
			});
		}
		// Code 1 comes from both location searches; the searchType extra tells pick-up from
		// destination. Code 321 comes from the driver list.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					SearchLocationActivity.SearchType type = (SearchLocationActivity.SearchType) data.getSerializableExtra("searchType");
					// data to textview
					if (type == SearchLocationActivity.SearchType.from)
						handlePickUpResult(data);
					else if (type == SearchLocationActivity.SearchType.to)
						handleDestinationResult(data);
					break;
				case 321:
					// selected driver
					dispatchModeId = R.id.rbAssignDriver;
					DriverSearchResult driverSearchResult = (DriverSearchResult) data.getSerializableExtra("results");
					bookRequest.setDriverUserId(driverSearchResult.getUserId());
					bookRequest.setMode(Booking.BookingMode.ASSIGN_DRIVER);
					String title = String.format("%s \n%s", getString(R.string.ass_driver), driverSearchResult.getFullName());
					RadioButton rbAssignDriver = mModeView.findViewById(R.id.rbAssignDriver);
					rbAssignDriver.setText(title);
					break;
			}
		} else {
			switch (requestCode) {
				case 321:
					// no driver selected, restore the previous mode
					modeUpdating = true;
					mModeView.check(dispatchModeId);
					modeUpdating = false;
					break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		onModeSelected(checkedId);
	}

	/**
	 *
	 * @param data Intent
     */
	public final void handlePickUpResult(Intent data) {
		SearchResult result = (SearchResult) data.getSerializableExtra("searchResult");
		// Stored coordinates are [longitude, latitude], hence index 1 as latitude. The previous
		// ETA is dropped and the promo is checked again against the new pick-up.
		bookRequest.setBookETA(null);
		setPickUpLocation(result.getSearchDetail());
		centerMapOn(new LatLng(result.getSearchDetail().getGeo()[1], result.getSearchDetail().getGeo()[0]));
		startEtaPolling();
		submitPromo(promoCode);
		fetchGeolocations();
	}

	/**
	 *
	 * @param data Intent
     */
	public final void handleDestinationResult(Intent data) {
		// Dropping the old ETA and rerunning the airport check can start a new route and ETA
		// calculation.
		bookRequest.setBookETA(null);
		SearchResult result = (SearchResult) data.getSerializableExtra("searchResult");
		PlaceLocation placeLocation = result.getSearchDetail();
		mTextViewDestination.setText(placeLocation.getAddress());
		mIMCLearDestination.setVisibility(View.VISIBLE);
		bookRequest.setDestination(placeLocation);
		fetchGeolocations();
	}

	/**
	 * Check whether pick up or destination is an airport.
	 */
	public final void fetchGeolocations() {
		// The type mode returns to ONE_WAY before the guards, so any earlier airport mode is
		// cleared even when no request is sent. The request runs only in the confirmation view
		// with a pick-up set.
		bookRequest.setTypeMode(Booking.TypeMode.ONE_WAY);
		if (bookRequest.getPickUp() == null) return;
		if (!mRequestView.isConfirmationView()) return;
		Map<String, Object> map = new HashMap<>();
		String fleetId = PassengerDbHelper.getInstance(getActivity()).getUserIdAndFleetId().get("fleetId");
		map.put("fleetId", fleetId);
		map.put("travelerType", 0);
		map.put("pricingType", 0);
		map.put("vehicleType", selectedVehicleType);
		// Coordinates go in pick-up then destination order; applyAirportMode reads the reply's
		// flags in the same order.
		List<double[]> geo = new ArrayList<>();
		geo.add(bookRequest.getPickUp().getGeo());
		if (bookRequest.getDestination() != null)
			geo.add(bookRequest.getDestination().getGeo());
		map.put("airport", geo);
		BookingApi api = ApiClient.createApi(getActivity(), BookingApi.class);
		Disposable subscription = api.geolocations(map)
				.compose(MapProvider.Companion.apply())
				.subscribe(geoLocationResponse -> {
					// airport booking
					if (geoLocationResponse.getReturnCode() == 200) {
						applyAirportMode(geoLocationResponse.getResponse());
					} else {
						applyAirportMode(null);
					}
				}, throwable -> {
					applyAirportMode(null);
				});
		addSubscription(subscription);
	}

	/**
	 *
	 * @param placeLocation PlaceLocation
     */
	public final void setPickUpLocation(PlaceLocation placeLocation) {
		AppLogger.e("RequestLocationSP", "setPickUpData");
		mTextViewPickUpLocation.setText(placeLocation.getAddress());
		// The pick-up stores the map's isInChina() value before being placed on the booking.
		placeLocation.setFrom(map.isInChina());
		bookRequest.setPickUp(placeLocation);
		fetchGeolocations();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.action_location, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home is consumed even when no confirmation view is open.
				if (mRequestView.isConfirmationView())
					resetToRequestView();
				return true;
			case R.id.action_location:
				locateMe();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public synchronized void onSocketResponse(String action, Object data) {
		switch (action) {
			case "carTypeMD":
				// parse dont close dialog
				try {
					parseVehicleList(data.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "rq":
				// The progress dialog shown when the booking was sent is closed before the reply
				// is parsed.
				DialogUtils.closeMessage();
				BookResponseEvent event = BookResponseEvent.get((JSONObject) data);
				onRequestBookResponse(event);
				break;
			case "eta":
				// response eta
				DialogUtils.closeMessage();
				handleEtaResponse(data);
				break;
			case "checkPromotionCodePartner":
				handlePromoResponse(data);
				break;
			case "getListCard":
				handleCardList((JSONObject) data);
				break;
			case "move":
				handleVehicleListResponse(data);
				break;
		}
	}

	/**
	 * Handle vehicle (move)
	 * @param data POJO
	 */
	public final void handleVehicleListResponse(Object data) {
		try {
			// Code 1 replaces the catalog. The dispatch type is reinitialized only outside the
			// confirmation view, and cards are fetched again only when the first zone id is
			// non-empty and differs from the current one.
			JSONObject response = (JSONObject) data;
			int code = response.getInt("code");
			if (code == 1) {
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.registerTypeAdapter(VehicleNear.class, new VehicleNear.VehicleNearAdapter());
				Gson gson = gsonBuilder.create();
				vehicleCatalog = gson.fromJson(response.getJSONObject("result").toString(), VehicleListResponse.class);
				List<VehicleNear> vehicleNears = vehicleCatalog.getVehicleType();
				if (!mRequestView.isConfirmationView()) {
					DispatchInfo dispatchInfo = PassengerDbHelper.getInstance(getActivity()).getDispatchInfo();
					initDispatchType(dispatchInfo);
				}
				String tmpZoneId = (String) vehicleCatalog.getzoneIds().get(0);
				if (!TextUtils.isEmpty(tmpZoneId) && !tmpZoneId.equals(zoneId)) {
					zoneId = tmpZoneId;
					fetchCardList();
				}
				showVehicles(vehicleNears);
			} else {
				// Any other code means the pin is outside service: the form leaves the
				// confirmation view, hides the vehicles and dispatch row, shows the no-support
				// text and clears the markers.
				if (mRequestView.isConfirmationView())
					resetToRequestView();
				mPinView.setText(null);
				mRequestView.setVisibility(View.GONE);
				mRequestView.removeAllView();
				mContainDispatch.setVisibility(View.GONE);
				tvNoSupArea.setVisibility(View.VISIBLE);
				clearDriverMarkers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param data POJO
	 */
	public final void handleEtaResponse(Object data) {
		JSONObject response = (JSONObject) data;
		// Starts at "0", so a reply without returnCode takes the failure branch.
		String returnCode = "0";
		try {
			DialogUtils.closeMessage();
			returnCode = response.getString("returnCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (returnCode.equals("200")) {
			String fare = null;
			try {
				// If the fare fields are missing, fare stays null and is shown as such.
				String cu = response.getJSONObject("response").getString("currencyISO");
				double est = Double.parseDouble(response.getJSONObject("response").getString("etaFare"));
				fare = NumberUtils.roundNumber(cu, est);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BookEta book;
			try {
				Gson gson = new Gson();
				book = gson.fromJson(response.getString("response"), BookEta.class);
				bookRequest.setBookETA(book);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String mi = null;
			String unit = "mi";
			try {
				unit = PassengerDbHelper.getInstance(getActivity()).getUnitDistance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Meters become the display unit, e.g. 8046.72 m gives 5 mi, and 5000 m gives 5 km.
			if (unit.equals("mi"))
				mi = String.format(getString(R.string.mile), NumberUtils.roundNumber(routeDistance / 1609.344, 2));
			else
				mi = String.format(getString(R.string.km), NumberUtils.roundNumber(routeDistance / 1000, 2));
			// Text and raw values of distance and duration both go on the booking.
			String min = TimeUtils.getMin(routeDuration, 0, getActivity());
			bookRequest.setDistance(mi);
			bookRequest.setDistanceValue(routeDistance);
			bookRequest.setTime(min);
			bookRequest.setEstimateValue(routeDuration);
			// The flag is consumed by this reply. The dialog shows fare, time and distance; for
			// estimated-fare vehicles it also retitles the dialog and updates the ETA label.
			if (showEtaDialog) {
				showEtaDialog = false;
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View eta = inflater.inflate(R.layout.eta_fare, null, false);
				TextView tvMi = eta.findViewById(R.id.tvMi);
				TextView tvFare = eta.findViewById(R.id.tvFare);
				TextView tvMin = eta.findViewById(R.id.tvMin);
				if (isEstimatedFare()) {
					TextView tvTitle = eta.findViewById(R.id.titleTrip);
					tvTitle.setText(R.string.trip_info);
					mETAView.setText(getString(R.string.price_eta, fare));
				}
				tvFare.setText(fare);
				tvMin.setText(min);
				tvMi.setText(mi);
				DialogUtils.showMessage(getActivity(), eta);
			} else {
				mETAView.setText(getString(R.string.price_eta, fare));
			}
		} else {
			// A failed ETA drops the stored estimate and shows "N/A" everywhere.
			bookRequest.setBookETA(null);
			if (showEtaDialog) {
				showEtaDialog = false;
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View eta = inflater.inflate(R.layout.eta_fare, null, false);
				TextView tvMi = eta.findViewById(R.id.tvMi);
				TextView tvFare = eta.findViewById(R.id.tvFare);
				TextView tvMin = eta.findViewById(R.id.tvMin);
				if (isEstimatedFare()) {
					TextView tvTitle = eta.findViewById(R.id.titleTrip);
					tvTitle.setText(R.string.trip_info);
					mETAView.setText(getString(R.string.price_eta, "N/A"));
				}
				tvFare.setText("N/A");
				tvMin.setText("N/A");
				tvMi.setText("N/A");
				DialogUtils.showMessage(getActivity(), eta);
			} else {
				mETAView.setText(getString(R.string.price_eta, "N/A"));
			}
		}
	}

	/**
	 *
	 * @param data POJO
	 */
	public final void handlePromoResponse(Object data) {
		try {
			DialogUtils.closeMessage();
			JSONObject response = (JSONObject) data;
			// The code arrives as a string. An "Amount" promo is formatted with its currency, or
			// an empty ISO when absent; any other type shows as a percentage, e.g. value 10 gives
			// "10%", displayed as "-10%".
			int returnCode = Integer.parseInt(response.getString("code"));
			if (returnCode == 1) {
				JSONObject promotion = response.getJSONObject("data");
				String value = promotion.getString("type");
				String promoValue;
				if ("Amount".equals(value)) {
					String isoCode = promotion.has("currencyISO") ? promotion.getString("currencyISO") : "";
					double promoAmount = promotion.getDouble("value");
					promoValue = NumberUtils.roundNumber(isoCode, promoAmount);
				} else {
					promoValue = promotion.getString("value") + "%";
				}
				bookRequest.setPromoValue(promoValue);
				// Promo code
				mTextViewPromo.setText(String.format("-%s", promoValue));
				mTextViewPromo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_has_promo, 0, 0, 0);
				// A second confirmation of the same code stops after the label update: no ETA
				// refresh and no toast.
				if (lastAppliedPromo != null && lastAppliedPromo.equals(promoCode)) return;
				// The fare estimate is refreshed only for estimated-fare vehicles with a
				// destination, using the stored route values.
				if (isEstimatedFare() && bookRequest.getDestination() != null)
					requestEta(routeDuration, routeDistance);
				lastAppliedPromo = promoCode;
				DialogUtils.showToast(getActivity(), R.string.success_promo, true);
			} else {
				showPromoError(returnCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param code int
     */
	public final void showPromoError(int code) {
		@StringRes int stringRes;
		// Codes -1 and 0 mean a connection error, 3 to 8 have their own messages, and every other
		// code shows the generic invalid message.
		switch (code) {
			case -1:
			case 0:
				stringRes = R.string.error_connection;
				break;
			case 3:
				stringRes = R.string.promo_expired;
				break;
			case 4:
				stringRes = R.string.promo_private;
				break;
			case 5:
				stringRes = R.string.promo_limit_quantity;
				break;
			case 6:
				stringRes = R.string.promo_limit_use;
				break;
			case 7:
				stringRes = R.string.promo_limit_budget;
				break;
			case 8:
				stringRes = R.string.promo_used;
				break;
			default:
				stringRes = R.string.promo_invalid;
				break;
		}
		DialogUtils.showToast(getActivity(), stringRes, false);
		// Both promo fields are cleared, so the next booking and ETA requests carry no promo.
		clearPromoDisplay();
		lastAppliedPromo = promoCode = null;
	}

	/**
	 * Center the map on the given coordinate.
	 * @param latLng LatLng
	 */
	public final void centerMapOn(LatLng latLng) {
		try {
			// The center is stored before moving the camera. After zooming to 15 the map scrolls
			// so this point lands under the pin tip instead of the map center. With the point at
			// (540, 900), the root top at 100 and the pin tip at (540, 800), the scroll is (0,
			// 200).
			centerLatLng = latLng;
			map.zoomTo(15f);
			Point point = map.toScreenLocation(latLng);
			int location[] = new int[2];
			int root[] = new int[2];
			mPinView.getLocationOnScreen(location);
			rootView.getLocationOnScreen(root);
			int width = mPinView.getWidth();
			int height = mPinView.getHeight();
			int x = location[0] + width / 2;
			int y = location[1] + height;
			int dx = point.x - x;
			int dy = point.y + root[1] - y;
			map.scrollBy(dx, dy);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update center gesture
	 */
	public View.OnLayoutChangeListener pinLayoutListener = new View.OnLayoutChangeListener() {

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			try {
				// Falls back to the map's current target when nothing has set a center yet.
				if (centerLatLng == null) {
					centerLatLng = map.target();
				}
				Point point = map.toScreenLocation(centerLatLng);
				int location[] = new int[2];
				int root[] = new int[2];
				mPinView.getLocationOnScreen(location);
				rootView.getLocationOnScreen(root);

				int x = location[0] + mPinView.getWidth() / 2;
				// The tip's y is converted to rootView coordinates before becoming the map focus
				// and the ETA target point.
				int y = location[1] + mPinView.getHeight() - root[1];
				pinScreenPoint = new Point(x, y);
				if (map != null) map.setFocus(pinScreenPoint);

				// When the pin moves vertically, the map scrolls by the same offset so the stored
				// center stays under the tip.
				if (top != oldTop) {
					int shiftY = point.y + root[1] - (location[1] + mPinView.getHeight());
					map.scrollBy(0.0f, shiftY);
				}

				// eta
				if (nearbyDrivers != null) {
					VehicleNear near = vehicleCatalog.getVehicleNearByType(selectedVehicleType);
					requestDistanceMatrix(nearbyDrivers, etaVehicleType, etaMultiplier, near.getTravelMode());
					nearbyDrivers = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Clear all the driver markers from the map.
	 */
	public final synchronized void clearDriverMarkers() {
		// Sends no socket message; unsubscribing is left to unsubscribeAllDrivers, which works
		// from this same list.
		if (driverMarkers.isEmpty()) return;
		for (MarkerAnimator marker : driverMarkers) {
			try {
				if (marker.getMarker() instanceof Marker)
					((Marker) marker.getMarker()).remove();
				else
					((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker.getMarker()).remove();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		driverMarkers.clear();
	}

	/**
	 * Unsubscribe all the drivers.
	 */
	public final synchronized void unsubscribeAllDrivers() {
		// Sends "unSubscribe" for each shown driver but keeps the markers and the list as they
		// are.
		if (driverMarkers.isEmpty()) return;
		for (MarkerAnimator marker : driverMarkers) {
			sendDriverSubscription("unSubscribe", marker.getUserId());
		}
	}

	/**
	 * Show the vehicles near to pickup.
	 * @param vehicleNears List<VehicleNear>
	 */
	public final synchronized void showVehicles(List<VehicleNear> vehicleNears) {
		// A null or empty list switches to the no-support state; otherwise the request view shows
		// the vehicles with this fragment as listener.
		if (vehicleNears == null || vehicleNears.isEmpty()) {
			// no vehicle near
			mPinView.setText(null);
			clearDriverMarkers();
			mRequestView.setVisibility(View.GONE);
			mRequestView.removeAllView();
			tvNoSupArea.setVisibility(View.VISIBLE);
		} else {
			mRequestView.setListener(this);
			mRequestView.setVehicleNears(vehicleNears);
			mRequestView.setVisibility(View.VISIBLE);
			tvNoSupArea.setVisibility(View.GONE);
		}
	}

	/**
	 * Show message book success
	 * @param message String
	 */
	public final void showBookSuccess(String message) {
		// The form is reset only when the dialog callback runs while the fragment is still
		// attached.
		DialogUtils.showMessage(getActivity(), message, () -> {
			if (getActivity() == null) return;
			resetBookingForm();
		});
	}

	@Override
	public void onResume() {
		// Focusing the pin takes focus away from the text fields before the keyboard is hidden.
		// The token refresh assumes the host is a QUpMainActivity.
		mPinView.requestFocus();
		KeyboardUtils.hideKeyboard(getActivity());
		if (AppSettings.getInstance(getActivity()).isAccessTokenExpired())
			((QUpMainActivity) getActivity()).getAccessToken();
		super.onResume();
		if (map != null) map.onResume();
	}

	@Override
	public void onPause() {
		// The map is paused before the fragment itself pauses.
		if (map != null) map.onPause();
		super.onPause();
	}

	@OnClick(R.id.tvPickUp)
	public void onSearchFromClick() {
		// Both location searches use request code 1, told apart by the searchType extra that comes
		// back with the result.
		Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
		intent.putExtra("searchType", SearchLocationActivity.SearchType.from);
		startActivityForResult(intent, 1);
	}

	@OnClick(R.id.tvAddToPickUp)
	public void onSearchToClick() {
		Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
		intent.putExtra("searchType", SearchLocationActivity.SearchType.to);
		startActivityForResult(intent, 1);
	}

	@Subscribe
	public void onUpdateDriverLocation(DriverLocationEvent locationEvent) {
		// Moves every marker whose userId matches the event.
		if (driverMarkers.isEmpty()) return;
		for (MarkerAnimator animator : driverMarkers) {
			String userId = locationEvent.getUserId();
			if (animator.getUserId().equals(userId)) {
				animator.animate(new LatLng(locationEvent.getLat(), locationEvent.getLon()));
			}
		}
	}

	@OnClick(R.id.tvTimePickup)
	public void onTimePickupClick() {
		// Ignored while a reverse geocode is running.
		if (!actionsEnabled) return;
		AlertDialog.Builder builder = DialogUtils.getBuilder(getActivity());
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_date_picker, null, false);
		builder.setView(dialogView);
		builder.setCancelable(false);
		DatePicker datePicker = dialogView.findViewById(R.id.datePicker);
		TimePicker timePicker = dialogView.findViewById(R.id.timePicker);
		DispatchInfo dispatchInfo = PassengerDbHelper.getInstance(getActivity()).getDispatchInfo();
		timePicker.setIs24HourView(dispatchInfo.isFormat24Hour());
		// The pickers start at the current time, or at the stored schedule when one is set.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// set current date in time picker
		if (!TextUtils.isEmpty(scheduledTime)) {
			calendar.setTime(TimeUtils.parseDate(scheduledTime));
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}
		builder.setNegativeButton(getString(R.string.cancel), (dialog1, which) -> dialog1.dismiss());

		builder.setPositiveButton(getString(R.string.set), (dialog, which) -> {
			// Saves the chosen date and time with seconds set to 0. The confirmation view opens
			// first; an unchanged time then returns before the promo is checked again.
			calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
			if (!mRequestView.isConfirmationView())
				showConfirmation(true);
			String time = TimeUtils.formatDatePickUpTimeN(calendar.getTime());
			if (time.equals(scheduledTime)) return;
			scheduledTime = time;
			mTextViewTimePickup.setText(TimeUtils.formatDateN(time, getActivity()));
			submitPromo(promoCode);
		});
		AlertDialog alertDialog = builder.create();
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		datePicker.init(year, month, dayOfMonth, (view, year1, monthOfYear, dayOfMonth1) -> {
			Calendar calendar1 = Calendar.getInstance();
			calendar1.set(year1, monthOfYear, dayOfMonth1);
		});

		// if maximum days valid.
		long maximumBookAhead = PassengerDbHelper.getInstance(getActivity()).getDispatchInfo().getMaximumBookAhead() * 24L * 3600L * 1000L;
		if (maximumBookAhead != 0) {
			Date time = new Date();
			datePicker.setMaxDate(maximumBookAhead + time.getTime());
		}
		alertDialog.show();
	}

	/**
	 *
	 * @param dispatchInfo DispatchInfo
     */
	@Subscribe
	public void initDispatchType(DispatchInfo dispatchInfo) {
		// The dispatch row appears only when assign driver or queue list is enabled and a queuing
		// area id exists; otherwise the mode is forced to auto dispatch. Queue list off means
		// assign driver becomes the mode. When both are on, the mode stays unchanged.
		if ((dispatchInfo.isAssignDriver() || dispatchInfo.isQueueList())
				&& (dispatchInfo.getQueuingArea() != null && !TextUtils.isEmpty(dispatchInfo.getQueuingArea().getQueuingAreaId()))) {
			mContainDispatch.setVisibility(View.VISIBLE);
			if (!dispatchInfo.isQueueList()) {
				mModeView.findViewById(R.id.rbQueueList).setVisibility(View.GONE);
				bookRequest.setMode(Booking.BookingMode.ASSIGN_DRIVER);
				dispatchModeId = R.id.rbAssignDriver;
			} else {
				mModeView.findViewById(R.id.rbQueueList).setVisibility(View.VISIBLE);
			}
			if (!dispatchInfo.isAssignDriver()) {
				mModeView.findViewById(R.id.rbAssignDriver).setVisibility(View.GONE);
				if (!dispatchInfo.isQueueList()) {
					bookRequest.setMode(Booking.BookingMode.AUTO_DISPATCH);
					dispatchModeId = R.id.rbAutoDispatch;
				}
			} else {
				mModeView.findViewById(R.id.rbAssignDriver).setVisibility(View.VISIBLE);
			}
		} else {
			mContainDispatch.setVisibility(View.GONE);
			bookRequest.setMode(Booking.BookingMode.AUTO_DISPATCH);
			dispatchModeId = R.id.rbAutoDispatch;
		}
		bookRequest.setDispatchMode(dispatchInfo.getDispatchMode());
		// The radio is checked with the flag raised so onModeSelected ignores it; the booking mode
		// was already set directly above.
		modeUpdating = true;
		mModeView.check(dispatchModeId);
		modeUpdating = false;
		// Custom button labels apply only when the device language is English and the label is not
		// empty.
		if (Locale.getDefault().getLanguage().equals("en")) {
			if (!TextUtils.isEmpty(dispatchInfo.getBookNowLabel()))
				mButtonRequestCab.setText(dispatchInfo.getBookNowLabel());
			if (!TextUtils.isEmpty(dispatchInfo.getBookLaterLabel()))
				btnPreBook.setText(dispatchInfo.getBookLaterLabel());

		}
	}

	/**
	 *
	 * @param type int: 0 network, 1 failure, 2 auth
	 * @param error String
     */
	public final void showLocationError(int type, String error) {
		// enable action must at first
		restoreMapInteractionState();
		// Type 2 also asks the host activity for a new map token and drops the provider so it is
		// rebuilt; types 1 and 0 only toast.
		FragmentActivity activity = getActivity();
		switch (type) {
			case 1:
				// show error
				if (activity != null)
					DialogUtils.showToast(activity, getString(R.string.google_location_error) + "(" + error + ")", false);
				break;
			case 2:
				if (activity != null) {
					DialogUtils.showToast(activity, getString(R.string.server_unavailable), false);
					((QUpMainActivity) activity).getMapToken();
				}
				mapApi = null;
				break;
			default:
				if (activity != null)
					DialogUtils.showToast(activity, R.string.no_connection, false);
				break;
		}
	}

	public final void reverseGeocode(LatLng location) {
		try {
			// disabled action
			actionsEnabled = false;
			mTextViewPickUpLocation.setText(R.string.locating);
			bookRequest.setPickUp(null);
			String latLng = location.latitude + "," + location.longitude;
			getMapApi().geoCoding(latLng, new DirectionsCallback() {
				@Override
				public void onResponse(DirectionsResponse response) {
					PlaceResponse geocodeResponse = (PlaceResponse) response;
					PlaceLocation searchDetail = geocodeResponse.getSearchDetail();
					// The stored coordinates become the current pin center, [longitude, latitude],
					// not the geocoder's point. The promo and airport checks rerun for the new
					// pick-up.
					if (searchDetail != null) {
						mTextViewPickUpLocation.setText(searchDetail.getAddress());
						//reset "time estimate" value
						bookRequest.setBookETA(null);
						if (centerLatLng != null)
							searchDetail.setGeo(new double[]{centerLatLng.longitude, centerLatLng.latitude});
						searchDetail.setFrom(map.isInChina());
						bookRequest.setPickUp(searchDetail);
						submitPromo(promoCode);
						fetchGeolocations();
					}
					// Actions are re-enabled even when the reply carries no address.
					restoreMapInteractionState();
				}

				@Override
				public void onAuthError() {
					showLocationError(2, null);
				}

				@Override
				public void onNetworkError(Throwable throwable) {
					showLocationError(0, null);
				}

				@Override
				public void onFailure(String error) {
					showLocationError(1, error);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request the route between pick up and destination, then the ETA fare.
	 */
	public final void calculateDirections() {
		try {
			if (vehicleCatalog == null) return;
			// Online payment is read from index 4 of the catalog's info array and stays false if
			// anything in that lookup throws.
			boolean onlinePayment = false;
			try {
				JsonArray info = vehicleCatalog.getInfo().getAsJsonArray();
				onlinePayment = info.get(4).getAsBoolean();
			} catch (Exception e) {
				e.printStackTrace();
			}
			VehicleNear near = vehicleCatalog.getVehicleNearByType(selectedVehicleType);
			// Both pick-up and destination are needed; their [longitude, latitude] pairs are sent
			// as "lat,lon". A missing one throws, and the outer catch only logs it.
			String origin = bookRequest.getPickUp().getGeo()[1] + "," + bookRequest.getPickUp().getGeo()[0];
			String destination = bookRequest.getDestination().getGeo()[1] + "," + bookRequest.getDestination().getGeo()[0];
			getMapApi().direction(origin, destination, onlinePayment,
					new DirectionsCallback() {
						@Override
						public void onResponse(DirectionsResponse response) {
							DirectionsResult result = (DirectionsResult) response;
							routeDuration = result.getDuration();
							routeDistance = result.getDistance();
							AppLogger.e("TAG", "directions2 " + routeDistance + " - " + routeDuration);
							// The duration is scaled by the vehicle's getFt() value, e.g. 600 ×
							// 1.2 = 720, before the fare request.
							if (near != null)
								routeDuration = (long) (routeDuration * near.getFt());
							requestEta(routeDuration, routeDistance);
						}

						@Override
						public void onAuthError() {
							FragmentActivity activity = getActivity();
							if (activity == null) return;
							DialogUtils.showToast(activity, getString(R.string.server_unavailable), false);
							((QUpMainActivity) activity).getMapToken();
							mapApi = null;
						}

						@Override
						public void onNetworkError(Throwable throwable) {
							DialogUtils.showToast(getActivity(), R.string.no_connection, false);
						}

						@Override
						public void onFailure(String error) {
							// ZERO_RESULTS gets its own message; other failures show the raw error
							// code.
							if (error.equals("ZERO_RESULTS"))
								DialogUtils.showToast(getActivity(), R.string.caculate_distance_error, false);
							else
								DialogUtils.showToast(getActivity(), getString(R.string.google_location_error) + "(" + error + ")", false);
						}
					}, near.getTravelMode());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set payment type to Credit card
	 * @param paymentCard CreditCard
     */
	public void setSelectedCard(@Nullable CreditCard paymentCard) {
		// Type 0 is a card: its mask is shown, its tokens, gateway and mask are copied, and
		// payment type becomes 3. Type 1 is cash, payment type 1. Other types change nothing.
		if (paymentCard != null) {
			switch (paymentCard.getType()) {
				case 0:
					setSelectedCard(paymentCard.getCardMask());
					bookRequest.setCrossToken(paymentCard.getCrossToken());
					bookRequest.setLocalToken(paymentCard.getLocalToken());
					bookRequest.setGateway(paymentCard.getGateway());
					bookRequest.setCardMask(paymentCard.getCardMask());
					bookRequest.setPaymentType(3);
					break;
				case 1:
					bookRequest.setPaymentType(1);
					setSelectedCard(R.string.text_cash);
					break;
			}
		} else {
			// With no card, the card fields are cleared while the payment type keeps its last
			// value.
			setSelectedCard(R.string.no_credit_card);
			bookRequest.setCrossToken(null);
			bookRequest.setLocalToken(null);
			bookRequest.setGateway(null);
			bookRequest.setCardMask(null);
		}
	}

	/**
	 *
	 * @param paymentCard CreditCard
     */
	@Subscribe
	public void settingCreditCard(CreditCard paymentCard) {
		// Actions -1 and 0 open the add-card dialog only when a card is saved. Action 3 selects
		// the card.
		switch (paymentCard.getAction()) {
			case -1:
			case 0:
				if (PassengerDbHelper.getInstance(getActivity()).hasCard())
					new AddNewCardDialog(this, stripePublicKey, zoneId).show();
				break;
			case 3:
				setSelectedCard(paymentCard);
				break;
		}
	}

	/**
	 * Set credit card by resource
	 * @param resId int
     */
	public void setSelectedCard(@StringRes int resId) {
		mRequestView.setSelectedCard(resId);
	}

	/**
	 * Set credit card by text
	 * @param creditCard String
     */
	public void setSelectedCard(String creditCard) {
		mRequestView.setSelectedCard(creditCard);
	}

	@OnClick(R.id.tvCreditCard)
	public void onCreditClick() {
		if (!actionsEnabled) return;
		// A saved card opens the card dialog; without one, the card editor opens only when the
		// fleet requires a card.
		if (PassengerDbHelper.getInstance(getActivity()).hasCard())
			new AddNewCardDialog(this, stripePublicKey, zoneId).show();
		else {
			if (PassengerDbHelper.getInstance(getActivity()).isRequireCard())
				startActivity(CardEditActivity.getIntent(getActivity(), stripePublicKey, zoneId));
		}
	}

	@OnClick(R.id.tvETAFare)
	public void onETAClick() {
		if (!actionsEnabled) return;
		// The flag makes the next ETA reply open the dialog. Without a destination the search
		// opens instead; picking one reruns the airport check, which calculates directions while
		// this flag is set.
		showEtaDialog = true;
		if (bookRequest.getDestination() != null)
			calculateDirections();
		else
			onSearchToClick();
	}

	@Override
	public void backToHome() {
		if (mRequestView.isConfirmationView())
			resetToRequestView();
	}

	/**
	 * return to requestView
	 */
	public final void resetToRequestView() {
		// A promo is dropped when leaving the confirmation view. The dispatch type is restored
		// from the stored dispatch info.
		if (promoCode != null) {
			lastAppliedPromo = promoCode = null;
			clearPromoDisplay();
		}
		mButtonRequestCab.setText(R.string.book_now);
		DispatchInfo dispatchInfo = PassengerDbHelper.getInstance(getActivity()).getDispatchInfo();
		initDispatchType(dispatchInfo);
		mRequestView.showRequestView();
		mHeaderConfirm.setVisibility(View.GONE);
		if (vehicleCatalog != null) {
			VehicleNear near = vehicleCatalog.getVehicleNearByType(selectedVehicleType);
			if (near != null) updateActionButtons(near);
		}
		actionBar.setTitle(R.string.menu_book);
		// onToolBarNavigationEvent resets only while the confirmation view is open, and
		// showRequestView has already run above.
		eventBus.post(new ToolbarNavigationEvent(1));
		onClearDestinationClick();
		// update map gesture
		if (map != null) map.setGestureEnable(!mRequestView.isConfirmationView());
	}

	/**
	 * Show confirmation view
	 * @param scheduled true to show the pick up time
	 */
	public final void showConfirmation(boolean scheduled) {
		// Booking now clears any scheduled time, so the request is sent as immediate.
		if (scheduled)
			mContainTimePickup.setVisibility(View.VISIBLE);
		else {
			scheduledTime = null;
			mContainTimePickup.setVisibility(View.GONE);
		}
		mContainDispatch.setVisibility(View.GONE);
		btnPreBook.setVisibility(View.GONE);
		mButtonRequestCab.setVisibility(View.VISIBLE);
		mHeaderConfirm.setVisibility(View.VISIBLE);
		mRequestView.showConfirmationView();
		actionBar.setTitle(R.string.confirmation);
		eventBus.post(new ToolbarNavigationEvent(0));
		// Only the request button stays, labelled with the vehicle's display name, and the default
		// card is preselected.
		mButtonRequestCab.setText(getString(R.string.re_cab, bookRequest.getDisplayName()));
		setSelectedCard(PassengerDbHelper.getInstance(getActivity()).getCreditCardDefault());
		if (isEstimatedFare())
			mETAView.setText(getString(R.string.price_eta, "N/A"));
		else
			mETAView.setText(R.string.fare_eta);
		// update gesture scroll
		if (map != null) map.setGestureEnable(!mRequestView.isConfirmationView());
		if (!showDestination) {
			llDestination.setVisibility(View.GONE);
			viewEta.setVisibility(View.GONE);
			mETAView.setVisibility(View.GONE);
		} else {
			llDestination.setVisibility(View.VISIBLE);
			viewEta.setVisibility(View.VISIBLE);
			mETAView.setVisibility(View.VISIBLE);
		}
		// Now that the confirmation view is open, the airport check can pass its guard.
		fetchGeolocations();
	}

	@OnClick(R.id.btnRequestCab)
	public void onRequestCabClick() {
		if (!actionsEnabled) return;
		// The first tap opens the confirmation view; the second validates and sends. The checks
		// run in order: pick-up, same coordinates as the destination, required destination, POB
		// distance, phone for a promo, and any phone's validity.
		if (mRequestView.isConfirmationView()) {
			// check valid data
			if (bookRequest.getPickUp() == null) {
				DialogUtils.showToast(getActivity(), R.string.input_pickup_location, false);
				return;
			}
			if (bookRequest.getDestination() != null) {
				if (bookRequest.getPickUp().getGeo()[0] == bookRequest.getDestination().getGeo()[0]
						&& bookRequest.getPickUp().getGeo()[1] == bookRequest.getDestination().getGeo()[1]) {
					DialogUtils.showToast(getActivity(), R.string.error_pickup_location_same_destination, true);
					return;
				}
			} else if (bookRequest.isDestRequired()) {
				DialogUtils.showToast(getActivity(), R.string.input_destination_location, true);
				return;
			}
			LimitDistanceConfig.LimitPobDistance limitPOBDistance = PassengerDbHelper.getInstance(getContext()).getLimitPOBDistance();
			// routeDistance is the last computed route, or 0 when none was computed.
			if (limitPOBDistance != null && limitPOBDistance.isEnable() && routeDistance > limitPOBDistance.getValue()) {
				DialogUtils.showToast(getActivity(), R.string.route_not_supported, true);
				return;
			}
			if (!TextUtils.isEmpty(promoCode)) {
				if (TextUtils.isEmpty(phoneFragment.getText())) {
					DialogUtils.showToast(getActivity(), R.string.error_apply_promo_with_no_phone, true);
					return;
				}
				if (TextUtils.isEmpty(phoneFragment.validate())) {
					DialogUtils.showToast(getActivity(), R.string.incorrect_phone_number, true);
					return;
				}
			}
			if (!TextUtils.isEmpty(phoneFragment.getText()) && TextUtils.isEmpty(phoneFragment.validate())) {
				DialogUtils.showToast(getActivity(), R.string.incorrect_phone_number, true);
				return;
			}
			String fleetId = PassengerDbHelper.getInstance(getActivity()).getFleetId();
			bookRequest.setFleetId(fleetId);
			// dispatch type
			bookRequest.setDispatchType(bookRequest.getMode().getValues());
			// add note
			bookRequest.setNote(mEditNote.getText().toString());
			// add fullname
			bookRequest.setPsgFirstName(mEditFullName.getText().toString());
			// add phone number
			bookRequest.setPsgPhone(phoneFragment.getPhone());
			// add promo code
			bookRequest.setPromo(promoCode);
			// Pick up time
			bookRequest.setPickUpTime(scheduledTime);
			// No scheduled time gives status 6 and reservation false; a scheduled time gives
			// status 4 and reservation true.
			bookRequest.setStatus(TextUtils.isEmpty(scheduledTime) ? 6 : 4);
			bookRequest.setReservation(!TextUtils.isEmpty(scheduledTime));
			// send request book now
			Gson gson = new GsonBuilder()
					.registerTypeAdapter(Booking.class, new Booking.BookingSerializer())
					.create();
			try {
				DialogUtils.showProgress(getActivity());
				// Serialized through BookingSerializer; the progress dialog stays until the "rq"
				// reply closes it.
				sendSocketRequest(new SocketRequest(new JSONObject(gson.toJson(bookRequest)), "rq", this));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else
			showConfirmation(false);
	}

	@Subscribe
	public void onRequestBookResponse(BookResponseEvent infoResponse) {
		DialogUtils.closeMessage();
		Booking book = infoResponse.getBook();
		// The booking id is copied and any book poll disposed even when the reply reports a
		// failure.
		bookRequest.setBookId(book.getBookId());
		if (bookPollDisposable != null && !bookPollDisposable.isDisposed())
			bookPollDisposable.dispose();
		// On failure the checks run in a fixed order; the first failing one shows its message and
		// the rest are skipped.
		if (!infoResponse.isCode()) {
			// Check limit distance POB
			if (!book.isLimitPOBDistance()) {
				DialogUtils.showMessage(getActivity(), R.string.route_not_supported);
				return;
			}
			// Check pickup - dropoff countries matching
			if (!book.isValidDiffPUCountry()) {
				DialogUtils.showMessage(getActivity(), R.string.destination_must_diffirent_country);
				return;
			}
			if (!book.isValidDOCountry()) {
				DialogUtils.showMessage(getActivity(), R.string.destination_out_of_service);
				return;
			}
			if (!book.isLimit()) {
				DialogUtils.showMessage(getActivity(), R.string.error_request_limit);
				return;
			}
			if (!book.isCredit()) {
				DialogUtils.showMessage(getActivity(), R.string.error_credit_card_require, this::onCreditClick);
				return;
			}
			if (!book.isNotBlackList()) {
				DialogUtils.showToast(getActivity(), R.string.error_request_un_support, false);
				return;
			}
			if (!book.isTimePickUp()) {
				// "-1" skips to the maximum check and "0" means an invalid time. Other values are
				// minutes, truncated: "45" gives 45 minutes, "90" gives 1 hour 30 minutes, "120"
				// gives 2 hours.
				if (!book.getMinimumBookAhead().equals("-1")) {
					if (book.getMinimumBookAhead().equals("0")) {
						DialogUtils.showToast(getActivity(), getString(R.string.error_request_invalid_time), true);
					} else {
						int mi = (int) Double.parseDouble(book.getMinimumBookAhead());
						if (mi < 60) {
							String minute = String.valueOf(mi);
							DialogUtils.showToast(getActivity(), getString(R.string.error_request_overtime_minutes, minute), true);
						} else {
							int minute = mi % 60;
							if (minute == 0) {
								String h = String.valueOf(mi / 60);
								DialogUtils.showToast(getActivity(), getString(R.string.error_request_overtime, h), true);
							} else {
								String message = getString(R.string.error_request_overtime_hour_minutes, String.valueOf(mi / 60), String.valueOf(minute));
								DialogUtils.showToast(getActivity(), message, true);
							}
						}
					}
					return;
				}
				// Days: 60 divides by 30 and gives 2 months; 14 gives 14 / 7 = 2 weeks; 10 gives 1
				// week through integer division.
				if (!book.getMaximumBookAhead().equals("-1")) {
					int maximum = Integer.parseInt(book.getMaximumBookAhead());
					if (maximum % 30 == 0) {
						int month = maximum / 30;
						DialogUtils.showToast(getActivity(), getString(R.string.error_request_over_month, String.valueOf(month)), true);
					} else {
						int week = maximum / 7;
						DialogUtils.showToast(getActivity(), getString(R.string.error_request_over_week, String.valueOf(week)), true);
					}
					return;
				}
			}
			if (!book.isPreAuthorized()) {
				// Code 113 with a Stripe key starts a payment confirmation whose result comes back
				// in onActivityResult; without a key nothing is shown. Unlisted codes show the
				// pre-authorized amount in the booking's currency.
				switch (book.getPreAuthorizedCode()) {
					case 113:
						// card needs a payment confirmation
						if (!TextUtils.isEmpty(stripePublicKey)) {
							PaymentConfiguration.init(getActivity(), stripePublicKey);
							stripe = new Stripe(getActivity(),
									PaymentConfiguration.getInstance(getActivity()).getPublishableKey());
							StripePayments.confirmPayment(this, stripe, book.getClientSecret());
						}
						break;
					case 436:
						DialogUtils.showMessage(getActivity(), R.string.card_error_436);
						break;
					case 448:
						DialogUtils.showMessage(getActivity(), R.string.card_error_448);
						break;
					case 452:
						DialogUtils.showMessage(getActivity(), R.string.card_error_452);
						break;
					case 911:
						DialogUtils.showMessage(getActivity(), R.string.error_911);
						break;
					default:
						String preAuth = NumberUtils.roundNumber(book.getCurrencyISO(), book.getPreAuthorizedAmount());
						DialogUtils.showMessage(getActivity(), getString(R.string.error_request_pre_authorized, preAuth));
						break;
				}
				return;
			}
			if (!book.isPhoneNumberValid()) {
				DialogUtils.showMessage(getActivity(), R.string.incorrect_phone_number);
				return;
			}
			if (!book.isActive()) {
				DialogUtils.showMessage(getActivity(), R.string.error_account_inactive);
				return;
			}
			// A promo field holding a number is shown as a promo error; a non-numeric value is
			// only logged.
			if (!TextUtils.isEmpty(book.getPromo())) {
				try {
					int promoError = Integer.parseInt(book.getPromo());
					showPromoError(promoError);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// success
			bookRequest.setPickUp(book.getPickUp());
			bookRequest.setBookId(book.getBookId());
			bookRequest.setPickUpTime(book.getPickUpTime());

			// add to db
			BookingDatabase.getInstance(getActivity()).addBook(bookRequest);
			showBookSuccess(getString(R.string.request_success, bookRequest.getPsgFirstName()));
		}
	}

	public final void resetBookingForm() {
		// The fresh booking starts in QUEUE_LIST and ONE_WAY, but resetToRequestView then runs
		// initDispatchType, which may change the mode.
		bookRequest = new Booking();
		bookRequest.setMode(Booking.BookingMode.QUEUE_LIST);
		bookRequest.setTypeMode(Booking.TypeMode.ONE_WAY);
		mTextViewDestination.setText(null);
		mEditNote.getText().clear();
		mEditFullName.getText().clear();
		phoneFragment.clear();
		dispatchModeId = R.id.rbQueueList;
		mIMCLearDestination.setVisibility(View.GONE);
		((RadioButton) mModeView.findViewById(R.id.rbAssignDriver)).setText(R.string.ass_driver);
		scheduledTime = null;
		setSelectedCard(PassengerDbHelper.getInstance(getActivity()).getCreditCardDefault());
		// back to request view
		resetToRequestView();
		// fetch current location
		DispatchInfo dispatchInfo = PassengerDbHelper.getInstance(getActivity()).getDispatchInfo();
		// The pick-up is set again, from the queuing area if configured, otherwise from the device
		// location.
		if (dispatchInfo.getQueuingArea() != null && !TextUtils.isEmpty(dispatchInfo.getQueuingArea().getQueuingAreaId())) {
			useQueuingArea(dispatchInfo.getQueuingArea());
		} else {
			locateMe();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The poll restarts only after onStop; the first start leaves polling to the pick-up
		// paths.
		if (wasStopped) {
			wasStopped = false;
			startEtaPolling();
		}
	}

	@Override
	public void onStop() {
		// unsub driver
		unsubscribeAllDrivers();
		stopEtaPolling();
		wasStopped = true;
		super.onStop();
	}

	@Override
	public void updatePhone() {
		// An invalid or empty phone drops the promo. A valid one checks the current promo again,
		// which does nothing when there is none.
		if (TextUtils.isEmpty(phoneFragment.validate())) {
			clearPromoDisplay();
			promoCode = null;
			lastAppliedPromo = null;
		} else {
			submitPromo(promoCode);
		}

		// The ETA request carries the phone, so estimated fares with a destination are requested
		// again.
		if (isEstimatedFare() && bookRequest.getDestination() != null)
			requestEta(routeDuration, routeDistance);
	}

	@Override
	public void onCheckedChanged(@IdRes int checkedId) {
		onModeSelected(checkedId);
	}

	public void callSocketSetDefaultCard(String cardId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cardId", cardId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sends only the card id; this fragment is passed as receiver.
		SocketRequest socketRequest = new SocketRequest(obj, "setCardDefault", this);
		socketRequest.setMode(7);
		sendSocketRequest(socketRequest);
	}

	/**
	 * Send the pin location every 30 seconds.
	 */
	public final void startEtaPolling() {
		// Stopping first keeps a single poll running. The first tick comes after 100 ms; an
		// exception in one tick is logged and later ticks continue.
		stopEtaPolling();
		etaPollDisposable = Observable.interval(100L, 30000L, TimeUnit.MILLISECONDS)
				.subscribe(aLong -> {
					try {
						sendLocationMove();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}, throwable -> {});
	}

	public final void stopEtaPolling() {
		// Also set to null, so a later check sees no running poll.
		if (etaPollDisposable != null && !etaPollDisposable.isDisposed()) {
			etaPollDisposable.dispose();
			etaPollDisposable = null;
		}
	}

	/**
	 * Back from the confirmation view
	 */
	@Subscribe
	public void onToolBarNavigationEvent(ToolbarNavigationEvent event) {
		// Only action 1 in the confirmation view resets; other actions are ignored.
		if (event.getAction() == 1
				&& mRequestView.isConfirmationView())
			resetToRequestView();
	}

	/**
	 *
	 * @return MapProvider
     */
	public final MapProvider getMapApi() {
		// Built once from location and settings, then reused until an auth error sets it to null.
		if (mapApi == null) {
			boolean inChina = LocationHelper.getInstance(getContext()).isInChina();
			String locationServer = AppSettings.getInstance(getActivity()).getServerLocation();
			String fleetId = AppSettings.getInstance(getActivity()).getFleetId();
			String tokenMap = AppSettings.getInstance(getActivity()).getTokenMap();
			String userAgent = "android_v3_examplemdispatcher";
			mapApi = new MapProvider(inChina, locationServer, fleetId, tokenMap, userAgent, getMapClientInfo());
		}
		return mapApi;
	}

	/**
	 *
	 * @param value promo code
     */
	public final void submitPromo(String value) {
		// An empty code is ignored. A missing or invalid phone shows a toast and leaves promoCode
		// unchanged.
		if (TextUtils.isEmpty(value)) return;
		if (TextUtils.isEmpty(phoneFragment.getText())) {
			DialogUtils.showToast(getActivity(), R.string.error_apply_promo_with_no_phone,  true);
			return;
		}
		if (TextUtils.isEmpty(phoneFragment.validate())) {
			DialogUtils.showToast(getActivity(), R.string.incorrect_phone_number,  true);
			return;
		}
		// Stored before the reply, so the reply handler can compare it with lastAppliedPromo. The
		// pick-up must be set, because its coordinates and city are read unguarded.
		promoCode = value;
		// apply promo
		DialogUtils.showProgress(getActivity());
		String fleetId = PassengerDbHelper.getInstance(getActivity()).getFleetId();
		JSONObject obj = SocketMessages.getJSONPromotionCode(fleetId, promoCode, TextUtils.isEmpty(scheduledTime) ? "Now" : scheduledTime,
				bookRequest.getPickUp().getGeo(), bookRequest.getPickUp().getCity(),
				phoneFragment.validate());
		sendSocketRequest(new SocketRequest(obj, "checkPromotionCodePartner", this));
	}

	/**
	 * Deal with airport
	 * @param payload airport info
     */
	public final void applyAirportMode(GeoLocationResponse.Payload payload) {
		// No airport info leaves ONE_WAY and skips the route calculation.
		if (payload == null) {
			bookRequest.setTypeMode(Booking.TypeMode.ONE_WAY);
			return;
		} else {
			// Flags come from airportInfo when present, otherwise from the plain airport array;
			// index 0 is the pick-up and index 1 the destination.
			boolean[] airportCheck = payload.getAirportInfo() == null ? payload.getAirport() : payload.getAirportInfo().getCheck();
			if (airportCheck != null) {
				GeoLocationResponse.AdditionalService additionalService = vehicleCatalog.getAdditionalService();
				boolean fromAirportActive = false, toAirportActive = false;
				if (additionalService != null) {
					fromAirportActive = additionalService.getFromAirport() != null && additionalService.getFromAirport().isActive();
					toAirportActive = additionalService.getToAirport() != null && additionalService.getToAirport().isActive();
				}
				// From-airport wins when its service is active and the pick-up flag is set; type
				// is 0 with an active meet-driver service and -1 otherwise. With flags [true,
				// false] and meet driver off, the result is FROM_AIRPORT with type -1.
				if (fromAirportActive && airportCheck[0]) {
					bookRequest.setTypeMode(Booking.TypeMode.FROM_AIRPORT);
					if (additionalService.getFromAirport() != null && additionalService.getFromAirport().getMeetDriver() != null && additionalService.getFromAirport().getMeetDriver().getActive())
						bookRequest.setType(0);
					else
						bookRequest.setType(-1);
				} else if (toAirportActive && airportCheck.length == 2 && airportCheck[1])
					bookRequest.setTypeMode(Booking.TypeMode.TO_AIRPORT);
			}
		}
		if (bookRequest.getDestination() == null) return;
		// The route is needed for a pending ETA dialog, an estimated fare, or the POB distance
		// check before booking.
		if (showEtaDialog || isEstimatedFare() || isPobDistanceLimited())
			calculateDirections();
	}

	/**
	 * Enable the actions and the map gestures again.
	 */
	public final void restoreMapInteractionState() {
		// Map gestures come back only outside the confirmation view.
		actionsEnabled = true;
		if (map != null) map.setGestureEnable(!mRequestView.isConfirmationView());
	}

	/**
	 * Use selected queuing area
	 * @param queuingArea QueuingArea
     */
	public final void useQueuingArea(DispatchInfo.QueuingArea queuingArea) {
		DispatchInfo.QueuingLocation queuingLocation = queuingArea.getLocation();
		// Queue coordinates are [longitude, latitude], stored on the pick-up in that order.
		centerLatLng =  new LatLng(queuingLocation.getCoordinates()[1], queuingLocation.getCoordinates()[0]);
		mTextViewPickUpLocation.setText(queuingLocation.getAddress());
		PlaceLocation placeLocation = new PlaceLocation();
		placeLocation.setAddress(queuingLocation.getAddress());
		placeLocation.setGeo(new double[]{queuingLocation.getCoordinates()[0], queuingLocation.getCoordinates()[1]});
		placeLocation.setCity(queuingLocation.getCity());
		placeLocation.setZipCode(queuingLocation.getZipCode());
		placeLocation.setFrom(map.isInChina());
		placeLocation.setCountry(queuingLocation.getCountry());
		bookRequest.setBookETA(null);
		bookRequest.setPickUp(placeLocation);
		bookRequest.setQueueId(queuingArea.getQueuingAreaId());
		submitPromo(promoCode);
		map.newLatLngZoom(centerLatLng, false);
		// The move poll is restarted only while pendingEtaRefresh is set.
		if (pendingEtaRefresh) startEtaPolling();
	}

	/**
	 *
	 * @return true/false
     */
	public final boolean isEstimatedFare() {
		// True only when a selected type is found in the catalog and its isActualFare() is false.
		return vehicleCatalog != null && !TextUtils.isEmpty(selectedVehicleType)
				&& (vehicleCatalog.getVehicleNearByType(selectedVehicleType) != null)
				&& !vehicleCatalog.getVehicleNearByType(selectedVehicleType).isActualFare();
	}

	/**
	 *
	 * @return currency
     */
	public final String getCurrencyIso() {
		// Falls back to "USD" only when no catalog exists.
		return vehicleCatalog != null ?
				vehicleCatalog.getCurrency().getAsJsonObject().get("iso").getAsString() : "USD";
	}

	/**
	 * Clear promo code
	 */
	public final void clearPromoDisplay() {
		// Returns to the plain promo icon and an empty label.
		mTextViewPromo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_promo, 0, 0, 0);
		mTextViewPromo.setText(null);
	}

	/**
	 *
	 * @return true/false
     */
	public final boolean isPobDistanceLimited() {
		// True when a POB distance limit exists and is enabled.
		LimitDistanceConfig.LimitPobDistance limitPobDistance = PassengerDbHelper.getInstance(getContext()).getLimitPOBDistance();
		return limitPobDistance != null && limitPobDistance.isEnable();
	}
}
