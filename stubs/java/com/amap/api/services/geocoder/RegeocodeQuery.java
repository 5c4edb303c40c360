// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): a reverse-geocoding query.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    /** radius in metres; latLonType GeocodeSearch.AMAP (the stand-in takes the point as given). */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
