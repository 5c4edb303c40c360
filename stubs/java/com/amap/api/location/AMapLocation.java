// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): a fix with its address.
package com.amap.api.location;

import android.location.Location;

/** The GPS fix as the provider gave it (WGS84), plus the address fields ("" when unknown). */
public class AMapLocation extends Location {
    String province = "", district = "", cityCode = "", address = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public String getProvince() { return province; }
    public String getDistrict() { return district; }
    public String getCityCode() { return cityCode; }
    /** Province, city, district, street and nearest place, e.g. 湖北省武汉市武昌区八一路299号武汉大学. */
    public String getAddress() { return address; }
    /** Satellites used in the fix (the provider's "satellites" extra), 0 when not given. */
    public int getSatellites() { return getExtras() == null ? 0 : getExtras().getInt("satellites"); }
}
