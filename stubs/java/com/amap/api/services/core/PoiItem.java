// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): one search hit.
package com.amap.api.services.core;

public class PoiItem {
    private final String id, title, snippet;
    private final LatLonPoint point;
    private int distance = -1;

    public PoiItem(String id, LatLonPoint point, String title, String snippet) {
        this.id = id;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLonPoint getLatLonPoint() { return point; }
    public String getTitle() { return title; }
    /** The street address. */
    public String getSnippet() { return snippet; }
    /** Metres from the centre of a bounded search; -1 after a search without bound. */
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
}
