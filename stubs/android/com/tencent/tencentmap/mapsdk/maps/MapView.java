// Stand-in for the Tencent map SDK, whose native map engine cannot load here: plain state and the
// callbacks the real one makes, only the members the app calls.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.widget.FrameLayout;

import mapstandin.MapSurface;

/** Shows the map's plain view. */
public class MapView extends FrameLayout {
    private TencentMap map = new TencentMap();

    public MapView(Context context) {
        super(context);
        map.surface = new MapSurface(context, map);
        addView(map.surface);
    }

    /** Null once destroyed. */
    public TencentMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map = null;
    }
}
