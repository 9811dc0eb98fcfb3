package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;

/**
 * Moves a map marker (Google or Tencent) smoothly to new positions, turns it to its heading and
 * loads its icon from a URL. userId names the driver it shows, when it shows one.
 */
public class MarkerAnimator {
    public static final long DURATION_MS = 1000;

    private final String userId;
    private final Object marker;
    private ValueAnimator animator;
    private String url;

    public MarkerAnimator(Object marker) {
        this(null, marker);
    }

    public MarkerAnimator(String userId, Object marker) {
        this.userId = userId;
        this.marker = marker;
    }

    public String getUserId() {
        return userId;
    }

    public Object getMarker() {
        return marker;
    }

    public void animate(LatLng to) {
        LatLng from = MapMarker.position(marker);
        if (animator != null) {
            animator.cancel();
        }
        if (from == null) {
            MapMarker.move(marker, to.latitude, to.longitude);
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            MapMarker.move(marker, from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f);
        });
        animator.start();
    }

    /** cur is [lon, lat]. */
    public void animate(JsonArray cur) {
        animate(new LatLng(cur.get(1).getAsDouble(), cur.get(0).getAsDouble()));
    }

    /** Turns the marker to the heading from prev to cur, both [lon, lat]; equal points keep it. */
    public void rotation(JsonArray prev, JsonArray cur) {
        if (prev == null || cur == null || prev.equals(cur)) {
            return;
        }
        double lat1 = Math.toRadians(prev.get(1).getAsDouble());
        double lat2 = Math.toRadians(cur.get(1).getAsDouble());
        double dLon = Math.toRadians(cur.get(0).getAsDouble() - prev.get(0).getAsDouble());
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        float heading = (float) ((bearing + 360) % 360);
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            ((com.google.android.gms.maps.model.Marker) marker).setRotation(heading);
        } else if (marker instanceof com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker).setRotation(heading);
        }
    }

    /** Loads the marker's icon from url, unless it is the one loaded already. */
    public void setUrl(String url, RequestManager glide) {
        if (url == null || url.equals(this.url)) {
            return;
        }
        this.url = url;
        glide.load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                MapMarker.setMarkerIcon(marker, bitmap);
            }
        });
    }
}
