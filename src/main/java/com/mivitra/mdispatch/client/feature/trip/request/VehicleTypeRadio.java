package com.mivitra.mdispatch.client.feature.trip.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * One vehicle type in a VehicleHorizontalScrollView: its name under its image. It has no fixed id,
 * so its RadioGroup gives each one its own. A tap tells the listener the vehicle type.
 */
public class VehicleTypeRadio extends AppCompatRadioButton {

    public interface OnVehicleClickListener {
        void onVehicleClick(String vehicleType);
    }

    private String vehicleId;
    private OnVehicleClickListener listener;
    private String url;

    public VehicleTypeRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setListener(OnVehicleClickListener listener) {
        this.listener = listener;
    }

    /** The listener hears of the tap before the check moves, so it can tell a second tap on the selected type. */
    @Override
    public boolean performClick() {
        if (listener != null) {
            listener.onVehicleClick(vehicleId);
        }
        return super.performClick();
    }

    /** Loads the vehicle's image above its name, half the item's width wide. */
    public void setUrl(RequestManager glide, String url, int itemWidth) {
        if (url == null || url.equals(this.url)) {
            return;
        }
        this.url = url;
        int size = Math.max(1, itemWidth / 2);
        glide.load(url).asBitmap().into(new SimpleTarget<Bitmap>(size, size) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), bitmap), null, null);
            }
        });
    }
}
