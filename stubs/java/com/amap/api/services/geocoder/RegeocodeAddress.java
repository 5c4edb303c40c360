// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): the address found.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) { this.formatAddress = formatAddress; }
    public String getFormatAddress() { return formatAddress; }
}
