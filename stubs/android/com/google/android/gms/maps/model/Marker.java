// Stand-in for Google Maps (play-services-maps), which needs Google Play services and cannot run
// here: plain state and the callbacks the real one makes, only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final Consumer<Object> remover;
    private LatLng position;
    private String title;

    public Marker(MarkerOptions options, Consumer<Object> remover) {
        this.remover = remover;
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Markers are drawn as plain shapes here, whatever their icon. */
    public void setIcon(BitmapDescriptor icon) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRotation(float rotation) {
    }

    /** No info window is drawn here. */
    public void showInfoWindow() {
    }

    public void remove() {
        remover.accept(this);
    }
}
