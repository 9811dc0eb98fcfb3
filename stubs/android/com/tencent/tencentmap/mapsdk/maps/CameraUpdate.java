// Stand-in for the Tencent map SDK, whose native map engine cannot load here: plain state and the
// callbacks the real one makes, only the members the app calls.
package com.tencent.tencentmap.mapsdk.maps;

import mapstandin.MapCamera;

public final class CameraUpdate {
    interface Move {
        void apply(MapCamera camera);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
