/*
 * Draws a text label on a semi-transparent filled background at a geographic point on the map.
 * Position and width are recomputed on every draw from the current projection, so setText and
 * setPoint take effect at the next redraw.
 */
package com.syvetia.gvg.openmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.syvetia.gvg.utils.CommentUtil;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class TextOverlay extends Overlay {
	String text;
	Paint paintText;
	Paint paintBg;
	float fontSize;
	GeoPoint pt;
	public TextOverlay(Context context, String text,GeoPoint pt) {
		super(context);
		this.text = text;
		this.pt=pt;


		// The text size is 14 dp converted to pixels, and it also sets the height of the
		// background box.
		fontSize=CommentUtil.getdip2px(context,14);


		paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setColor(Color.WHITE);
		paintText.setTextSize(fontSize);


		paintBg = new Paint();
		paintBg.setAntiAlias(true);
		paintBg.setColor(0xAA33A200);
	}
	public void setText(String text){
		this.text=text;
	}
	public void setPoint(GeoPoint pt){
		this.pt=pt;
	}
	@Override protected void draw(final Canvas canvas, final MapView mapView,
								final boolean shadow) {

		canvas.save();

		Projection pj = mapView.getProjection();
		Point p=pj.toPixels(pt, null);
		float width=paintText.measureText(text);
		// The box is centred horizontally on the point and shifted down by fixed pixel offsets, so
		// the label sits below the point.
		canvas.drawRect(p.x-width/2, p.y-fontSize/2+16, p.x+width/2, p.y+fontSize/2+26,paintBg);
		canvas.drawText(text, p.x-width/2, p.y+30, paintText);





		canvas.restore();
	}

}
