// Part of the map-renderer stand-ins (Google Maps and Tencent Maps cannot run here): the camera of a
// plain map, its Web Mercator projection between latitude/longitude and screen pixels of the map's
// view, and the camera moves the SDKs' CameraUpdates make. Shared by both stand-ins.
package mapstandin;

public final class MapCamera {
    private static final double TILE = 256;

    public double lat;
    public double lng;
    public float zoom = 3;
    public int width;
    public int height;

    private double worldSize() {
        return TILE * Math.pow(2, zoom);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private double longitudeAt(double x) {
        return x / worldSize() * 360 - 180;
    }

    private double latitudeAt(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize()))));
    }

    /** The screen pixel {x, y} of a point. */
    public int[] toScreen(double latitude, double longitude) {
        return new int[]{
                (int) Math.round(worldX(longitude) - worldX(lng) + width / 2.0),
                (int) Math.round(worldY(latitude) - worldY(lat) + height / 2.0)};
    }

    /** The {latitude, longitude} under a screen pixel. */
    public double[] fromScreen(double x, double y) {
        return new double[]{
                latitudeAt(worldY(lat) + y - height / 2.0),
                longitudeAt(worldX(lng) + x - width / 2.0)};
    }

    public void moveTo(double latitude, double longitude) {
        lat = latitude;
        lng = longitude;
    }

    public void scrollBy(float x, float y) {
        double[] centre = fromScreen(width / 2.0 + x, height / 2.0 + y);
        moveTo(centre[0], centre[1]);
    }

    /** Zooms by an amount, keeping the point under focus (null: the centre) where it is. */
    public void zoomBy(float amount, int[] focus) {
        double[] before = focus == null ? null : fromScreen(focus[0], focus[1]);
        zoom = Math.max(2, Math.min(21, zoom + amount));
        if (before != null) {
            int[] after = toScreen(before[0], before[1]);
            scrollBy(after[0] - focus[0], after[1] - focus[1]);
        }
    }

    /** Shows the box south-west to north-east inside the view less the padding (left, top, right, bottom). */
    public void fit(double south, double west, double north, double east, int left, int top, int right, int bottom) {
        int spaceX = Math.max(1, width - left - right);
        int spaceY = Math.max(1, height - top - bottom);
        zoom = 21;
        moveTo((south + north) / 2, (west + east) / 2);
        while (zoom > 2) {
            int[] sw = toScreen(south, west);
            int[] ne = toScreen(north, east);
            if (ne[0] - sw[0] <= spaceX && sw[1] - ne[1] <= spaceY) {
                break;
            }
            zoom--;
        }
        scrollBy((right - left) / 2f, (bottom - top) / 2f);
    }
}
