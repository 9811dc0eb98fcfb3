// Part of the map-renderer stand-ins (Google Maps and Tencent Maps cannot run here): the plain view
// a stand-in map shows. It draws a solid background, the polylines as lines in their colour and the
// markers as solid red dots, and turns touches into the map's gestures:
// a drag scrolls the camera, a tap on a marker clicks it. Its first layout loads the map.
package mapstandin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class MapSurface extends View {

    /** What the stand-in map gives its view. */
    public interface Content {
        MapCamera camera();

        /** Each polyline as {lat0, lng0, lat1, lng1, ...}, and its colour. */
        List<double[]> polylines();

        List<Integer> polylineColors();

        /** Each visible marker as {lat, lng}. */
        List<double[]> markers();

        boolean scrollEnabled();

        /** A tap on marker i of markers(). */
        void onMarkerTap(int index);

        void onCameraMoved();

        void onLoaded();
    }

    private static final int TAP_SLOP = 24;

    private final Content content;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;
    private float lastX;
    private float lastY;
    private boolean dragged;

    public MapSurface(Context context, Content content) {
        super(context);
        this.content = content;
        setBackgroundColor(Color.rgb(0xE8, 0xEA, 0xE0));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        content.camera().width = right - left;
        content.camera().height = bottom - top;
        if (!loaded && right > left) {
            loaded = true;
            post(() -> {
                if (isAttachedToWindow()) {
                    content.onLoaded();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        MapCamera camera = content.camera();
        List<double[]> lines = content.polylines();
        paint.setStrokeWidth(6);
        for (int i = 0; i < lines.size(); i++) {
            paint.setColor(content.polylineColors().get(i));
            double[] line = lines.get(i);
            for (int p = 0; p + 3 < line.length; p += 2) {
                int[] a = camera.toScreen(line[p], line[p + 1]);
                int[] b = camera.toScreen(line[p + 2], line[p + 3]);
                canvas.drawLine(a[0], a[1], b[0], b[1], paint);
            }
        }
        paint.setColor(Color.rgb(0xC6, 0x28, 0x28));
        for (double[] marker : content.markers()) {
            int[] at = camera.toScreen(marker[0], marker[1]);
            canvas.drawCircle(at[0], at[1], 12, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (content.scrollEnabled() && event.getPointerCount() == 1) {
                    content.camera().scrollBy(lastX - event.getX(), lastY - event.getY());
                    dragged = true;
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    content.onCameraMoved();
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        List<double[]> markers = content.markers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            int[] at = content.camera().toScreen(markers.get(i)[0], markers.get(i)[1]);
            if (Math.abs(at[0] - x) <= TAP_SLOP && Math.abs(at[1] - y) <= TAP_SLOP) {
                content.onMarkerTap(i);
                return;
            }
        }
    }
}
