/*
 * Keeps one signed-in passenger's profile and saved payment cards in a local SQLite database, plus
 * a SharedPreferences file that pairs the default card's token with the user id it belongs to.
 * Writes to the info table run an update with no where clause, and addPassengerInfo inserts only
 * when nothing was updated, so that table acts as a single-row store and readers take its first
 * row. Cards are matched by their local token when adding, editing, deleting or switching the
 * default, and the default is tracked both in c_default and in the preference pair written by
 * saveToken. getInstance is the only place that fills the static preferences field, so it must run
 * before getSavedToken, saveToken or any method that calls them.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PassengerDbHelper extends SQLiteOpenHelper {

    private static final String DATA_BASE_NAME = "passenger_info.db";
    private static final String TABLE_INFO_NAME = "passenger_info";
    private static final String TABLE_CREDIT_CARD_NAME = "credit_card";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
     * keeps the info table's data but recreates the card table empty.
     */
    private static final int DATABASE_VERSION = 463900;

    /**
     * Every constructor call overwrites this, not only the one made inside getInstance, so a
     * helper built directly replaces the shared one.
     */
    public static PassengerDbHelper instance;
    /**
     * Filled only by getInstance; holds the "token" and "userId" keys that saveToken writes and
     * getSavedToken reads.
     */
    public static SharedPreferences preferences;

    public PassengerDbHelper(final Context context) {
        super(context, DATA_BASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    /**
     * Synchronized on the class so two threads cannot both see a null instance; once both fields
     * are set, the passed context is ignored on later calls.
     */
    public static synchronized PassengerDbHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new PassengerDbHelper(context);
        }
        if (preferences == null) {
            preferences = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        }

        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; the column list must stay identical
        // to the one passed to rebuildTable in onUpgrade, or fresh and upgraded installs end up
        // with different tables.
        db.execSQL("CREATE TABLE " +
                TABLE_INFO_NAME +
                "(" +
                "userId TEXT," +
                "firstName TEXT," +
                "googleKey TEXT," +
                "limitPOBDistance TEXT," +
                "lastName TEXT," +
                "mk TEXT," +
                "phone TEXT," +
                "countryPCode TEXT," +
                "fullPhone TEXT," +
                "dispatchInfo TEXT," +
                "email TEXT," +
                "dataObjEncode TEXT," +
                "deviceToken TEXT," +
                "fleetId TEXT," +
                "unitDistance TEXT," +
                "currencyISO TEXT," +
                "editedProfile INTEGER" +
                ")");

        // The card table has no key or unique constraint, so inserting the same local token twice
        // gives two rows, and token-based updates and deletes then affect both.
        db.execSQL("CREATE TABLE " +
                TABLE_CREDIT_CARD_NAME +
                "(" +
                "c_cardMask TEXT," +
                "c_cardHolder TEXT," +
                "c_expireddate TEXT," +
                "c_cvv TEXT," +
                "c_postalcode TEXT," +
                "c_qrcodeImageUrl TEXT," +
                "c_braintreeId TEXT," +
                "c_braintreeCrossToken TEXT," +
                "c_localFleetId TEXT," +
                "c_braintreeLocalToken TEXT," +
                "c_cardType TEXT," +
                "c_privateKeys TEXT," +
                "type INTEGER," +
                "gateway TEXT," +
                "c_default INTEGER" +
                ")");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // The version numbers are not checked, so every upgrade runs the same steps; this rebuild
        // keeps the values of columns whose names still appear in the list below.
        rebuildTable(db, TABLE_INFO_NAME,
                "userId TEXT," +
                        "firstName TEXT," +
                        "googleKey TEXT," +
                        "limitPOBDistance TEXT," +
                        "lastName TEXT," +
                        "mk TEXT," +
                        "phone TEXT," +
                        "countryPCode TEXT," +
                        "fullPhone TEXT," +
                        "dispatchInfo TEXT," +
                        "email TEXT," +
                        "dataObjEncode TEXT," +
                        "deviceToken TEXT," +
                        "fleetId TEXT," +
                        "unitDistance TEXT," +
                        "currencyISO TEXT," +
                        "editedProfile INTEGER");

        // Unlike the info table, saved cards are not migrated: the table is dropped and recreated
        // empty, so cards must be stored again, for example through addCreditCards.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CREDIT_CARD_NAME);
        db.execSQL("CREATE TABLE " +
                TABLE_CREDIT_CARD_NAME +
                "(" +
                "c_cardMask TEXT," +
                "c_cardHolder TEXT," +
                "c_expireddate TEXT," +
                "c_cvv TEXT," +
                "c_postalcode TEXT," +
                "c_qrcodeImageUrl TEXT," +
                "c_braintreeId TEXT," +
                "c_braintreeCrossToken TEXT," +
                "c_localFleetId TEXT," +
                "c_braintreeLocalToken TEXT," +
                "c_cardType TEXT," +
                "c_privateKeys TEXT," +
                "type INTEGER," +
                "gateway TEXT," +
                "c_default INTEGER" +
                ")");
    }

    /**
     * Local token "cash" lets the saved default token select this entry in addCreditCards the same
     * way it selects a real card; type is set to 1.
     */
    public final CreditCard createCashCard() {
        final CreditCard cashCard = new CreditCard();
        cashCard.setLocalToken("cash");
        cashCard.setType(1);
        cashCard.setCardType("cash");
        return cashCard;
    }

    /**
     * @return true if added card is default
     */
    public boolean addCreditCard(final CreditCard creditCard) {
        final SQLiteDatabase db = getWritableDatabase();
        // When no row has c_default=1 the new card becomes default; otherwise its own flag is
        // stored unchanged. Unlike updateCreditCardDefault, this path does not write the token to
        // preferences.
        final boolean isDefault = !hasDefaultCard();
        if (isDefault) {
            creditCard.setDefault(true);
        }

        db.insert(TABLE_CREDIT_CARD_NAME, null, toContentValues(creditCard));
        return isDefault;
    }

    /**
     * Replaces the whole card list: the payment methods are written into the stored dispatch info
     * JSON, all card rows are deleted, a cash card is appended if cash is active, and every card
     * is inserted. The card whose local token equals the saved token becomes default; if none
     * matches, the first card is made default. Example: no saved token and list [A] with active
     * cash gives [A, cash], A is made default, its token saved, and A returned. An empty list with
     * cash inactive leaves no cards and returns null.
     */
    public CreditCard addCreditCards(List<CreditCard> creditCards, final List<PaymentMethod> paymentMethods) {
        final SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        final DispatchInfo dispatchInfo = getDispatchInfo();
        dispatchInfo.setPaymentClearanceHouses(paymentMethods);
        final ContentValues contentValues = new ContentValues();
        contentValues.put("dispatchInfo", new Gson().toJson(dispatchInfo, DispatchInfo.class));
        sqLiteDatabase.update(TABLE_INFO_NAME, contentValues, null, null);
        // The "1" where clause matches every row; SQLiteDatabase.delete then returns the number of
        // rows removed.
        sqLiteDatabase.delete(TABLE_CREDIT_CARD_NAME, "1", null);

        if (hasActiveCashPayment(paymentMethods)) {
            // Appends to the caller's list, so that list must be mutable and will contain the cash
            // card after the call.
            creditCards.add(createCashCard());
        }

        final String token = getSavedToken();
        boolean foundDefaultCard = false;
        CreditCard defaultCard = null;
        if (!creditCards.isEmpty()) {
            for (final CreditCard creditCard : creditCards) {
                // If several cards carry the saved token, each is flagged default and the last of
                // them is returned.
                if (!TextUtils.isEmpty(creditCard.getLocalToken()) && creditCard.getLocalToken().equals(token)) {
                    foundDefaultCard = true;
                    creditCard.setDefault(true);
                    defaultCard = creditCard;
                }
                sqLiteDatabase.insert(TABLE_CREDIT_CARD_NAME, null, toContentValues(creditCard));
            }

            // Cards were inserted with their own default flags; updateCreditCardDefault then sets
            // the first card's rows to 1, every other card to 0, and saves the first card's token.
            if (!foundDefaultCard) {
                defaultCard = creditCards.get(0);
                updateCreditCardDefault(defaultCard.getLocalToken());
            }
        }
        return defaultCard;
    }

    /**
     * Upserts the single profile row: every column is set, an update is tried on all rows, and an
     * insert follows only when no row existed.
     */
    public void addPassengerInfo(PassengerInfo passengerInfo) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("phone", passengerInfo.getPhoneFormat().getNumber());
        contentValues.put("countryPCode", passengerInfo.getPhoneFormat().getCountry());
        contentValues.put("fullPhone", passengerInfo.getPhoneFormat().getFull());
        // The password is stored only after CryptoUtils.encrypt; getPassengerInfo and the mk
        // column reverse this with CryptoUtils.decrypt.
        contentValues.put("mk", CryptoUtils.encrypt(passengerInfo.getPassword()));
        contentValues.put("userId", passengerInfo.getUserId());
        contentValues.put("lastName", passengerInfo.getLastName());
        contentValues.put("firstName", passengerInfo.getFirstName());
        // The current time is appended after "?&amp;", so the stored value changes on every save,
        // e.g. avatar "a.png" becomes "a.png?&amp;123".
        contentValues.put("dataObjEncode", passengerInfo.getAvatar() + "?&amp;" + System.currentTimeMillis());
        contentValues.put("email", passengerInfo.getEmail());
        contentValues.put("deviceToken", passengerInfo.getDeviceToken());
        contentValues.put("unitDistance", passengerInfo.getUnitDistance());
        contentValues.put("currencyISO", passengerInfo.getCurrencyISO());
        contentValues.put("fleetId", passengerInfo.getFleetId());
        // Written unchanged from the dispatcher info; getGoogleKey later passes this value to
        // CryptoUtils.decrypt with a key built from the stored user id.
        contentValues.put("googleKey", passengerInfo.getDispatcherInfo().getGoogleKey());
        contentValues.put("editedProfile", passengerInfo.isEditedProfile() ? 1 : 0);
        contentValues.put("dispatchInfo",
                new Gson().toJson(passengerInfo.getDispatcherInfo(), DispatchInfo.class));
        // Serialized with Gson; getLimitPOBDistance reads it back, while getPassengerInfo does
        // not.
        contentValues.put("limitPOBDistance",
                new Gson().toJson(passengerInfo.getLimitPOBDistance(), LimitDistanceConfig.LimitPobDistance.class));

        // With a null where clause the update touches every row, so as long as rows are added only
        // here the table holds at most one.
        int affectedRows = db.update(TABLE_INFO_NAME, contentValues, null, null);
        if (affectedRows == 0) {
            db.insert(TABLE_INFO_NAME, null, contentValues);
        }
    }

    /**
     * Maps every card field to its column; used both for inserts and by editCreditCard, so an edit
     * overwrites all columns including c_default.
     */
    public final ContentValues toContentValues(final CreditCard creditCard) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("c_cardMask", creditCard.getCardMask());
        contentValues.put("c_cardHolder", creditCard.getCardHolder());
        contentValues.put("c_expireddate", creditCard.getExpiredDate());
        // The security code is never kept at rest; a saved card clears any code stored before.
        contentValues.putNull("c_cvv");
        contentValues.put("c_postalcode", creditCard.getPostalCode());
        contentValues.put("c_qrcodeImageUrl", creditCard.getQrcodeImageUrl());
        contentValues.put("c_braintreeId", creditCard.getId());
        contentValues.put("c_braintreeCrossToken", creditCard.getCrossToken());
        contentValues.put("c_localFleetId", creditCard.getLocalFleetId());
        contentValues.put("c_braintreeLocalToken", creditCard.getLocalToken());
        contentValues.put("c_cardType", creditCard.getCardType());
        contentValues.put("c_privateKeys", creditCard.getPrivateKeys());

        contentValues.put("gateway", creditCard.getGateway());
        contentValues.put("type", creditCard.getType());

        // Stored as 1 or 0, the form that the c_default=1 queries in hasDefaultCard and
        // getCreditCardDefault look for.
        contentValues.put("c_default", creditCard.isDefault() ? 1 : 0);

        return contentValues;
    }

    /**
     * Reads the row the cursor is currently on; the caller positions and closes the cursor, and it
     * must include every card column, since a missing one gives index -1 and getString then
     * throws.
     */
    public final CreditCard cursorToCreditCard(final Cursor cursor) {
        final CreditCard creditCard = new CreditCard();
        creditCard.setCardMask(cursor.getString(cursor.getColumnIndex("c_cardMask")));
        creditCard.setCardHolder(cursor.getString(cursor.getColumnIndex("c_cardHolder")));
        creditCard.setExpiredDate(cursor.getString(cursor.getColumnIndex("c_expireddate")));
        // Rows written through toContentValues hold NULL here, so the cvv comes back null.
        creditCard.setCvv(cursor.getString(cursor.getColumnIndex("c_cvv")));
        creditCard.setPostalCode(cursor.getString(cursor.getColumnIndex("c_postalcode")));
        creditCard.setQrcodeImageUrl(cursor.getString(cursor.getColumnIndex("c_qrcodeImageUrl")));
        creditCard.setId(cursor.getString(cursor.getColumnIndex("c_braintreeId")));
        creditCard.setCrossToken(cursor.getString(cursor.getColumnIndex("c_braintreeCrossToken")));
        creditCard.setLocalFleetId(cursor.getString(cursor.getColumnIndex("c_localFleetId")));
        creditCard.setLocalToken(cursor.getString(cursor.getColumnIndex("c_braintreeLocalToken")));
        creditCard.setCardType(cursor.getString(cursor.getColumnIndex("c_cardType")));
        creditCard.setPrivateKeys(cursor.getString(cursor.getColumnIndex("c_privateKeys")));

        // Any non-zero stored value counts as default.
        creditCard.setDefault(cursor.getInt(cursor.getColumnIndex("c_default")) != 0);

        creditCard.setType(cursor.getInt(cursor.getColumnIndex("type")));
        creditCard.setGateway(cursor.getString(cursor.getColumnIndex("gateway")));

        return creditCard;
    }

    /**
     * Empties both tables but leaves the preferences untouched; getSavedToken's user id check
     * keeps an old token from applying to a different user.
     */
    public void clear() {
        final SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_INFO_NAME, "1", null);
        db.delete(TABLE_CREDIT_CARD_NAME, "1", null);
    }

    public final List<String> getMatchingColumns(SQLiteDatabase db, final String tableName, final String columns) {
        final List<String> matchingColumns = new ArrayList<>();
        final Cursor cursor = db.rawQuery("pragma table_info(" + tableName + ");", null);
        while (cursor.moveToNext()) {
            final String columnName = cursor.getString(cursor.getColumnIndex("name"));
            if (columns.contains(columnName)) {
                matchingColumns.add(columnName);
            }
        }
        cursor.close();
        return matchingColumns;
    }

    /**
     * Removes every row with the card's local token; if that card was default, the card with
     * currentBQToken is flagged default and its token saved. A null currentBQToken becomes the
     * text "null" through String.valueOf and matches only a row holding that exact text.
     */
    public void deleteCreditCard(final CreditCard creditCard, final String currentBQToken) {
        final SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_CREDIT_CARD_NAME, "c_braintreeLocalToken=?",
                new String[]{String.valueOf(creditCard.getLocalToken())});
        if (creditCard.isDefault()) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("c_default", 1);
            db.update(TABLE_CREDIT_CARD_NAME, contentValues, "c_braintreeLocalToken=?",
                    new String[]{String.valueOf(currentBQToken)});

            saveToken(currentBQToken);
        }
    }

    /**
     * Returns the stored token only when the user id saved beside it equals the user id now in the
     * info table; otherwise, for example after another user signs in, it returns null.
     */
    public final String getSavedToken() {
        final String savedUserId = preferences.getString("userId", null);
        if (getUserId().equals(savedUserId)) {
            return preferences.getString("token", null);
        } else {
            return null;
        }
    }

    /**
     * Matches rows by local token, so it can neither change a card's token nor reach a card stored
     * without one.
     */
    public void editCreditCard(CreditCard creditCard) {
        final SQLiteDatabase db = getWritableDatabase();
        db.update(TABLE_CREDIT_CARD_NAME, toContentValues(creditCard), "c_braintreeLocalToken=?",
                new String[]{String.valueOf(creditCard.getLocalToken())});
    }

    /**
     * True when at least one row has c_default=1; the cursor is closed before returning.
     */
    public final boolean hasDefaultCard() {
        final SQLiteDatabase db = getReadableDatabase();

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        final Cursor cursor = db.rawQuery("select * from " + TABLE_CREDIT_CARD_NAME +
                " where c_default=1", null);

        boolean success = cursor.moveToFirst();
        cursor.close();
        return success;
    }

    /**
     * Only the first entry of type "cash" decides: [cash inactive, cash active] gives false. Null
     * or empty input gives false.
     */
    public final boolean hasActiveCashPayment(final List<PaymentMethod> paymentMethods) {
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            for (final PaymentMethod paymentMethod : paymentMethods) {
                if ("cash".equals(paymentMethod.getType())) {
                    return paymentMethod.isActive();
                }
            }
        }
        return false;
    }

    /**
     * The value carries the "?&amp;" time suffix added by addPassengerInfo and
     * updatePassengerInfo; null when no profile row exists.
     */
    public synchronized String getAvatar() {
        String result = null;

        final SQLiteDatabase db = getReadableDatabase();

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        final Cursor cursor = db.rawQuery("SELECT dataObjEncode from " + TABLE_INFO_NAME, null);

        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        cursor.close();

        return result;
    }

    /**
     * Returns the first row with c_default=1, or null when none is flagged.
     */
    public CreditCard getCreditCardDefault() {
        final SQLiteDatabase db = getReadableDatabase();
        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        final Cursor cursor = db.rawQuery("select * from " + TABLE_CREDIT_CARD_NAME +
                " where c_default=1", null);
        if (cursor.moveToFirst()) {
            final CreditCard creditCard = cursorToCreditCard(cursor);
            cursor.close();
            return creditCard;
        }
        cursor.close();
        return null;
    }

    /**
     * Returns null, not an empty list, when the table has no rows; callers must check for null.
     */
    public List<CreditCard> getCreditCards() {
        List<CreditCard> result = null;
        final SQLiteDatabase db = getReadableDatabase();

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CREDIT_CARD_NAME, null);

        if (cursor.moveToFirst()) {
            result = new ArrayList<>();

            while (!cursor.isAfterLast()) {
                result.add(cursorToCreditCard(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return result;
    }

    /**
     * Returns an empty string when no profile row exists, but null when the row exists and the
     * column is NULL.
     */
    public String getDeviceToken() {
        String result = "";
        final SQLiteDatabase db = getReadableDatabase();

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        final Cursor cursor = db.rawQuery("SELECT deviceToken FROM " + TABLE_INFO_NAME, null);

        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        cursor.close();

        return result;
    }

    /**
     * Returns null when no profile row exists, and Gson also returns null for a NULL column; the
     * payment-check methods below dereference the result without checking.
     */
    public DispatchInfo getDispatchInfo() {
        DispatchInfo result = null;
        final SQLiteDatabase db = getReadableDatabase();

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        final Cursor cursor = db.rawQuery("SELECT dispatchInfo FROM " + TABLE_INFO_NAME, null);

        if (cursor.moveToFirst()) {
            result = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("dispatchInfo")), DispatchInfo.class);
        }

        cursor.close();

        return result;
    }

    public synchronized String getFleetId() {
        String result = null;

        final SQLiteDatabase db = getReadableDatabase();

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        final Cursor cursor = db.rawQuery("SELECT fleetId from " + TABLE_INFO_NAME, null);

        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        cursor.close();

        return result;
    }

    public String getGoogleKey() {
        String result = null;

        final SQLiteDatabase db = getReadableDatabase();

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        final Cursor cursor = db.rawQuery("SELECT googleKey from " + TABLE_INFO_NAME, null);

        if (cursor.moveToFirst()) {
            String enGoogleKey = cursor.getString(0);
            if (!TextUtils.isEmpty(enGoogleKey)) {
                // Decrypts with a key built from the current user id and a fixed suffix, so the
                // result depends on that id; an empty stored value gives null without decrypting.
                result = CryptoUtils.decrypt(enGoogleKey, getUserId() + "68686868");
            }
        }

        cursor.close();

        return result;
    }

    /**
     * Null when no profile row exists; otherwise Gson rebuilds the object from the stored JSON.
     */
    public LimitDistanceConfig.LimitPobDistance getLimitPOBDistance() {
        LimitDistanceConfig.LimitPobDistance result = null;

        final SQLiteDatabase db = getReadableDatabase();

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        final Cursor cursor = db.rawQuery("SELECT limitPOBDistance FROM " + TABLE_INFO_NAME, null);

        if (cursor.moveToFirst()) {
            result = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("limitPOBDistance")), LimitDistanceConfig.LimitPobDistance.class);
        }

        cursor.close();

        return result;
    }

    /**
     * Rebuilds the profile from the first row; the password is decrypted, while googleKey and
     * limitPOBDistance are not set here and need their own getters. Returns null with no row.
     */
    public PassengerInfo getPassengerInfo() {
        PassengerInfo passengerInfo = null;
        final SQLiteDatabase db = getReadableDatabase();

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_INFO_NAME, null);

        if (cursor.moveToFirst()) {
            passengerInfo = new PassengerInfo();
            passengerInfo.setPhoneFormat(new PhoneFormat(cursor.getString(cursor.getColumnIndex("countryPCode")),
                    cursor.getString(cursor.getColumnIndex("phone")),
                    cursor.getString(cursor.getColumnIndex("fullPhone"))));
            passengerInfo.setPassword(CryptoUtils.decrypt(cursor.getString(cursor.getColumnIndex("mk"))));
            passengerInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            passengerInfo.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
            passengerInfo.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
            passengerInfo.setAvatar(cursor.getString(cursor.getColumnIndex("dataObjEncode")));
            passengerInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            passengerInfo.setUnitDistance(cursor.getString(cursor.getColumnIndex("unitDistance")));
            passengerInfo.setCurrencyISO(cursor.getString(cursor.getColumnIndex("currencyISO")));
            passengerInfo.setDeviceToken(cursor.getString(cursor.getColumnIndex("deviceToken")));
            passengerInfo.setFleetId(cursor.getString(cursor.getColumnIndex("fleetId")));
            passengerInfo.setEditedProfile(cursor.getInt(cursor.getColumnIndex("editedProfile")) != 0);
            passengerInfo.setDispatcherInfo(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("dispatchInfo")), DispatchInfo.class));
        }

        cursor.close();

        return passengerInfo;
    }

    public synchronized String getUnitDistance() {
        String result = null;

        final SQLiteDatabase db = getReadableDatabase();

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        final Cursor cursor = db.rawQuery("SELECT unitDistance from " + TABLE_INFO_NAME, null);

        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        cursor.close();

        return result;
    }

    /**
     * The stored user id, or null with no row; getSavedToken, saveToken and getGoogleKey all
     * depend on it.
     */
    public synchronized String getUserId() {
        String result = null;

        final SQLiteDatabase db = getReadableDatabase();

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        final Cursor cursor = db.rawQuery("SELECT userId from " + TABLE_INFO_NAME, null);

        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        cursor.close();

        return result;
    }

    /**
     * Returns a map with keys "userId" and "fleetId", or null, not an empty map, when there is no
     * profile row.
     */
    public synchronized HashMap<String, String> getUserIdAndFleetId() {
        HashMap<String, String> result = null;

        final SQLiteDatabase db = getReadableDatabase();

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        final Cursor cursor = db.rawQuery("SELECT userId,fleetId from " + TABLE_INFO_NAME, null);

        if (cursor.moveToFirst()) {
            result = new HashMap<>();
            result.put("userId", cursor.getString(cursor.getColumnIndex("userId")));
            result.put("fleetId", cursor.getString(cursor.getColumnIndex("fleetId")));
        }

        cursor.close();

        return result;
    }

    /**
     * Pairs the token with the current user id so getSavedToken can tell whose token it is;
     * apply() writes asynchronously.
     */
    public final void saveToken(String currentBQToken) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", currentBQToken);
        editor.putString("userId", getUserId());
        editor.apply();
    }

    // Recreates the table with the given columns, copying over the data of columns that still exist.
    public final void rebuildTable(SQLiteDatabase db, final String tableName, final String columns) {
        final String matchedColumns = TextUtils.join(", ", getMatchingColumns(db, tableName, columns));
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_backup");
        db.execSQL("CREATE TABLE " + tableName + "(" + columns + ")");
        // Only the matched columns are copied; columns new to the definition start as NULL in
        // every copied row.
        db.execSQL("INSERT INTO " + tableName + "(" + matchedColumns + ") SELECT " + matchedColumns + " FROM " + tableName + "_backup");
        db.execSQL("DROP TABLE " + tableName + "_backup");
    }

    /**
     * The first payment method of type "credit" decides; null or empty lists give false.
     */
    public boolean isBankVerified() {
        final List<PaymentMethod> paymentMethods = getDispatchInfo().getPaymentClearanceHouses();
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            for (PaymentMethod paymentMethod : paymentMethods) {
                if (paymentMethod.getType().equals("credit")) {
                    return paymentMethod.isBankVerification();
                }
            }
        }
        return false;
    }

    // Returns true when at least one card with a local or cross token is stored.
    public boolean hasCard() {
        final SQLiteDatabase db = getWritableDatabase();
        final Cursor cursor1 = db.rawQuery("SELECT count(*) FROM " + TABLE_CREDIT_CARD_NAME + " WHERE c_braintreeLocalToken IS NOT NULL and c_braintreeLocalToken!=''", null);
        boolean status = false;
        if (cursor1.moveToFirst() && cursor1.getInt(0) > 0) {
            status = true;
        }
        cursor1.close();
        final Cursor cursor = db.rawQuery("SELECT count(*) FROM " + TABLE_CREDIT_CARD_NAME + " WHERE c_braintreeCrossToken IS NOT NULL and c_braintreeCrossToken!=''", null);
        // Either count being non-zero is enough; the second query only adds cards found by cross
        // token alone.
        if (cursor.moveToFirst() && (cursor.getInt(0) > 0 || status)) {
            status = true;
        }

        cursor.close();
        return status;
    }

    /**
     * True as soon as a profile row exists, even when its userId is NULL, because only row
     * presence is tested.
     */
    public boolean isHaveUserData() {
        boolean result = true;

        final SQLiteDatabase db = getReadableDatabase();

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        final Cursor cursor = db.rawQuery("SELECT userId FROM " + TABLE_INFO_NAME, null);

        if (cursor.isClosed() || !cursor.moveToFirst()) {
            result = false;
        }

        cursor.close();

        return result;
    }

    /**
     * Reports whether the first "credit" method is active; null or empty lists give false.
     */
    public boolean isRequireCard() {
        final List<PaymentMethod> paymentMethods = getDispatchInfo().getPaymentClearanceHouses();
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            for (PaymentMethod paymentMethod : paymentMethods) {
                if (paymentMethod.getType().equals("credit")) {
                    return paymentMethod.isActive();
                }
            }
        }
        return false;
    }

    /**
     * Requires both the method's email flag and its active state, so an inactive credit method
     * never demands an email.
     */
    public boolean isRequireEmail() {
        final List<PaymentMethod> paymentMethods = getDispatchInfo().getPaymentClearanceHouses();
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            for (PaymentMethod paymentMethod : paymentMethods) {
                if (paymentMethod.getType().equals("credit")) {
                    return paymentMethod.isRequireEmail() && paymentMethod.isActive();
                }
            }
        }
        return false;
    }

    /**
     * Same rule as isRequireEmail, using the name flag instead.
     */
    public boolean isRequireName() {
        final List<PaymentMethod> paymentMethods = getDispatchInfo().getPaymentClearanceHouses();
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            for (PaymentMethod paymentMethod : paymentMethods) {
                if (paymentMethod.getType().equals("credit")) {
                    return paymentMethod.isRequireName() && paymentMethod.isActive();
                }
            }
        }
        return false;
    }

    /**
     * First flags rows with this token, then clears every other row, and saves the token to
     * preferences. Rows whose token is NULL match neither "=?" nor "!=?" in SQL and keep their
     * flag. The ContentValues is reused; the second put replaces the value for c_default.
     */
    public void updateCreditCardDefault(final String localToken) {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("c_default", 1);
        db.update(TABLE_CREDIT_CARD_NAME, contentValues, "c_braintreeLocalToken=?",
                new String[]{String.valueOf(localToken)});
        contentValues.put("c_default", 0);
        db.update(TABLE_CREDIT_CARD_NAME, contentValues, "c_braintreeLocalToken!=?",
                new String[]{String.valueOf(localToken)});
        saveToken(localToken);
    }

    /**
     * Updates the existing row only and never inserts; returns false when no profile row exists
     * yet.
     */
    public boolean updateDispatchInfo(String dispatchInfo) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("dispatchInfo", dispatchInfo);

        int affectedRows = db.update(TABLE_INFO_NAME, cv, null, null);

        return affectedRows != 0;
    }

    /**
     * Changes only the profile fields a user can edit; with no profile row nothing is written.
     */
    public void updatePassengerInfo(PassengerInfo passengerInfo) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("email", passengerInfo.getEmail());
        contentValues.put("firstName", passengerInfo.getFirstName());
        // Adds the same time suffix as addPassengerInfo, so the stored avatar value changes on
        // every save even if the picture did not.
        contentValues.put("dataObjEncode", passengerInfo.getAvatar() + "?&amp;" + System.currentTimeMillis());
        contentValues.put("lastName", passengerInfo.getLastName());
        contentValues.put("editedProfile", (passengerInfo.isEditedProfile() ? 1 : 0));

        db.update(TABLE_INFO_NAME, contentValues, null, null);
    }

    /**
     * Encrypted the same way as in addPassengerInfo so getPassengerInfo can decrypt it.
     */
    public void updatePassword(String password) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("mk", CryptoUtils.encrypt(password));
        getWritableDatabase().update(TABLE_INFO_NAME, contentValues, null, null);
    }

    /**
     * Updates only deviceToken on the existing row; no row is created when the table is empty.
     */
    public void updateToken(String token) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("deviceToken", token);

        db.update(TABLE_INFO_NAME, contentValues, null, null);
    }

    /**
     * A null argument is ignored and leaves the stored JSON as it was; otherwise Gson serializes
     * it and the string overload does the update.
     */
    public void updateDispatchInfo(final DispatchInfo dispatchInfo) {
        if (dispatchInfo != null) {
            updateDispatchInfo(new Gson().toJson(dispatchInfo));
        }
    }
}
