/*
 * Draws map items as icons through the base itemized overlay. When showText is on, it also draws
 * each item's title in a translucent yellow box up and to the right of its point, at a fixed size
 * whatever the canvas zoom. Every item must then be a MapOverlayItem, since the label code casts
 * to it to read the title.
 */
package com.syvetia.gvg.openmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.syvetia.gvg.utils.CommentUtil;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MapItemizedIconOverlay<Item extends OverlayItem> extends
		ItemizedIconOverlay<Item> {

	private final float[] mMatrixValues = new float[9];
	private final Matrix mMatrix = new Matrix();
	private final Rect mRect = new Rect();

	Context ctx;
	/**
	 * Pixel sizes converted from dip once in the constructor, so the label offsets keep the same
	 * physical size on any screen density.
	 */
	private int dip10 = 0, dip5 = 0, dip20 = 0, dip50 = 0, dip15 = 0;

	float fontSize;
	Paint paintBg, paintText;
	Drawable drawable;
	boolean showText;

	public MapItemizedIconOverlay(Context context, List<Item> pList,
			org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener<Item> pOnItemGestureListener) {
		super(context, pList, pOnItemGestureListener);
		ctx = context;
		fontSize = CommentUtil.getdip2px(ctx, 12);

		dip5 = CommentUtil.getdip2px(ctx, 5);
		dip10 = CommentUtil.getdip2px(ctx, 10);
		dip20 = CommentUtil.getdip2px(ctx, 20);
		dip50 = CommentUtil.getdip2px(ctx, 50);
		dip15 = CommentUtil.getdip2px(ctx, 15);

		paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setColor(Color.WHITE);
		paintText.setTextSize(fontSize);
		paintBg = new Paint();
		paintBg.setAntiAlias(true);
		// ARGB 0x33FFFF00 is yellow at about 20% opacity; the ColorDrawable below reuses it as the
		// label background.
		paintBg.setColor(0x33FFFF00);
		drawable = new ColorDrawable(paintBg.getColor());
	}

	public boolean isShowText() {
		return showText;
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		if (showText) {
			final Projection pj = mapView.getProjection();
			// Walks from the last item to the first, so where labels overlap those of earlier
			// items are drawn last and end up on top.
			for (int i = size() - 1; i >= 0; i--) {
				final Item item = getItem(i);
				if (item != null) {
					Point curScreenCoords = new Point();
					pj.toPixels(item.getPoint(), curScreenCoords);
					onDrawItemLabel(canvas, item, curScreenCoords, 0);
				}

			}
		}
	}

	protected void onDrawItemLabel(Canvas canvas, Item item, Point curScreenCoords, float aMapOrientation) {

		MapOverlayItem mapitem = (MapOverlayItem) item;
		canvas.getMatrix(mMatrix);
		mMatrix.getValues(mMatrixValues);
		// Undo the canvas scale so the label keeps its size.
		final float scaleX = (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X]
				* mMatrixValues[Matrix.MSCALE_X] + mMatrixValues[Matrix.MSKEW_Y]
				* mMatrixValues[Matrix.MSKEW_Y]);
		final float scaleY = (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_Y]
				* mMatrixValues[Matrix.MSCALE_Y] + mMatrixValues[Matrix.MSKEW_X]
				* mMatrixValues[Matrix.MSKEW_X]);

		final int x = curScreenCoords.x;
		final int y = curScreenCoords.y;

		canvas.save();
		canvas.scale(1 / scaleX, 1 / scaleY, x, y);

		// here is the text
		String title = mapitem.getTitle();
		final float half_width = paintText.measureText(title) / 2;
		int half_w = (int) half_width;
		int half_fontSize = (int) fontSize / 2;
		// The box spans the text plus 10 dip on the left and 5 dip on the right, and half the font
		// size plus 5 dip above and below; with dip equal to pixels, font 12 and a 60 px title,
		// the rect is (-40, -11, 35, 11).
		mRect.set(-half_w - dip10, -half_fontSize - dip5, half_w + dip5,
				half_fontSize + dip5);

		// Shifts box and text 50 dip right and the box 20 dip up; for an item at (100, 200) the
		// box becomes (110, 169) to (185, 191), and the text starts at x 120 with its baseline at
		// y 185.
		drawable.setBounds(mRect.left + x + dip50, mRect.top + y - dip20, mRect.right + x
				+ dip50, mRect.bottom + y - dip20);
		drawable.draw(canvas);
		canvas.drawText(title, x - half_width + dip50, y - dip15,
				paintText);
		canvas.restore();

	}
}
