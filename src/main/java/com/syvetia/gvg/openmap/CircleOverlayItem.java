/*
 * Immutable value holder for one circle: a geographic centre, a radius and a Stroke with colour
 * and line width; each field is set once in the constructor and only read back through getters.
 */
package com.syvetia.gvg.openmap;

import org.osmdroid.util.GeoPoint;

/**
 * CircleOverlay 中的一个圆：圆心、半径（像素）与描边
 */
public class CircleOverlayItem {
    private final GeoPoint mPoint;
    /**
     * The radius is stored as given; no range check is made, so zero or negative values pass
     * through unchanged to whatever draws the circle.
     */
    private final float mRadius;
    private final Stroke mStroke;

    public CircleOverlayItem(GeoPoint point, float radius, Stroke stroke) {
        mPoint = point;
        mRadius = radius;
        mStroke = stroke;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public float getRadius() {
        return mRadius;
    }

    public Stroke getStroke() {
        return mStroke;
    }

    /** 颜色与线宽 */
    public static class Stroke {
        private final int mColor;
        /**
         * Width is a float kept exactly as passed in; like the colour, it cannot change after
         * construction.
         */
        private final float mWidth;

        public Stroke(int color, float width) {
            mColor = color;
            mWidth = width;
        }

        public int getColor() {
            return mColor;
        }

        public float getWidth() {
            return mWidth;
        }
    }
}
