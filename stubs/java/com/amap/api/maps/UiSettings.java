// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): map control switches.
package com.amap.api.maps;

/** The stand-in view draws no controls, so the switches change nothing. */
public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }
}
