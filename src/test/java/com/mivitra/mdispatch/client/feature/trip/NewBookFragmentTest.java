/*
 * Runs the Book page, NewBookFragment, inside QUpMainActivity against the server StandIn.setUp
 * prepares, after a fleet user has signed in with a password. bookPage builds the main screen and
 * waits until the request panel is visible and two nearby driver markers are drawn. It keeps the
 * controller in opened so tearDown can close it. The helpers hand back a searched place as
 * onActivityResult would, send a request and return the message it shows, enter promo codes, and
 * pick or add payment cards while waiting for the server's default card to follow. The tests cover
 * booking, fares and promos, each refusal message, payments, pre-booking, location, driver
 * assignment, vehicle groups, the up arrow and unsupported areas.
 */
package com.mivitra.mdispatch.client.feature.trip;

import static com.mivitra.mdispatch.client.StandIn.latestMessage;
import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import androidx.appcompat.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.gojo.dispatcher.R;
import com.mivitra.mapprovider.utils.LocationUtils;
import com.mivitra.mdispatch.client.StandIn;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.feature.location.SearchLocationActivity;
import com.mivitra.mdispatch.client.feature.payment.CardEditActivity;
import com.mivitra.mdispatch.client.feature.queue.QueueListActivity;
import com.mivitra.mdispatch.client.feature.trip.request.VehSeekBar;
import com.mivitra.mdispatch.client.feature.trip.request.VehicleHorizontalScrollView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.stripe.android.Stripe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.Booking;
import unnamed.BookingDatabase;
import unnamed.CarPriceDialog;
import unnamed.CreditCard;
import unnamed.CustomMapFragment;
import unnamed.DriverSearchResult;
import unnamed.PassengerDbHelper;
import unnamed.PlaceLocation;
import unnamed.SearchResult;
import unnamed.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class NewBookFragmentTest {

    private Context context;
    private ActivityController<QUpMainActivity> opened;

    @Before
    public void setUp() throws Exception {
        context = StandIn.setUp();
        // Signs in through the server so the page starts with a stored passenger, fleet and
        // queuing area.
        StandIn.signIn("demo", "2025550143", "secret1");
    }

    /** Closes the main screen, so its Book page stops polling before the next test. */
    @After
    public void tearDown() {
        if (opened != null) opened.pause().stop().destroy();
    }

    /** The Book page once its map is up and the vehicles near the queuing area are shown. */
    private NewBookFragment bookPage() {
        opened = Robolectric.buildActivity(QUpMainActivity.class).setup();
        QUpMainActivity main = opened.get();
        NewBookFragment page = (NewBookFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        // Both conditions matter: the request panel shows once the page is ready, and the seeded
        // data places exactly two drivers near the queuing area.
        waitFor(() -> page.mRequestView.getVisibility() == View.VISIBLE && page.driverMarkers.size() == 2);
        return page;
    }

    private static PlaceLocation place(String address, double lat, double lng) {
        PlaceLocation place = new PlaceLocation(address);
        // Geo is stored as longitude then latitude, so place(..., 38.85, -77.04) holds {-77.04,
        // 38.85}.
        place.setGeo(new double[]{lng, lat});
        place.setCity("Washington");
        return place;
    }

    /** Hands a place back from the search screen, as the activity does. */
    private static void searched(NewBookFragment page, SearchLocationActivity.SearchType type, PlaceLocation place) {
        // Calls onActivityResult directly with the extras the page reads, then idles so the page's
        // follow-up work runs before the test goes on.
        Intent result = new Intent().putExtra("searchType", type).putExtra("searchResult", new SearchResult(place));
        page.onActivityResult(1, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the confirmation and sends the request, then waits for what it shows. */
    private static String request(NewBookFragment page) {
        // The first tap on the request button opens the confirmation and a tap on the confirmation
        // sends, so the extra tap happens only when the confirmation is not already showing.
        if (!page.mRequestView.isConfirmationView()) {
            page.mButtonRequestCab.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        page.mEditFullName.setText("Dana");
        // Resets toasts so that messageAfter reports the message this request causes, not one left
        // from earlier.
        ShadowToast.reset();
        return StandIn.messageAfter(() -> page.mButtonRequestCab.performClick(), true);
    }

    @Test
    public void aTripIsBookedFromTheQueuingAreaWithTheNearbyDriversShown() {
        NewBookFragment page = bookPage();
        assertEquals("50 Massachusetts Ave NE", page.mTextViewPickUpLocation.getText().toString());
        assertEquals("Sedan", page.selectedVehicleType);
        CustomMapFragment map = (CustomMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map);
        assertEquals(2, map.googleMap.markers.size());
        LatLng before = map.googleMap.markers.get(0).getPosition();
        // Advances the main looper 300 ms per check until the first marker has moved, which shows
        // that driver positions keep updating.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return !before.equals(map.googleMap.markers.get(0).getPosition());
        });

        page.mButtonRequestCab.performClick();
        assertTrue(page.mRequestView.isConfirmationView());
        shadowOf(Looper.getMainLooper()).idle();
        page.mEditFullName.setText("Dana");
        // This second tap sends the request; success shows a message with the passenger's name and
        // stores the booking locally.
        page.mButtonRequestCab.performClick();
        waitFor(() -> latestMessage() != null);

        assertEquals(context.getString(R.string.request_success, "Dana"), latestMessage());
        String bookId = page.bookRequest.getBookId();
        assertEquals("Dana", BookingDatabase.getInstance(context).getBooking(bookId).getPsgFirstName());
    }

    @Test
    public void aPromoAnEtaFareAndAnAirportTripGoIntoTheBooking() {
        NewBookFragment page = bookPage();
        page.mButtonRequestCab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.phoneFragment.phoneEditText.setText("2025550199");
        page.onPromoCodeClick();
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.edtPromo)).setText("SAVE10");
        promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The promo needs a phone number entered, and a valid 10% code shows as -10% once the
        // server answers.
        waitFor(() -> "-10%".equals(page.mTextViewPromo.getText().toString()));

        searched(page, SearchLocationActivity.SearchType.to, place("2401 Smith Blvd", 38.8512, -77.0402));
        // This destination turns the booking's type mode to TO_AIRPORT.
        waitFor(() -> page.bookRequest.getTypeMode() == Booking.TypeMode.TO_AIRPORT);
        page.onETAClick();
        // The wait only checks the prefix; the exact text is asserted next. The noted parts give
        // 3.50 + 6.61 (5,907 m is about 3.67 miles) + 2.66 (532 s is about 8.87 minutes) = 12.77,
        // and 90% of that is 11.49.
        waitFor(() -> page.mETAView.getText().toString().startsWith("Fare: $"));
        // the Sedan's $3.50 + $1.80 a mile (5,907 m) + $0.30 a minute (532 s), less 10%
        assertEquals("Fare: $11.49", page.mETAView.getText().toString());

        // Tapping the vehicle that is already selected opens its price dialog.
        page.onVehicleClick("Sedan");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CarPriceDialog);

        assertEquals(context.getString(R.string.request_success, "Dana"), request(page));
        Booking stored = BookingDatabase.getInstance(context).getBooking(page.bookRequest.getBookId());
        assertEquals("2401 Smith Blvd", stored.getDestination().getAddress());
        assertEquals(Booking.TypeMode.TO_AIRPORT, stored.getTypeMode());
    }

    /** Sets the destination and waits for its fare estimate, which closes any dialog when it comes. */
    private static void destination(NewBookFragment page, PlaceLocation place) {
        // Clears the fare text first, so the wait below cannot be ended by the previous
        // destination's fare.
        page.mETAView.setText(null);
        searched(page, SearchLocationActivity.SearchType.to, place);
        waitFor(() -> page.mETAView.getText().toString().startsWith("Fare:"));
    }

    private String promo(NewBookFragment page, String code) {
        page.onPromoCodeClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPromo)).setText(code);
        // Resets toasts so that the wait ends on the toast this code causes.
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void missingOrEqualPlacesPromoErrorsAndEachRequestRefusalShowTheirMessage() {
        NewBookFragment page = bookPage();
        PlaceLocation station = page.bookRequest.getPickUp();
        page.bookRequest.setPickUp(null);
        assertEquals(context.getString(R.string.input_pickup_location), request(page));
        page.bookRequest.setPickUp(station);

        // Van is selected only for this check, where the missing destination is refused, and Sedan
        // is restored afterwards.
        page.onVehicleChanged("Van", false);
        assertEquals(context.getString(R.string.input_destination_location), request(page));
        page.onVehicleChanged("Sedan", false);

        // A destination at the pickup's own coordinates is refused as the same place, and one far
        // outside the fleet's area is refused as out of service.
        destination(page, place("Union Station", 38.8973, -77.0063));
        assertEquals(context.getString(R.string.error_pickup_location_same_destination), request(page));
        destination(page, place("Dongcheng", 39.9055, 116.3976));
        assertEquals(context.getString(R.string.destination_out_of_service), request(page));
        page.onClearDestinationClick();

        // The promo checks need a phone number entered.
        page.phoneFragment.phoneEditText.setText("2025550199");
        assertEquals(context.getString(R.string.promo_expired), promo(page, "OLDCODE"));
        assertEquals(context.getString(R.string.promo_invalid), promo(page, "NOSUCH"));

        // A time 10 minutes ahead is refused as under the 30-minute minimum, and one 9 days ahead
        // (9 × 24 × 3,600,000 ms) as beyond one week.
        page.scheduledTime = TimeUtils.formatDatePickUpTimeN(new Date(System.currentTimeMillis() + 10 * 60_000));
        assertEquals(context.getString(R.string.error_request_overtime_minutes, "30"), request(page));
        page.scheduledTime = TimeUtils.formatDatePickUpTimeN(new Date(System.currentTimeMillis() + 9 * 24 * 3600_000L));
        assertEquals(context.getString(R.string.error_request_over_week, "1"), request(page));
        page.scheduledTime = null;

        // A card whose local token is not among the stored cards makes the request ask for a card.
        CreditCard gone = new CreditCard();
        gone.setLocalToken("card-removed");
        gone.setCardMask("**** 1111");
        page.setSelectedCard(gone);
        assertEquals(context.getString(R.string.error_credit_card_require), request(page));

        // Last, a pickup far outside the fleet's zones is refused as unsupported.
        page.bookRequest.setPickUp(place("Dongcheng", 39.9055, 116.3976));
        assertEquals(context.getString(R.string.error_request_un_support), request(page));
    }

    /** Taps the card row, which opens the add-card dialog while a card (cash included) is stored. */
    private static AddNewCardDialog cardRow(NewBookFragment page) {
        // Idles first so that pending view work is done before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        page.mRequestView.mTextViewCreditCard.performClick();
        return (AddNewCardDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks a stored card (or cash) on the card screen that the dialog's "Cards" opens. */
    private void pick(NewBookFragment page, String shown) throws Exception {
        // The dialog's Cards button starts CardEditActivity, and the test builds that activity
        // from the started intent in order to drive it.
        cardRow(page).findViewById(R.id.btnCards).performClick();
        CardEditActivity cards = Robolectric.buildActivity(CardEditActivity.class,
                shadowOf(page.requireActivity()).getNextStartedActivity()).setup().get();
        // Finds the row showing the wanted text, cash included, by its position in the list.
        int row = 0;
        while (!shown.equals(((TextView) cards.lvCards.getChildAt(row)).getText().toString())) row++;
        shadowOf(cards.lvCards).performItemClick(row);
        // The card row shows masks with "***" in place of "**** ", so **** 4242 appears as
        // ***4242.
        assertEquals(shown.replace("**** ", "***"), page.mRequestView.mTextViewCreditCard.getText().toString());
        String token = cards.cards.get(row).getLocalToken();
        // Waits until the server's default card for the user is the picked one, so the next step
        // starts from it.
        waitFor(() -> token.equals(defaultOnTheStandIn()));
    }

    private static String defaultOnTheStandIn() {
        try {
            return StandIn.get(StandIn.URL + "stub/defaultCard?userId=u-demo-1").get("cardId").getAsString();
        } catch (Exception notYet) {
            return null;
        }
    }

    private static void addCard(AddNewCardDialog dialog, NewBookFragment page, String number) {
        dialog.edtCardNumber.setText(number);
        dialog.edtExpiry.setText("12/30");
        dialog.edtCvv.setText("123");
        ShadowToast.reset();
        dialog.findViewById(R.id.btnAddCard).performClick();
        // The card row shows *** and the last four digits, so 4000000000000002 becomes ***0002.
        String last4 = "***" + number.substring(number.length() - 4);
        // Ends on either outcome: the row showing the new card, or a toast refusing it.
        waitFor(() -> last4.equals(page.mRequestView.mTextViewCreditCard.getText().toString()) || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void fromTheCardRowCashOrAStoredCardIsPickedOrACardAddedAndAConfirmationHoldsTheBookingUnlessPaid() throws Exception {
        NewBookFragment page = bookPage();
        PassengerDbHelper db = PassengerDbHelper.getInstance(context);
        // The default card arrives from the server after sign-in, so it is awaited before the
        // confirmation opens.
        waitFor(() -> db.getCreditCardDefault() != null);
        page.mButtonRequestCab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("***4242", page.mRequestView.mTextViewCreditCard.getText().toString());

        pick(page, context.getString(R.string.text_cash));
        // Picking cash stores a default card whose local token is cash.
        assertEquals("cash", db.getCreditCardDefault().getLocalToken());
        pick(page, "**** 4242");

        cardRow(page).findViewById(R.id.btnCards).performClick();
        Intent cardScreen = shadowOf(page.requireActivity()).getNextStartedActivity();
        Robolectric.buildActivity(CardEditActivity.class, cardScreen).setup().get().findViewById(R.id.btnAddCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The 11-digit number is refused with error_card_fields.
        addCard((AddNewCardDialog) ShadowDialog.getLatestDialog(), page, "40000000002");
        assertEquals(context.getString(R.string.error_card_fields), ShadowToast.getTextOfLatestToast());

        addCard(cardRow(page), page, "4000000000000002");
        // This card is added, but a request made with it is refused with card_error_436.
        assertEquals(context.getString(R.string.card_error_436), request(page));

        // After this card is added, the server's default must be this card before the request is
        // made.
        addCard(cardRow(page), page, "4000002500003155");
        String added = db.getCreditCardDefault().getLocalToken();
        waitFor(() -> added.equals(defaultOnTheStandIn()));
        // With this card the payment is not completed and the booking stays held under its id, for
        // which the server's advance call answers 404.
        assertEquals("The payment was not completed.", request(page));
        String held = page.bookRequest.getBookId();
        assertEquals(404, StandIn.post("stub/advance", "{\"bookId\":\"" + held + "\"}"));

        // Payments now answer as paid, so the next tap creates a new booking id. The server's paid
        // call for that id returns 200 and the success message follows.
        Stripe.answerPaidForTests();
        page.mButtonRequestCab.performClick();
        waitFor(() -> !held.equals(page.bookRequest.getBookId()));
        assertEquals(200, StandIn.post("stub/paid", "{\"bookId\":\"" + page.bookRequest.getBookId() + "\"}"));
        waitFor(() -> context.getString(R.string.request_success, "Dana").equals(latestMessage()));
        assertEquals("Dana", BookingDatabase.getInstance(context).getBooking(page.bookRequest.getBookId()).getPsgFirstName());
    }

    @Test
    public void aTripIsBookedForLaterInAutoDispatchWithThePickedTime() {
        NewBookFragment page = bookPage();
        // Pre-booking is refused in the starting dispatch mode and allowed once auto dispatch is
        // checked; the calendar permission is granted before the picker opens.
        assertEquals(context.getString(R.string.error_dispatch_mode), StandIn.messageAfter(page::onPreBookClick));
        page.mModeView.check(R.id.rbAutoDispatch);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);

        page.onPreBookClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sets the date and time pickers two hours ahead, which lies between the 30-minute minimum
        // and the one-week limit seen in the refusals test.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        TimePicker time = picker.findViewById(R.id.timePicker);
        time.setHour(later.get(Calendar.HOUR_OF_DAY));
        time.setMinute(later.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.mRequestView.isConfirmationView());
        // Confirming the time opens the confirmation with the pickup-time row shown.
        assertEquals(View.VISIBLE, page.mContainTimePickup.getVisibility());

        assertEquals(context.getString(R.string.request_success, "Dana"), request(page));
        Booking stored = BookingDatabase.getInstance(context).getBooking(page.bookRequest.getBookId());
        assertEquals(4, stored.getStatus());
        assertTrue(stored.isReservation());
    }

    @Test
    public void myLocationAsksForThePermissionPromptsWhileTheLocationIsOffAndThePickupFollowsTheDeviceAndTheMap() {
        // Both location permissions are denied before the screen is built, so the page asks for
        // fine location on start. The grant is then delivered through onRequestPermissionsResult,
        // as the system would deliver it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        opened = Robolectric.buildActivity(QUpMainActivity.class).setup();
        QUpMainActivity main = opened.get();
        NewBookFragment page = (NewBookFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> page.mRequestView.getVisibility() == View.VISIBLE && page.driverMarkers.size() == 2);
        // The pin shows a minutes estimate once the page has a pickup and nearby drivers.
        waitFor(() -> page.mPinView.getText().toString().endsWith("min"));

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, tapping my-location must prompt for the location settings
        // instead of moving the pickup.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The loop above drains the intents started earlier, so the next started intent read is
        // the one this tap causes.
        shadowOf(main).clickMenuItem(R.id.action_location);
        shadowOf(Looper.getMainLooper()).idle();
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationUtils.SettingActivity.class.getName(), prompt.getComponent().getClassName());
        // The prompt carries requiredMode 13, and the pickup keeps the queuing area's address.
        assertEquals(13, prompt.getIntExtra("requiredMode", 0));
        assertEquals("50 Massachusetts Ave NE", page.mTextViewPickUpLocation.getText().toString());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.8900);
        here.setLongitude(-77.0090);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on and a fix at these coordinates, the next tap moves the pickup to the street
        // resolved for them.
        shadowOf(manager).simulateLocation(here);
        shadowOf(main).clickMenuItem(R.id.action_location);
        waitFor(() -> "First St SE".equals(page.mTextViewPickUpLocation.getText().toString()));

        View map = page.getChildFragmentManager().findFragmentById(R.id.map).getView();
        long down = SystemClock.uptimeMillis();
        // A down, two moves and an up, all sharing one downTime, drag the map to the right and
        // slightly up; once the map settles, the pickup follows it.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100, 200}, {MotionEvent.ACTION_MOVE, 450, 180}, {MotionEvent.ACTION_MOVE, 800, 150}, {MotionEvent.ACTION_UP, 800, 150}}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], step[1], step[2], 0);
            map.dispatchTouchEvent(event);
            event.recycle();
        }
        waitFor(() -> "1600 Pennsylvania Ave NW".equals(page.mTextViewPickUpLocation.getText().toString()));
    }

    @Test
    public void assignDriverTakesTheDriverPickedFromTheQueueAndCancellingRestoresTheMode() {
        NewBookFragment page = bookPage();
        QUpMainActivity main = (QUpMainActivity) page.requireActivity();
        DriverSearchResult driver = new Gson().fromJson("{\"userId\":\"drv-2\",\"fullName\":\"Ana Gomez\"}", DriverSearchResult.class);

        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Intents started earlier are drained above, so this tap must start exactly one
        // QueueListActivity picker.
        page.mModeView.findViewById(R.id.rbAssignDriver).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(QueueListActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // A driver returned with RESULT_OK sets the ASSIGN_DRIVER mode and the driver's id, and
        // adds the driver's name to the end of the radio label.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("results", driver));
        assertEquals(Booking.BookingMode.ASSIGN_DRIVER, page.bookRequest.getMode());
        assertEquals("drv-2", page.bookRequest.getDriverUserId());
        assertTrue(((TextView) page.mModeView.findViewById(R.id.rbAssignDriver)).getText().toString().endsWith("Ana Gomez"));

        page.mModeView.check(R.id.rbQueueList);
        // Checking assign again opens the picker, and cancelling it puts both the checked radio
        // and the booking mode back on the queue list.
        page.mModeView.check(R.id.rbAssignDriver);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(R.id.rbQueueList, page.mModeView.getCheckedRadioButtonId());
        assertEquals(Booking.BookingMode.QUEUE_LIST, page.bookRequest.getMode());
    }

    @Test
    public void aVehiclePickedInAGroupsStripIsBookedWithItsDriversAndOnlyASecondTapShowsItsPrices() {
        NewBookFragment page = bookPage();
        VehSeekBar bar = page.mRequestView.mVehSeekBar;
        // Touching the seek bar without moving it keeps Sedan, so its two drivers stay shown.
        bar.onStartTrackingTouch(bar);
        bar.onStopTrackingTouch(bar);
        assertEquals(2, page.driverMarkers.size()); // Sedan again: its drivers stay shown
        bar.onStartTrackingTouch(bar);
        // Moving the bar to its end selects a group whose strip shows Green as its nearest
        // vehicle.
        bar.setProgress(bar.getMax());
        bar.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        VehicleHorizontalScrollView strip = page.mRequestView.selectedScrollView;
        assertEquals("Green", strip.getVehicleNear().getVehicleType());

        // The first tap on Electric only selects it and narrows the markers to its one driver,
        // with no price dialog. A second tap on the now selected vehicle opens the price dialog.
        View electric = strip.mRadioGroup.getChildAt(1);
        electric.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Electric", page.selectedVehicleType);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CarPriceDialog);
        waitFor(() -> page.driverMarkers.size() == 1);
        electric.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CarPriceDialog);
        // The first child of the price dialog's content layout holds the rows, and its first row
        // is the start fare.
        ViewGroup prices = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Start: $3.20", ((TextView) prices.getChildAt(0)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals(context.getString(R.string.request_success, "Dana"), request(page));
        Booking stored = BookingDatabase.getInstance(context).getBooking(page.bookRequest.getBookId());
        assertEquals("Electric", stored.getVehicleTypeRequest());
    }

    @Test
    public void theConfirmationShowsTheUpArrowWhichTakesItBack() {
        NewBookFragment page = bookPage();
        QUpMainActivity main = (QUpMainActivity) page.requireActivity();
        page.mButtonRequestCab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the confirmation turns on the up arrow; navigating up closes the confirmation
        // and turns the arrow off.
        assertTrue((main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        main.onSupportNavigateUp();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.mRequestView.isConfirmationView());
        assertEquals(0, main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void aPickupOutsideTheFleetsZonesIsAnUnsupportedArea() {
        NewBookFragment page = bookPage();
        // A pickup searched outside the fleet's zones shows the no-support notice and hides the
        // request panel.
        searched(page, SearchLocationActivity.SearchType.from, place("Dongcheng", 39.9055, 116.3976));
        waitFor(() -> page.tvNoSupArea.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.mRequestView.getVisibility());
    }
}
