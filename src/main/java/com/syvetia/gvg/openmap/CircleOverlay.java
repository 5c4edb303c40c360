/*
 * An osmdroid overlay that draws each item as a filled circle at its geographic point, using the
 * item's stroke color and width. The item list is its only state: the add and remove methods
 * change it, and the next draw pass reads it.
 */
package com.syvetia.gvg.openmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class CircleOverlay<Item extends CircleOverlayItem> extends Overlay {

    /* 坐标集合 */
    private final List<Item> mItemList;

    /* 当前的点 */
    private final Point mCurScreenCoords = new Point();


    public CircleOverlay(Context ctx) {
        super(ctx);
        mItemList = new ArrayList<Item>();
    }

    /**
     * Keeps a reference to aList rather than a copy, so the caller and this overlay share one list
     * and outside changes show on the map.
     */
    public CircleOverlay(Context ctx, final List<Item> aList) {
        super(ctx);
        mItemList = aList;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean b) {
        final Projection pj = mapView.getProjection();
        for (int i = 0; i < mItemList.size(); i++) {
            final Item item = mItemList.get(i);
            GeoPoint currentPoint = item.getPoint();
            // Converts the geographic point to screen pixels for the current view, writing into
            // the reused Point so no Point is allocated per item.
            pj.toPixels(currentPoint, mCurScreenCoords);
            canvas.save();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(item.getStroke().getColor());
            paint.setStrokeWidth(item.getStroke().getWidth());
            paint.setStyle(Paint.Style.FILL_AND_STROKE);//设置画笔类型
            // The radius is used as given in pixels, so the circle keeps the same screen size at
            // every zoom level.
            canvas.drawCircle(mCurScreenCoords.x, mCurScreenCoords.y, item.getRadius(), paint);
            canvas.restore();
        }

    }



    public boolean addItem(final Item item) {
        return mItemList.add(item);
    }

    public void addItem(final int location, final Item item) {
        mItemList.add(location, item);
    }

    public boolean addItems(final List<Item> items) {
        return mItemList.addAll(items);
    }

    public void removeAllItems() {
        removeAllItems(true);
    }

    public void removeAllItems(boolean doClearBackgrounds) {
        mItemList.clear();
    }

    public boolean removeItem(final Item item) {
        return mItemList.remove(item);
    }

    public Item removeItem(final int position) {
        return mItemList.remove(position);
    }

    /**
     * Returns the live list, so edits made through it change what is drawn.
     */
    public List<Item> getItems() {
        return mItemList;
    }




}
