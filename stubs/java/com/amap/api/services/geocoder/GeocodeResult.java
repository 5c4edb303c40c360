// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): a geocoding result.
package com.amap.api.services.geocoder;

/** The app only listens for it: nothing here geocodes a name, so none is ever made. */
public class GeocodeResult {
    private final GeocodeQuery query;

    GeocodeResult(GeocodeQuery query) { this.query = query; }
    public GeocodeQuery getGeocodeQuery() { return query; }
}
