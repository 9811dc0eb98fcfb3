package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The queue's drivers, one row each with the driver's name; its filter keeps the drivers whose
 * name has a word starting with the searched text.
 */
public class QueueAdapter extends ArrayAdapter<DriverSearchResult> {

    public QueueAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_activated_1);
    }
}
