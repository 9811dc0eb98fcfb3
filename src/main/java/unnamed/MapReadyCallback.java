package unnamed;

import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mdispatch.client.feature.mybooking.MyBookDetailsActivity;

/** The booking details screen's map listener: the loaded map gets the booking's markers and route. */
public class MapReadyCallback extends QUpMap.MapListener {
    private final MyBookDetailsActivity activity;

    public MapReadyCallback(MyBookDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapLoaded() {
        activity.onMapReady();
    }
}
