package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mdispatch.client.feature.trip.NewBookFragment;

/**
 * The booking screen's map listener: the loaded map starts the screen's map work; when the map
 * settles after a drag, the point under the pin becomes the pickup; clicks follow the touches.
 */
public class MapInitCallback extends QUpMap.MapListener {
    private final NewBookFragment fragment;

    public MapInitCallback(NewBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapLoaded() {
        fragment.onMapInitialized();
    }

    @Override
    public void onRequest() {
        LatLng pin = fragment.pinScreenPoint != null
                ? fragment.map.fromScreenLocation(fragment.pinScreenPoint) : fragment.map.target();
        if (pin != null && !fragment.mRequestView.isConfirmationView()) {
            fragment.centerLatLng = pin;
            fragment.onPinLocationChanged(pin);
        }
    }

    @Override
    public void onEnableClick(boolean enableClick) {
        fragment.actionsEnabled = enableClick;
    }
}
