/*
 * Builds the whole dialog in its constructor: it sets the title, picks the distance unit label,
 * makes a padded vertical container, adds four fare rows and only then calls setContentView. Each
 * amount is formatted by NumberUtils.roundNumber with the currency ISO code, and addRow appends
 * one TextView per row.
 */
package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.feature.trip.NewBookFragment;

/** Shows the fares of a vehicle type in the fleet's currency and distance unit ("mi" or km). */
public class CarPriceDialog extends AppCompatDialog {

    public CarPriceDialog(NewBookFragment fragment, BookingApi.CarPrices prices, String currencyISO,
                          VehicleNear vehicle, String unitDistance) {
        super(fragment.requireContext());
        // Without a vehicle the title falls back to the generic car-prices string.
        setTitle(vehicle == null ? fragment.getString(R.string.car_prices) : vehicle.getDisplayName());
        // Any value other than exactly "mi", including null, gets the km label.
        String unit = fragment.getString("mi".equals(unitDistance) ? R.string.unit_mile : R.string.unit_km);
        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels: on a screen with density 2.0 this gives 32 px on each side,
        // and the cast drops any fraction.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        rows.setPadding(padding, padding, padding, padding);
        addRow(rows, fragment.getString(R.string.price_start, NumberUtils.roundNumber(currencyISO, prices.getStartFee())));
        addRow(rows, fragment.getString(R.string.price_per_distance, NumberUtils.roundNumber(currencyISO, prices.getPerDistance()), unit));
        addRow(rows, fragment.getString(R.string.price_per_minute, NumberUtils.roundNumber(currencyISO, prices.getPerMinute())));
        addRow(rows, fragment.getString(R.string.price_minimum, NumberUtils.roundNumber(currencyISO, prices.getMinimum())));
        setContentView(rows);
    }

    private void addRow(LinearLayout rows, String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        // These 8 px are raw pixels and are not scaled by density, unlike the container padding.
        row.setPadding(0, 8, 0, 8);
        rows.addView(row);
    }
}
