// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): a marker icon.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) { this.bitmap = bitmap; }
    /** May be null (a drawable that decodes to no bitmap); the map then draws a dot. */
    public Bitmap getBitmap() { return bitmap; }
}
