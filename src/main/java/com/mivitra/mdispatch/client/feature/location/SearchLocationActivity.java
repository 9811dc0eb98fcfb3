/*
 * Shows live place predictions while the user types and returns the details of the tapped one.
 * Each text change calls search, which asks MapProvider for predictions near the last known
 * location and shows them through show. A tap calls pick, which fetches the place's details under
 * a progress dialog, sets the result and finishes. The predictions list and the adapter are filled
 * in the same order, so a list position indexes both. One session token, made with the screen,
 * goes with every call.
 */
package com.mivitra.mdispatch.client.feature.location;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.AppSettings;
import unnamed.AutocompleteResponse;
import unnamed.DialogUtils;
import unnamed.DirectionsCallback;
import unnamed.DirectionsResponse;
import unnamed.LocationHelper;
import unnamed.MapProvider;
import unnamed.PlaceResponse;
import unnamed.SearchResult;

/**
 * Searches a place for a booking's pick-up ("from") or destination ("to"): the typed text runs
 * autocomplete around the current location; a picked prediction's details are returned with
 * RESULT_OK as "searchResult", with the same "searchType".
 */
public class SearchLocationActivity extends DispatchActivity {

    public enum SearchType {
        from,
        to
    }

    public EditText edtSearch;
    public ListView lvResults;
    public final List<AutocompleteResponse.Prediction> predictions = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private MapProvider mapProvider;
    /**
     * Random for each screen instance, so a new search screen starts a new session while all its
     * autocomplete calls and the detail call share one token.
     */
    private final String sessionToken = UUID.randomUUID().toString();

    @Override
    public int getLayoutId() {
        return R.layout.search_location_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SearchType type = (SearchType) getIntent().getSerializableExtra("searchType");
        // Only SearchType.to gives the destination title; from, or a missing extra, gets the
        // pick-up title.
        setTitle(type == SearchType.to ? R.string.input_destination_location : R.string.input_pickup_location);
        AppSettings settings = AppSettings.getInstance(this);
        // Built once from the stored settings and the fleet's map key (getMapClientInfo).
        mapProvider = new MapProvider(LocationHelper.getInstance(this).isInChina(), settings.getServerLocation(),
                settings.getFleetId(), settings.getTokenMap(), "android_v3_examplemdispatcher", getMapClientInfo());
        edtSearch = findViewById(R.id.edtSearch);
        lvResults = findViewById(R.id.lvResults);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lvResults.setAdapter(adapter);
        lvResults.setOnItemClickListener((parent, view, position, id) -> pick(predictions.get(position)));
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so whitespace-only text counts as empty and clears the
                // list.
                search(s.toString().trim());
            }
        });
    }

    public final void search(String input) {
        // Empty input clears the shown predictions without a request.
        if (input.isEmpty()) {
            show(new ArrayList<>());
            return;
        }
        Location here = LocationHelper.getInstance(this).getLastKnowLocation();
        // Sent as "latitude,longitude", e.g. 10.5 and 106.7 give "10.5,106.7"; with no known
        // location an empty string goes instead.
        String location = here == null ? "" : here.getLatitude() + "," + here.getLongitude();
        mapProvider.autocomplete(input, sessionToken, location, new Callback() {
            @Override
            public void onResponse(DirectionsResponse response) {
                show(((AutocompleteResponse) response).getPredictions());
            }

            @Override
            public void onFailure(String code) {
                // A failed lookup empties the list rather than keeping predictions for older text.
                show(new ArrayList<>());
            }
        });
    }

    private void show(List<AutocompleteResponse.Prediction> found) {
        // Both lists are replaced together so the click handler's position still matches
        // predictions.
        predictions.clear();
        predictions.addAll(found);
        adapter.clear();
        for (AutocompleteResponse.Prediction prediction : found) {
            adapter.add(prediction.getDescription());
        }
    }

    public final void pick(AutocompleteResponse.Prediction prediction) {
        DialogUtils.showProgress(this);
        mapProvider.detail(prediction.getPlaceId(), sessionToken, new Callback() {
            @Override
            public void onResponse(DirectionsResponse response) {
                DialogUtils.closeMessage();
                Intent result = new Intent()
                        .putExtra("searchType", getIntent().getSerializableExtra("searchType"))
                        .putExtra("searchResult", new SearchResult(((PlaceResponse) response).getSearchDetail()));
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onFailure(String code) {
                DialogUtils.closeMessage();
                // The dialog closes and the screen stays open, so the user can pick another
                // prediction.
                DialogUtils.showMessage(SearchLocationActivity.this, R.string.error_search_place);
            }
        });
    }

    /** Network and token failures get the connection message. */
    private abstract class Callback implements DirectionsCallback {
        @Override
        public void onNetworkError(Throwable error) {
            DialogUtils.closeMessage();
            DialogUtils.showMessage(SearchLocationActivity.this, R.string.error_connection);
        }

        /**
         * An auth failure is treated as a network failure and gets the same message.
         */
        @Override
        public void onAuthError() {
            onNetworkError(null);
        }
    }
}
