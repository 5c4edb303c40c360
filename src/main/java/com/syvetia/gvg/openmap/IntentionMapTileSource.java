/*
 * Tile source that builds each tile URL as base, zoom, y, x and .png, with the zoom lowered by
 * three, and logs every URL it builds.
 */
package com.syvetia.gvg.openmap;

import android.util.Log;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class IntentionMapTileSource extends OnlineTileSourceBase {
    private static String logTag = "MyXYTileSource";
    public IntentionMapTileSource(String aName,int aZoomMinLevel,int aZoomMaxLevel, int aTileSizePixels,String aImageFileNameEnding,String[] aBaseUrl) {
        super(aName,aZoomMinLevel,aZoomMaxLevel,aTileSizePixels,aImageFileNameEnding,aBaseUrl);
    }


    public String getTileURLString(final MapTile aTile) {
        // No slash is added after getBaseUrl(), so the base must end with one; e.g. tile zoom 10,
        // x 800, y 400 gives base + 7/400/800.png, row before column.
        String url = getBaseUrl() +  (aTile.getZoomLevel()-3) + "/" + aTile.getY() + "/" + aTile.getX() + ".png";
        Log.d(logTag, "url=" + url);
        return url;
    }
}
