package unnamed

import android.content.Context
import com.google.android.gms.maps.model.LatLng

/**
 * Whether a point is in mainland China (where the Tencent map serves): inside a coarse outline of
 * its borders, and not in Hong Kong or Macau.
 */
object RegionUtils {

    /** The outline as longitude, latitude pairs. */
    private val OUTLINE = doubleArrayOf(
            73.5, 39.5, 75.0, 37.0, 78.0, 35.5, 79.0, 32.5, 81.0, 30.0, 86.0, 28.0, 89.0, 27.9,
            92.0, 27.8, 97.0, 28.2, 98.5, 24.5, 97.5, 23.8, 99.5, 22.0, 101.5, 21.2, 103.0, 22.5,
            106.5, 22.3, 108.0, 21.5, 108.6, 18.1, 111.0, 18.1, 111.0, 20.2, 113.4, 21.9, 117.0, 23.5,
            119.5, 25.5, 121.9, 29.0, 122.0, 31.0, 121.0, 32.5, 120.0, 34.5, 122.7, 37.4, 121.0, 39.0,
            122.5, 40.5, 124.3, 40.0, 126.0, 41.5, 128.2, 41.4, 129.9, 42.9, 130.6, 42.4, 131.3, 44.8,
            133.1, 45.0, 134.7, 48.3, 132.0, 47.7, 127.5, 49.8, 125.8, 52.9, 121.0, 53.3, 119.9, 50.0,
            116.8, 49.8, 115.5, 47.8, 118.3, 47.7, 119.8, 46.6, 117.0, 46.2, 111.8, 43.7, 111.0, 42.5,
            105.0, 41.6, 100.5, 42.6, 96.4, 42.7, 95.4, 44.3, 90.8, 45.3, 90.4, 47.9, 87.8, 49.1,
            85.7, 47.1, 82.9, 47.2, 82.3, 45.1, 80.3, 45.0, 80.0, 42.0, 76.8, 41.0, 74.3, 40.5)

    /** Hong Kong (in two boxes, below Shenzhen) and Macau as west, south, east, north boxes. */
    private val EXCLUDED = arrayOf(
            doubleArrayOf(113.82, 22.15, 114.45, 22.51),
            doubleArrayOf(114.15, 22.51, 114.45, 22.57),
            doubleArrayOf(113.52, 22.10, 113.61, 22.22))

    @JvmStatic
    fun contains(context: Context, latLng: LatLng): Boolean {
        val x = latLng.longitude
        val y = latLng.latitude
        if (EXCLUDED.any { x >= it[0] && y >= it[1] && x <= it[2] && y <= it[3] }) return false
        var inside = false
        var j = OUTLINE.size - 2
        var i = 0
        while (i < OUTLINE.size) {
            val xi = OUTLINE[i]
            val yi = OUTLINE[i + 1]
            val xj = OUTLINE[j]
            val yj = OUTLINE[j + 1]
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) inside = !inside
            j = i
            i += 2
        }
        return inside
    }
}
