// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): a reverse-geocoding result.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) { this.address = address; }
    public RegeocodeAddress getRegeocodeAddress() { return address; }
}
