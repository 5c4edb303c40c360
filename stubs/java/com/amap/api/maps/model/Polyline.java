// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): a line on the map.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

/** Keeps its own copy of the points it was added with, so the caller may go on adding to theirs. */
public final class Polyline {
    private final PolylineOptions options = new PolylineOptions();
    private final List<Polyline> owner;
    private final View view;
    private boolean visible = true;

    public Polyline(PolylineOptions from, List<Polyline> owner, View view) {
        options.color(from.color).width(from.width).setPoints(from.points);
        this.owner = owner;
        this.view = view;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        view.postInvalidate();
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }
}
