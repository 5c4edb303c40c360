// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): a camera change.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** A new target (null keeps it) and a new zoom (NaN keeps it, plus delta). */
public final class CameraUpdate {
    final LatLng target;
    final float zoom, delta;

    CameraUpdate(LatLng target, float zoom, float delta) {
        this.target = target;
        this.zoom = zoom;
        this.delta = delta;
    }
}
