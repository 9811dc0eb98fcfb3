// Stand-in for Google Maps (play-services-maps), which needs Google Play services and cannot run
// here: plain state and the callbacks the real one makes, only the members the app calls.
package com.google.android.gms.maps;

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
