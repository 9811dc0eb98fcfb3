/*
 * Feeds Country items to a list or spinner by replacing the text of the base layout's TextView
 * with a label built from getFlag, getName and getCountryCodeStr. getView picks the short or long
 * label from isSpinner. getDropDownView always uses the long label, so an open spinner still lists
 * full names.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Lists countries: flag, name and dialling code. As a spinner the closed view shows only the flag
 * and the code.
 */
public class CountryAdapter extends ArrayAdapter<Country> {
    /**
     * This defaults to false, so closed views show the long label until setIsSpinner(true) is
     * called.
     */
    private boolean isSpinner;

    public CountryAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void setIsSpinner(boolean isSpinner) {
        this.isSpinner = isSpinner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast works because simple_list_item_1 is a single TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        Country country = getItem(position);
        // For "US;1;United States" the spinner shows the flag and " +1", and a list shows the flag
        // and "  United States (+1)".
        view.setText(isSpinner
                ? country.getFlag() + " " + country.getCountryCodeStr()
                : country.getFlag() + "  " + country.getName() + " (" + country.getCountryCodeStr() + ")");
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        Country country = getItem(position);
        view.setText(country.getFlag() + "  " + country.getName() + " (" + country.getCountryCodeStr() + ")");
        return view;
    }
}
