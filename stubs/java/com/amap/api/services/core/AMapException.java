// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): search result codes.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
