// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): a geocoding query.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    private final String locationName;

    public GeocodeQuery(String locationName, String city) { this.locationName = locationName; }
    public String getLocationName() { return locationName; }
}
