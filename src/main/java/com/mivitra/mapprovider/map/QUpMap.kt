/*
 * Hosts a map fragment inside this FrameLayout and forwards map operations to the MapController
 * behind it. initialize decides from the starting coordinate whether the point lies in the region
 * RegionUtils checks, and picks one of two fragment implementations. attachMapInterface stores the
 * controller and fragment manager, hands over the listener, and swaps the fragment into this
 * view's own container. While the view is paused the swap is deferred, and onResume retries it.
 * Every forwarding method returns null or does nothing until a controller has been attached, so
 * initialize (or attachMapInterface) must run first.
 */
package com.mivitra.mapprovider.map

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import unnamed.CustomMapFragment
import unnamed.LocationHelper
import unnamed.MapController
import unnamed.MapMarker
import unnamed.R
import unnamed.RegionUtils
import unnamed.TencentMapFragment

class QUpMap (context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * The same object is both the controller and the hosted fragment; attachMapInterface casts it
     * to Fragment.
     */
    private var mapInterface: MapController? = null
    /**
     * Stays null until initialize runs; it is set to false there when no coordinate is given.
     */
    private var inChina: Boolean? = null

    private var fragmentManager: FragmentManager? = null
    /**
     * Starts as RESUMED, so the first attach commits at once unless onPause ran before it.
     */
    private var state = RESUMED
    /**
     * True from the moment a controller is stored until its fragment transaction has been
     * committed.
     */
    private var attachPending = false
    private var listener: MapListener? = null

    init {
        inflateLayout()
    }

    fun initialize(fragmentManager: FragmentManager,
                   preferTencent: Boolean,
                   latlng: LatLng?,
                   listener: MapListener) {
        // This default means a null latlng always selects CustomMapFragment.
        inChina = false
        this.listener = listener
        if (latlng != null) {
            inChina = RegionUtils.contains(context, latlng)
            // Shares the region result with the LocationHelper singleton; the !! cannot fail
            // because inChina was just assigned a non-null value.
            LocationHelper.getInstance(context).inChina = inChina!!
        }

        // Both conditions are needed. For example, preferTencent = true with a point outside the
        // region still gives CustomMapFragment.
        if (preferTencent && inChina == true) {
            attachMapInterface(fragmentManager, TencentMapFragment())
        } else {
            attachMapInterface(fragmentManager, CustomMapFragment())
        }
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.qup_map_view, this)
    }

    fun onPause() {
        state = PAUSED
    }

    fun onResume() {
        state = RESUMED
        // Retries with the manager and controller stored by the earlier, deferred attach.
        if (attachPending) {
            try {
                attachMapInterface(fragmentManager, mapInterface)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    fun attachMapInterface(fragmentManager: FragmentManager?, mapInterface: MapController?) {
        // Throws instead of storing nulls, so a successful call always leaves both fields
        // non-null.
        if (mapInterface == null || fragmentManager == null) {
            throw IllegalArgumentException("Either mapInterface or fragmentManager is null")
        }
        this.mapInterface = mapInterface
        this.fragmentManager = fragmentManager
        // A listener exists only after initialize, so a direct call made before initialize
        // attaches without one.
        listener?.let { mapInterface?.setListener(it) }
        // The flag is set before the commit is tried, so a pause or a failed transaction leaves
        // the attach pending for the next onResume.
        attachPending = true
        // While paused the fragment is attached later from onResume
        if (state != PAUSED) {
            try {
                // replace uses this view's id as the container, so the view needs an id.
                // commitAllowingStateLoss lets the commit go through even after the host's state
                // has been saved.
                fragmentManager.beginTransaction().replace(id, mapInterface as Fragment).commitAllowingStateLoss()
                // The flag is cleared only when the commit returns without throwing.
                attachPending = false
            } catch (ignored: Throwable) {

            }
        }
    }

    fun setOnMarkerClickListener() {
        mapInterface?.setOnMarkerClickListener()
    }

    fun setOnMarkerClick(markerListener: (Any) -> Unit) {
        mapInterface?.setOnMarkerClick(markerListener)
    }

    fun setOnCameraIdleListener(cameraIdleListener: GoogleMap.OnCameraIdleListener) {
        mapInterface?.setOnCameraIdleListener(cameraIdleListener)
    }

    fun setMyLocationEnabled(enable: Boolean) {
        mapInterface?.setMyLocationEnabled(enable)
    }

    fun setGestureEnable(enable: Boolean) {
        mapInterface?.setGestureEnable(enable)
    }

    /**
     * The marker handle's type comes from the controller, so callers get it back as Any?.
     */
    fun addMarker(options: MapMarker<*>): Any? {
        return mapInterface?.addMarker(options)
    }

    fun addPolyline(rectOptions: PolylineOptions): Any? {
        return mapInterface?.addPolyline(rectOptions)
    }

    /**
     * Returns the controller's visible-region object untyped, or null before any controller is
     * attached.
     */
    fun getVisibleRegion(): Any? {
        return mapInterface?.visibleRegion
    }

    fun newLatLngBounds(bounds: LatLngBounds) {
        mapInterface?.newLatLngBounds(bounds)
    }

    fun newLatLngZoom(latLng: LatLng, animate: Boolean) {
        mapInterface?.newLatLngZoom(latLng, animate)
    }

    fun target(): LatLng? {
        return mapInterface?.target()
    }

    fun getZoomLevel(): Float? {
        return mapInterface?.zoomLevel
    }

    fun zoomTo(value: Float) {
        mapInterface?.zoomTo(value)
    }

    fun setFocus(focusPosition: Point) {
        mapInterface?.setFocus(focusPosition)
    }

    fun toScreenLocation(center: LatLng): Point? {
        return mapInterface?.toScreenLocation(center)
    }

    fun fromScreenLocation(center: Point): LatLng? {
        return mapInterface?.fromScreenLocation(center)
    }

    fun scrollBy(scrollX: Float, scrollY: Float) {
        mapInterface?.scrollBy(scrollX, scrollY)
    }

    fun setRotateGesturesEnabled(enable: Boolean) {
        mapInterface?.setRotateGesturesEnabled(enable)
    }

    /**
     * Before initialize has run, the null value reads as false.
     */
    fun isInChina(): Boolean {
        return inChina ?: false
    }


    abstract class MapListenerBase

    /**
     * Every callback has an empty default, so subclasses override only the ones they need.
     */
    open class MapListener: MapListenerBase()
    {
        open fun zoom() {}

        open fun onRequest() {}

        /**
         * Callback when map is loaded
         */
        open fun onMapLoaded() {}

        open fun onEnableClick(enableClick: Boolean) {}
    }

    companion object {
        /**
         * These values are only compared with state for equality.
         */
        const val RESUMED = 2
        const val PAUSED = 1
    }
}
