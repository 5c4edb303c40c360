// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): receives location fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
