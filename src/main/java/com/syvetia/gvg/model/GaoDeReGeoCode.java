/*
 * Read-only holder of a single formatted_address string.
 */
package com.syvetia.gvg.model;

public class GaoDeReGeoCode {
    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
