/*
 * Declares only the MapType enum naming the selectable map sources.
 */
package com.syvetia.gvg.openmap;

public interface IMapActivity {
    public enum MapType {
        GoogleSatelliteMap,
        OpenStreetMap,
        GaodeMap,
        TianMap,
        LandCoverMap,
        IntentionMap
    }
}
