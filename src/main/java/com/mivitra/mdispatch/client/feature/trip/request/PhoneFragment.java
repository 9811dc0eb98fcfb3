/*
 * Lets the user pick a country and type a phone number, then checks the number with libphonenumber
 * and returns it as JSON or as a "+" string. The fragment's view is built in onCreateView, where
 * initViews wires the spinner, adapter, text watcher and IME action; only afterwards does
 * onViewCreated start LoadCountriesTask. That task reads every country off the main thread, groups
 * them by calling code in countriesByCode, and on the main thread fills the adapter and preselects
 * the fleet's country. Selecting a country changes the watcher's code and the input filter, and
 * clears the field when the stored number does not begin with the new code. getPhone and validate
 * both rebuild formattedNumber from the selected country's code string and the typed text.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gojo.dispatcher.R;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mivitra.mdispatch.client.core.app.DispatchFragment;

import java.util.ArrayList;
import java.util.TreeSet;

import unnamed.AppSettings;
import unnamed.Country;
import unnamed.CountryAdapter;
import unnamed.PhoneTextWatcher;

public class PhoneFragment extends DispatchFragment implements AdapterView.OnItemSelectedListener {
    public Spinner               countrySpinner;
    public CountryAdapter        adapter;
    /**
     * Maps a numeric calling code to every country sharing it; LoadCountriesTask fills it on its
     * background thread.
     */
    public SparseArray<ArrayList<Country>> countriesByCode = new SparseArray<>();
    public EditText              phoneEditText;
    public PhoneNumberUtil       phoneUtil;
    public PhoneTextWatcher      watcher;
    /**
     * Selected country's code string followed by the typed text; it is set by getPhone and
     * validate and reset by onItemSelected, which tests its prefix to decide whether to wipe the
     * field.
     */
    public String formattedNumber;

    /**
     * A sorted set of three-digit strings, filled once when the class loads.
     */
    public static final TreeSet<String> areaCodes = new TreeSet<>();

    static {
        areaCodes.add("204");
        areaCodes.add("236");
        areaCodes.add("249");
        areaCodes.add("250");
        areaCodes.add("289");
        areaCodes.add("306");
        areaCodes.add("343");
        areaCodes.add("365");
        areaCodes.add("387");
        areaCodes.add("403");
        areaCodes.add("416");
        areaCodes.add("418");
        areaCodes.add("431");
        areaCodes.add("437");
        areaCodes.add("438");
        areaCodes.add("450");
        areaCodes.add("506");
        areaCodes.add("514");
        areaCodes.add("519");
        areaCodes.add("548");
        areaCodes.add("579");
        areaCodes.add("581");
        areaCodes.add("587");
        areaCodes.add("604");
        areaCodes.add("613");
        areaCodes.add("639");
        areaCodes.add("647");
        areaCodes.add("672");
        areaCodes.add("705");
        areaCodes.add("709");
        areaCodes.add("742");
        areaCodes.add("778");
        areaCodes.add("780");
        areaCodes.add("782");
        areaCodes.add("807");
        areaCodes.add("819");
        areaCodes.add("825");
        areaCodes.add("867");
        areaCodes.add("873");
        areaCodes.add("902");
        areaCodes.add("905");
    }

    public PhoneFragment() {
        phoneUtil = PhoneNumberUtil.getInstance();
    }

    public void clear() {
        phoneEditText.getText().clear();
    }

    /**
     * With a null default region, parse succeeds only when the joined string carries an
     * international prefix; otherwise it throws and null is returned, as it is for a parsable but
     * invalid number or for no selection.
     */
    public JsonObject getPhone() {
        try {
            Country country = (Country) countrySpinner.getSelectedItem();
            formattedNumber = country.getCountryCodeStr() + phoneEditText.getText().toString();
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(formattedNumber, null);
            if (phoneUtil.isValidNumber(phoneNumber)) {
                JsonObject segment = new JsonObject();
                segment.addProperty("country", country.getCountryISO());
                // The JSON holds the country's ISO code and only the typed digits, not the
                // prefixed formattedNumber.
                segment.addProperty("number", phoneEditText.getText().toString());
                return segment;
            } else {
                return null;
            }
        } catch (Exception ignore) {
            return null;
        }
    }

    public String getText() {
        return phoneEditText.getText().toString();
    }

    /**
     * Needs the views from initViews, since the task's onPostExecute writes to the adapter,
     * watcher and spinner.
     */
    public final void loadCountries(Context activity) {
        new LoadCountriesTask(activity).execute();
    }

    public final void initViews(View v) {
        countrySpinner = v.findViewById(R.id.spinner);
        countrySpinner.setOnItemSelectedListener(this);
        watcher = new PhoneTextWatcher();
        adapter = new CountryAdapter(getActivity());
        adapter.setIsSpinner(true);
        countrySpinner.setAdapter(adapter);
        phoneEditText = v.findViewById(R.id.phone);
        phoneEditText.addTextChangedListener(watcher);
        phoneEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public final void applyInputFilter(Country country) {
        // An InputFilter returns "" to reject the proposed change and null to accept it unchanged.
        InputFilter filter = (charSequence, start, end, destination, dstart, dend) -> {
            try {
                if (country.getCountryISO().equalsIgnoreCase("US")) {
                    // A US number holds at most ten digits: a change that would leave more is
                    // refused (a deletion still goes through).
                    String num = (destination.subSequence(0, dstart).toString() + charSequence.subSequence(start, end)
                            + destination.subSequence(dend, destination.length())).replace(" ", "").replace("-", "").trim();
                    if (num.length() > 10) {
                        return "";
                    }
                }
                // Characters inserted at offset 0 pass unchecked; any non-digit inserted later
                // rejects the whole change.
                for (int i = start; i < end; i++) {
                    char c = charSequence.charAt(i);
                    if (dstart > 0) {
                        if (!Character.isDigit(c)) {
                            return "";
                        }
                    }
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        };
        // setFilters replaces the whole array, so the previous country's filter is dropped.
        phoneEditText.setFilters(new InputFilter[] { filter });
    }

    @Override
    public int getLayoutId() {
        return R.layout.phone_fragment;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View phView = super.onCreateView(inflater, container, savedInstanceState);
        initViews(phView);
        return phView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Country country = (Country) countrySpinner.getItemAtPosition(position);
        // A new country whose code string prefixes the stored number keeps the text, watcher and
        // filter; for example two countries sharing code 1 leave a number already built for one of
        // them untouched.
        if (formattedNumber == null || !formattedNumber.startsWith(country.getCountryCodeStr())) {
            phoneEditText.getText().clear();
            phoneEditText.setSelection(phoneEditText.length());
            // Nulling it makes the next country switch clear the field again until getPhone or
            // validate sets it.
            formattedNumber = null;
            watcher.setCountryCode(country.getCountryCodeStr());
            applyInputFilter(country);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so initViews has already created everything the task's result
        // touches.
        loadCountries(getActivity());
    }

    public void setListener(PhoneUpdateListener listener) {
        watcher.setListener(listener);
    }

    /**
     * Returns "+" followed by the calling code and the national number, or null on a parse failure
     * or an invalid number; for code 1 and national number 4165550123 it returns "+14165550123".
     * Because the national number is a long, leading zeros are not written into the result.
     */
    public String validate() {
        Phonenumber.PhoneNumber phoneNumber = null;
        String e164 = null;
        try {
            Country country = (Country) countrySpinner.getSelectedItem();
            formattedNumber = country.getCountryCodeStr() + phoneEditText.getText().toString();
            phoneNumber = phoneUtil.parse(formattedNumber, null);
            e164 = "+" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
        } catch (Exception ignore) {
        }
        if (phoneNumber != null) {
            if (phoneUtil.isValidNumber(phoneNumber)) {
                return e164;
            }
        }
        return null;
    }

    public interface PhoneUpdateListener {
        void updatePhone();
    }

    public class LoadCountriesTask extends AsyncTask<Void, Void, ArrayList<Country>> {
        /**
         * Index of the fleet's country taken from getNum, or -1 when no country matches;
         * onPostExecute uses it as a position in the returned list.
         */
        public int selected = -1;
        public Context context;

        public LoadCountriesTask(Context context) {
            this.context = context;
        }

        @Override
        public ArrayList<Country> doInBackground(Void... params) {
            ArrayList<Country> countries = new ArrayList<>(233);

            String country = AppSettings.getInstance(getActivity()).getCountryFleet();
            // Code 1 is used when no country matches the fleet's ISO code.
            int code = 1; // default country code

            try {
                for (Country country1 : Country.readAll(context.getApplicationContext())) {
                    if (country1.getCountryISO().equalsIgnoreCase(country)) {
                        code = country1.getCountryCode();
                    }
                    countries.add(country1);
                    ArrayList<Country> grouped = countriesByCode.get(country1.getCountryCode());
                    if (grouped == null) {
                        grouped = new ArrayList<Country>();
                        countriesByCode.put(country1.getCountryCode(), grouped);
                    }
                    grouped.add(country1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On a read error no country is returned.
                return countries;
            }
            try {
                // Searches only the countries sharing the fleet's calling code, so a match there
                // is the fleet's country itself.
                ArrayList<Country> countriesSame = countriesByCode.get(code);
                if (countriesSame != null) {
                    for (Country country1 : countriesSame) {
                        if (country1.getCountryISO().equalsIgnoreCase(country)) {
                            selected = country1.getNum();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return countries;
        }

        @Override
        public void onPostExecute(ArrayList<Country> countries) {
            // The fleet's country sets the field's watcher and filter here, on the main thread.
            if (selected >= 0) {
                watcher.setCountryCode(countries.get(selected).getCountryCodeStr());
                applyInputFilter(countries.get(selected));
            }
            adapter.addAll(countries);
            // Position 0 is not set explicitly; only a later position is.
            if (selected > 0) {
                countrySpinner.setSelection(selected);
            }
        }
    }
}
