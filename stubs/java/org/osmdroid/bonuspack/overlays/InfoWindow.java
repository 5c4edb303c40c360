// Stand-in for osmbonuspack's InfoWindow (not served here): a view shown on the map at a point.
package org.osmdroid.bonuspack.overlays;

import android.view.View;
import android.view.ViewGroup;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public abstract class InfoWindow {
    protected final View mView;
    protected final MapView mMapView;

    public InfoWindow(View view, MapView mapView) {
        mView = view;
        mMapView = mapView;
    }

    /** Fills the view for object, then shows it above position. */
    public void open(Object object, GeoPoint position, int offsetX, int offsetY) {
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        onOpen(object);
        mMapView.addView(mView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, position, MapView.LayoutParams.BOTTOM_CENTER, offsetX, offsetY));
    }

    public abstract void onOpen(Object item);
}
