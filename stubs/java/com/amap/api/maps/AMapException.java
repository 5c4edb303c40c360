// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): map-side errors.
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String errorMessage) {
        super(errorMessage);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
