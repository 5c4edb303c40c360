package com.syvetia.gvg.openmap;

/**
 * Interface to store all constants all classes share.
 *
 */
public interface OpenStreetMapConstants {

	/**
	 * Keys into stored preferences. Renaming them orphans previously saved values.
	 */
	final static String PREFS_NAME = "org.andnav.osm.prefs";
	final static String PREFS_TILE_SOURCE = "tilesource";
	final static String PREFS_SCROLL_X = "scrollX";
	final static String PREFS_SCROLL_Y = "scrollY";
	final static String PREFS_ZOOM_LEVEL = "zoomLevel";
	
	final static String PREFS_SHOW_COMPASS = "showCompass";
	final static String PREFS_SHOW_LOCATION = "showLocation";

	/**
	 * DEBUGMODE is a compile-time false constant.
	 */
	final static String DEBUGTAG = "OPENSTREETMAP";
	final static boolean DEBUGMODE = false;

	/** Value if value is not set yet. */
	public static final int NOT_SET = Integer.MIN_VALUE;
}
