// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): the map, kept in memory.
package com.amap.api.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera (target and zoom, within the zoom limits), markers and polylines live here. Camera moves
 * take effect at once; the camera-change listener hears of them from the main looper, as it would
 * after the SDK had drawn the frame. Projection: plain Web Mercator with 256-px tiles, the camera
 * target at the centre of the view.
 */
public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }
    public interface OnMapTouchListener { void onTouch(MotionEvent event); }

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    LatLng target = new LatLng(39.90923, 116.397428);
    float zoom = 10f;
    private float minZoom = 3f, maxZoom = 20f;
    OnCameraChangeListener cameraListener;
    OnMarkerClickListener markerListener;
    OnMapLongClickListener longClickListener;
    OnMapTouchListener touchListener;

    AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerListener = listener; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { longClickListener = listener; }
    public void setOnMapTouchListener(OnMapTouchListener listener) { touchListener = listener; }
    public void setMaxZoomLevel(float level) { maxZoom = level; }
    public void setMinZoomLevel(float level) { minZoom = level; }
    public CameraPosition getCameraPosition() { return new CameraPosition(target, zoom); }
    public void moveCamera(CameraUpdate update) { apply(update); }
    /** No frames in between: the camera jumps to the end of the animation. */
    public void animateCamera(CameraUpdate update) { apply(update); }

    private void apply(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        float z = Float.isNaN(update.zoom) ? zoom + update.delta : update.zoom;
        zoom = Math.max(minZoom, Math.min(maxZoom, z));
        view.invalidate();
        final CameraPosition position = getCameraPosition();
        handler.post(() -> {
            if (cameraListener != null) {
                cameraListener.onCameraChange(position);
                cameraListener.onCameraChangeFinish(position);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, polylines, view);
        polylines.add(line);
        view.invalidate();
        return line;
    }

    private double worldSize() { return 256 * Math.pow(2, zoom); }
    private double worldX(double lon) { return (lon + 180) / 360 * worldSize(); }

    private double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize();
    }

    PointF toScreen(LatLng p) {
        return new PointF((float) (worldX(p.longitude) - worldX(target.longitude) + view.getWidth() / 2.0),
                (float) (worldY(p.latitude) - worldY(target.latitude) + view.getHeight() / 2.0));
    }

    LatLng fromScreen(float x, float y) {
        double wx = worldX(target.longitude) + x - view.getWidth() / 2.0;
        double wy = worldY(target.latitude) + y - view.getHeight() / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
        return new LatLng(lat, wx / worldSize() * 360 - 180);
    }
}
