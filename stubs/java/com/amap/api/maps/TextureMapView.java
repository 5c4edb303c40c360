// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): the texture map view.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

/** The same plain view as MapView (no GL surface either way). */
public class TextureMapView extends MapView {
    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
