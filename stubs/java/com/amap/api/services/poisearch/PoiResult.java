// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): one page of search hits.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public final class PoiResult {
    private final ArrayList<PoiItem> pois;

    PoiResult(ArrayList<PoiItem> pois) { this.pois = pois; }
    public ArrayList<PoiItem> getPois() { return pois; }
}
