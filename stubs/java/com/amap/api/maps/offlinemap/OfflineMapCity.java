// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): one city's offline data.
package com.amap.api.maps.offlinemap;

/** Name, code and data size come from the manager; state and percentage follow its downloads. */
public class OfflineMapCity {
    String city;
    String code;
    long size;
    int state = OfflineMapStatus.CHECKUPDATES;
    int completeCode;

    public String getCity() { return city; }
    public String getCode() { return code; }
    public long getSize() { return size; }
    public int getState() { return state; }
    public int getcompleteCode() { return completeCode; }
}
