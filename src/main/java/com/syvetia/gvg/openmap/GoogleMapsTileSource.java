/*
 * Defines an osmdroid online tile source whose tile address is a base URL with x, y and zoom query
 * parameters appended.
 */
package com.syvetia.gvg.openmap;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

/**
 * 谷歌瓦片源：基础地址（以 scale=… 结尾）后接 &x=&y=&z=
 */
public class GoogleMapsTileSource extends OnlineTileSourceBase {

    public GoogleMapsTileSource(String aName, ResourceProxy.string aResourceId, int aZoomMinLevel, int aZoomMaxLevel,
                                int aTileSizePixels, String aImageFilenameEnding, String[] aBaseUrl) {
        super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
    }

    @Override
    public String getTileURLString(MapTile aTile) {
        // For a tile at x=3, y=5, zoom 4 this returns the base URL from OnlineTileSourceBase
        // followed by "&x=3&y=5&z=4", so the base URL must already carry the other query
        // parameters.
        return getBaseUrl() + "&x=" + aTile.getX() + "&y=" + aTile.getY() + "&z=" + aTile.getZoomLevel();
    }
}
