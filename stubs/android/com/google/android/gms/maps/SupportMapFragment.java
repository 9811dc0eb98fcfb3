// Stand-in for Google Maps (play-services-maps), which needs Google Play services and cannot run
// here: plain state and the callbacks the real one makes, only the members the app calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import mapstandin.MapSurface;

/**
 * Shows the map's plain view; getMapAsync answers on the main thread once the view exists, and not
 * after it is destroyed.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private boolean viewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        map.surface = new MapSurface(inflater.getContext(), map);
        root.addView(map.surface);
        viewCreated = true;
        new Handler(Looper.getMainLooper()).post(this::answer);
        return root;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (viewCreated) {
            new Handler(Looper.getMainLooper()).post(this::answer);
        }
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        pending.clear();
        super.onDestroyView();
    }

    private void answer() {
        if (!viewCreated) {
            return;
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }
}
