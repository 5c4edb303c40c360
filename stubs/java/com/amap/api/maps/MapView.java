// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): the map view, a plain view.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

/**
 * Draws a light background, the polylines and the marker icons. Each touch event goes to the
 * touch listener first. A tap on a marker (on its icon or within 24 px of its point) goes to the
 * marker-click listener, a long press to the map-long-click listener with the point under the
 * finger, and a drag pans the camera (onCameraChange while dragging, onCameraChangeFinish when the
 * finger lifts).
 */
public class MapView extends FrameLayout {
    private static final float TAP_SLOP = 24f;
    private static final float DOT = 16f;
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY());
                return marker != null && map.markerListener != null && map.markerListener.onMarkerClick(marker);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.longClickListener != null) {
                    map.longClickListener.onMapLongClick(map.fromScreen(e.getX(), e.getY()));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                map.target = map.fromScreen(getWidth() / 2f + dx, getHeight() / 2f + dy);
                dragging = true;
                invalidate();
                if (map.cameraListener != null) {
                    map.cameraListener.onCameraChange(map.getCameraPosition());
                }
                return true;
            }
        });
    }

    public AMap getMap() { return map; }

    /** The map lives in memory with the view: nothing to create, resume, pause or save. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.handler.removeCallbacksAndMessages(null);
        map.markers.clear();
        map.polylines.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(event);
        }
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            if (map.cameraListener != null) {
                map.cameraListener.onCameraChangeFinish(map.getCameraPosition());
            }
        }
        return true;
    }

    /** The topmost marker whose icon holds the point or whose position is within TAP_SLOP of it. */
    private Marker markerAt(float x, float y) {
        List<Marker> markers = map.markers;
        for (int i = markers.size() - 1; i >= 0; i--) {
            PointF p = map.toScreen(markers.get(i).getOptions().getPosition());
            if (iconRect(markers.get(i)).contains(x, y) || Math.hypot(x - p.x, y - p.y) <= TAP_SLOP) {
                return markers.get(i);
            }
        }
        return null;
    }

    private RectF iconRect(Marker marker) {
        MarkerOptions o = marker.getOptions();
        Bitmap b = o.getIcon() == null ? null : o.getIcon().getBitmap();
        float w = b == null ? DOT : b.getWidth();
        float h = b == null ? DOT : b.getHeight();
        PointF p = map.toScreen(o.getPosition());
        float left = p.x - o.getAnchorU() * w;
        float top = p.y - o.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            PolylineOptions o = line.getOptions();
            if (!line.isVisible() || o.getPoints().isEmpty()) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < o.getPoints().size(); i++) {
                PointF p = map.toScreen(o.getPoints().get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(o.getColor());
            paint.setStrokeWidth(o.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE04040);
        for (Marker marker : map.markers) {
            RectF r = iconRect(marker);
            MarkerOptions o = marker.getOptions();
            if (o.getIcon() != null && o.getIcon().getBitmap() != null) {
                canvas.drawBitmap(o.getIcon().getBitmap(), r.left, r.top, null);
            } else {
                canvas.drawCircle(r.centerX(), r.centerY(), DOT / 2, paint);
            }
        }
    }
}
