// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): SDK-wide settings.
package com.amap.api.maps;

public final class MapsInitializer {
    /** Folder of the offline map data (the app sets it, with a trailing slash). */
    public static String sdcardDir = "";

    private MapsInitializer() {
    }
}
