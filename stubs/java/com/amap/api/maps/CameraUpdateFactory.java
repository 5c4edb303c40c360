// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): camera changes.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) { return new CameraUpdate(latLng, zoom, 0); }
    public static CameraUpdate zoomIn() { return new CameraUpdate(null, Float.NaN, 1); }
    public static CameraUpdate zoomOut() { return new CameraUpdate(null, Float.NaN, -1); }
    public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(null, zoom, 0); }
}
