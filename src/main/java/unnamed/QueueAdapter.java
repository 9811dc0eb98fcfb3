package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The queue's drivers, one row each with the driver's name; its filter keeps the drivers whose
 * name has a word starting with the searched text. The rows follow every change to the drivers
 * (clear, addAll, remove), filtered by the text searched last.
 */
public class QueueAdapter extends ArrayAdapter<DriverSearchResult> {

    private final List<DriverSearchResult> drivers = new ArrayList<>();
    private String searched = "";

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence text) {
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence text, FilterResults results) {
            searched = text == null ? "" : text.toString().toLowerCase(Locale.ROOT);
            QueueAdapter.super.clear();
            addMatching(drivers);
        }
    };

    public QueueAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_activated_1);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public void clear() {
        drivers.clear();
        super.clear();
    }

    @Override
    public void addAll(Collection<? extends DriverSearchResult> collection) {
        drivers.addAll(collection);
        addMatching(collection);
    }

    @Override
    public void remove(DriverSearchResult driver) {
        drivers.remove(driver);
        super.remove(driver);
    }

    private void addMatching(Collection<? extends DriverSearchResult> collection) {
        for (DriverSearchResult driver : collection) {
            String name = String.valueOf(driver).toLowerCase(Locale.ROOT);
            if (name.startsWith(searched) || name.contains(" " + searched)) {
                super.add(driver);
            }
        }
    }
}
