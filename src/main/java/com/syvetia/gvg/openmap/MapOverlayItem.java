/*
 * Marker that carries its MyOverlayItem along with title, description and point, so overlay code
 * can reach the data behind a marker.
 */
package com.syvetia.gvg.openmap;

import com.syvetia.gvg.model.MyOverlayItem;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class MapOverlayItem extends OverlayItem {
	MyOverlayItem item;

	public MapOverlayItem(String aTitle, String aDescription, GeoPoint aGeoPoint,
			MyOverlayItem item) {
		super(aTitle, aDescription, aGeoPoint);
		this.item = item;
	}

	public MyOverlayItem getItem() {
		return item;
	}

	public void setItem(MyOverlayItem item) {
		this.item = item;
	}


	/**
	 * Moves the marker by copying microdegree values into its existing GeoPoint rather than
	 * replacing that object.
	 */
	public void setPoint(IGeoPoint point) {
		GeoPoint mGeoPoint = (GeoPoint) this.mGeoPoint;
		mGeoPoint.setLatitudeE6(point.getLatitudeE6());
		mGeoPoint.setLongitudeE6(point.getLongitudeE6());

	}
}
