// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): a marker on the map.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

/** Keeps its own copy of the options it was added with, so the caller may reuse theirs. */
public final class Marker {
    private final MarkerOptions options = new MarkerOptions();
    private final List<Marker> owner;
    private final View view;
    private String title;

    public Marker(MarkerOptions from, List<Marker> owner, View view) {
        options.icon(from.icon).anchor(from.anchorU, from.anchorV).position(from.position);
        this.owner = owner;
        this.view = view;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }
}
