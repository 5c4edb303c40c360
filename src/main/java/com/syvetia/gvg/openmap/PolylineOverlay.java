package com.syvetia.gvg.openmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.syvetia.gvg.utils.CommentUtil;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.bonuspack.overlays.OverlayWithIW;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.GeometryMath;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

/**
 * Map polyline whose points start as E6 latitude/longitude and are converted in place to projected
 * pixels the first time they are drawn or hit-tested; a copy of each keeps its E6 values.
 */
public class PolylineOverlay extends OverlayWithIW {

    protected Paint mPaint=new Paint();
    protected Paint mPaintArrow=new Paint();
    private final Path mPath = new Path();
    private final Point mTempPoint1 = new Point();
    private final Point mTempPoint2 = new Point();
    /**
     * Each Point holds latitude E6 in x and longitude E6 in y until precomputePoints overwrites
     * that same object with projected pixel coordinates.
     */
    private ArrayList<Point> mPoints;
    /** The points as added, latitude E6 in x and longitude E6 in y, for getPoints. */
    private ArrayList<Point> mOriginalPoints;
    /**
     * Number of leading entries in mPoints already converted to projected pixels; entries at or
     * past this index still hold E6 values.
     */
    private int mPointsPrecomputed;
    protected boolean mGeodesic;
    private MapView mMapView;
    Context ctx;
    /**
     * Constructor
     */
    public PolylineOverlay(ResourceProxy pResourceProxy,Context context) {
        super(pResourceProxy);
        ctx=context;
        mPaint.setColor(Color.BLACK);
        int width= CommentUtil.getdip2px(context,4);
        mPaint.setStrokeWidth(width);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        // Also creates mPoints, which has no field initializer, so it must run before any point is
        // added.
        clearPath();
        mGeodesic = false;


        //箭头
        mPaintArrow.setAntiAlias(true);
        mPaintArrow.setColor(Color.GREEN);
        // Arrow stroke is a quarter of the line width in whole pixels, for example 12 px gives 3
        // px.
        mPaintArrow.setStrokeWidth(width/4);
        mPaintArrow.setStyle(Paint.Style.STROKE);
    }

    public PolylineOverlay(Context context){
        this(new DefaultResourceProxyImpl(context),context);
    }

    public void setMapView(MapView mapView) {
        mMapView = mapView;
    }
    /* ******************************************************************* */

    /**
     * Clear path
     */
    protected void clearPath() {
        if (mPoints!=null)
            mPoints.clear();
        // Resetting the counter together with the list keeps the index of projected entries in
        // step with the new list.
        mPoints = new ArrayList<Point>();
        mOriginalPoints = new ArrayList<Point>();
        mPointsPrecomputed = 0;
        if (mPath != null)
            mPath.reset();
    }

    public void addPoint(GeoPoint p) {
         addPoint(p.getLatitudeE6(), p.getLongitudeE6());
    }

    /**
     * @param latitudeE6 with E6 notation
     * @param longitudeE6 with E6 notation
     */
    protected void addPoint(final int latitudeE6, final int longitudeE6) {
        // x carries latitude and y longitude here, not screen axes.
        mPoints.add(new Point(latitudeE6, longitudeE6));
        mOriginalPoints.add(new Point(latitudeE6, longitudeE6));
    }

    /**
     * @return the points defining the polyline
     */
    public List<GeoPoint> getPoints() {
        List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
        for (Point pt:mOriginalPoints){
            geoPoints.add(new GeoPoint(pt.x, pt.y));
        }
        return geoPoints;
    }

    public int getNumberOfPoints() {
        return mPoints.size();
    }

    /**
     * @return the color of the polyline
     */
    public int getColor(){
        return mPaint.getColor();
    }

    /**
     * @return the width of the polyline
     */
    public float getWidth(){
        return mPaint.getStrokeWidth();
    }

    /**
     * @return the Paint object used to draw this Polyline
     */
    public Paint getPaint(){
        return mPaint;
    }

    /**
     * @return whether this polyline is visible or not
     */
    public boolean isVisible(){
        return isEnabled();
    }

    public boolean isGeodesic(){
        return mGeodesic;
    }

    /**
     * Set the color of the polyline
     * @param color
     */
    public void setColor(int color){
        mPaint.setColor(color);
    }

    /**
     * Set the width of the polyline
     * @param width
     */
    public void setWidth(float width){
        mPaint.setStrokeWidth(width);
    }

    /**
     * Set polyline visibility
     * @param visible
     */
    public void setVisible(boolean visible){
        setEnabled(visible);
    }

    /**
     * Do not call this method if you have multiple points to add, except if "geodesic"
     * mode is off. Prefer "setPoints".
     */
    protected void addGreatCircle(final GeoPoint gp1, final GeoPoint gp2, final int maxPoints) {
        // Adds maxPoints points strictly between gp1 and gp2 on the great circle, leaving out both
        // ends; maxPoints 3 gives fractions 0.25, 0.5 and 0.75.
        final float DEG2RAD = (float) (Math.PI / 180.f);
        final float RAD2DEG = (float) (180.f / Math.PI);
        double lat1 = DEG2RAD * gp1.getLatitude();
        double lon1 = DEG2RAD * gp1.getLongitude();
        double lat2 = DEG2RAD * gp2.getLatitude();
        double lon2 = DEG2RAD * gp2.getLongitude();

        // Central angle in radians between the two points, by the haversine formula.
        double d = 2*Math.asin(Math.sqrt(Math.pow(Math.sin((lat1-lat2)/2),2) +
            Math.cos(lat1)*Math.cos(lat2)*Math.pow(Math.sin((lon1-lon2)/2),2)));
        double bearing = Math.atan2(Math.sin(lon1-lon2)*Math.cos(lat2),
            Math.cos(lat1)*Math.sin(lat2)-Math.sin(lat1)*Math.cos(lat2)*Math.cos(lon1-lon2)) / -(DEG2RAD);
        bearing = bearing < 0 ? 360 + bearing : bearing;

        for (int i=1; i<=maxPoints; i++) {
            double f = 1.d * i / (maxPoints+1);
            double A = Math.sin((1-f)*d)/Math.sin(d);
            double B = Math.sin(f*d)/Math.sin(d);
            double x = A*Math.cos(lat1)*Math.cos(lon1) +  B*Math.cos(lat2)*Math.cos(lon2);
            double y = A*Math.cos(lat1)*Math.sin(lon1) +  B*Math.cos(lat2)*Math.sin(lon2);
            double z = A*Math.sin(lat1)           +  B*Math.sin(lat2);
            double latN = Math.atan2(z, Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)));
            double lonN = Math.atan2(y, x);
            // TODO check bearing usage: this is never used so far
            addPoint(new Double(latN*RAD2DEG*1E6).intValue(), new Double(lonN*RAD2DEG*1E6).intValue());
        }
    }


    /**
     * Set the polyline points.
     * Optimized method, allowing the entire Polyline to be created in one shot.
     * An alternative way is to use multiple {@link #addPoint} calls.
     * @param geoPoints
     */
    public void setPoints(final List<GeoPoint> geoPoints) {
        // mGeodesic is read while the points are rebuilt, so setGeodesic must be called before
        // this to take effect.
        clearPath();
        for (int i=0; i<geoPoints.size(); i++){
            GeoPoint gp = geoPoints.get(i);
            if (!mGeodesic) {
                addPoint(gp);
            } else {
                if (i>0) {
                    GeoPoint gp1 = geoPoints.get(i-1);
                    // Add small points between this point and the previous, for nicer longitude display in the middle.
                    addGreatCircle(gp1, gp, gp1.distanceTo(gp)/100000);
                }
                addPoint(gp);
            }
        }
    }

    /**
     * Set if lines are geodesic or linear. This method shouldn't be called unless really needed. Prefer the property.
     * @param geodesic
     */
    public void setGeodesic(boolean geodesic){
        mGeodesic = geodesic;
    }

    /**
     * Pre-transform the points composing the polyline.
     *@param projection
     */
    protected void precomputePoints(Projection projection) {
        final int size = mPoints.size();
        for (;mPointsPrecomputed<size; mPointsPrecomputed++) {
            Point pt = mPoints.get(mPointsPrecomputed);
            projection.toProjectedPixels(pt.x, pt.y, pt);
        }
    }

    /**
     * @see org.osmdroid.views.overlay.Overlay#draw(android.graphics.Canvas, org.osmdroid.views.MapView, boolean)
     */
    @Override
    protected void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
        // Nothing is drawn in the shadow pass.
        if (shadow)
            return;
        final int size = mPoints.size();
        // A line needs at least two points; the path is still emptied so nothing stale remains.
        if (size<2) {
            mPath.rewind();
            return;
        }
        final Projection pj = mapView.getProjection();

        // precompute new points to the intermediate projection.
        precomputePoints(pj);

        // The visible area is expressed in projected pixels so it can be compared directly with
        // the precomputed points.
        BoundingBoxE6 boundingBox=pj.getBoundingBox();
        Point ptNW=pj.toProjectedPixels(boundingBox.getLatNorthE6(), boundingBox.getLonWestE6(), null);
        Point ptSE=pj.toProjectedPixels(boundingBox.getLatSouthE6(), boundingBox.getLonEastE6(), null);
        final Rect boundingRect = new Rect(ptNW.x, ptNW.y, ptSE.x, ptSE.y);
        // On a rotated map the rectangle is grown to enclose the rotated view, so points in the
        // screen corners are not culled.
        if (mapView.getMapOrientation()!=0)
            GeometryMath.getBoundingBoxForRotatatedRectangle(boundingRect, mapView.getMapOrientation(), boundingRect);
        mPath.rewind();
        Point last = null, current;
        Point tpointto = mPoints.get(size-1);
        List<int[]> linelist=new ArrayList<int[]>();
        // Walks from the last point back to the first, drawing each segment from tpointto to
        // current.
        for (int i = size-2; i>=0; i--) {
            current=mPoints.get(i);
            //optimization:
            //draw only points in the screen
            if ((size>4) && (!boundingRect.contains(current.x, current.y))){
                last=null;
            } else {
                if (last == null) {
                    last = pj.toPixelsFromProjected(tpointto, mTempPoint1);
                    mPath.moveTo(last.x, last.y);
                }
                Point tpointfrom=pj.toPixelsFromProjected(current, mTempPoint2);
                // Points within 1 px (x plus y difference) of the last drawn point are skipped;
                // last is not moved, so small steps add up until one is drawn.
                if (Math.abs(tpointfrom.x - last.x) + Math.abs(tpointfrom.y - last.y) <= 1) {
                    continue;
                }

                mPath.lineTo (tpointfrom.x, tpointfrom.y);

                // Reads the zoom from the view given to setMapView, not from the mapView
                // parameter; setMapView must have been called before drawing.
                int level=mMapView.getZoomLevel();

                // Zoom 15 gives step 30 - 15 = 15, zoom 10 gives 40 - 10 = 30, zoom 5 gives 50 - 5
                // = 45.
                int step=40;
                if(level>13){
                    step=30;
                }else if(level<9){
                    step=50;
                }
                step-=level;

                if (i%step==0&&(size>3)){
                    int[] line=new int[4];
                    line[0]=last.x;
                    line[1]=last.y;
                    line[2]=tpointfrom.x;
                    line[3]=tpointfrom.y;
                    linelist.add(line);
                }
                // Values are copied because tpointfrom is mTempPoint2, which the next iteration
                // overwrites; last stays mTempPoint1.
                last.x = tpointfrom.x;
                last.y = tpointfrom.y;
            }
            // Runs even for culled points, so a later subpath starts from the nearest off-screen
            // point.
            tpointto=current;
        }

        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Assume projected points have been precomputed. Same assumption as "draw".
     */
    public boolean isCloseTo(final GeoPoint gp, final double tolerance, final MapView mapView) {
        Projection pj = mapView.getProjection();
        precomputePoints(pj);
        Point tp = pj.toPixels(gp, null);
        boolean found = false;
        Point current;
        for (int i = 0; i<mPointsPrecomputed-1 && !found; i++) {
            current = mPoints.get(i);
            // Only the first segment projects its start point; later segments reuse the previous
            // end point held in mTempPoint2.
            if (i==0){
                pj.toPixelsFromProjected(current, mTempPoint1);
            } else {
                mTempPoint1.set(mTempPoint2.x, mTempPoint2.y);
            }
            current = mPoints.get(i+1);
            pj.toPixelsFromProjected(current, mTempPoint2);
            double distance = linePointDist(mTempPoint1, mTempPoint2, tp, true);
            found = distance <= tolerance;
        }
        return found;
    }

    /** dot product */
    private double dot(Point A, Point B, Point C){
        double AB[] = new double[2];
        double BC[] = new double[2];
        AB[0] = B.x-A.x;
        AB[1] = B.y-A.y;
        BC[0] = C.x-B.x;
        BC[1] = C.y-B.y;
        double dot = AB[0] * BC[0] + AB[1] * BC[1];
        return dot;
    }
    /** cross product */
    private double cross(Point A, Point B, Point C){
        double AB[] = new double[2];
        double BC[] = new double[2];
        AB[0] = B.x-A.x;
        AB[1] = B.y-A.y;
        BC[0] = C.x-A.x;
        BC[1] = C.y-A.y;
        double cross = AB[0] * BC[1] - AB[1] * BC[0];
        return cross;
    }
    /** distance between A and B */
    private double distance(Point A, Point B) {
        double d1 = A.x - B.x;
        double d2 = A.y - B.y;
        return Math.sqrt(d1*d1+d2*d2);
    }
    /* distance from point C to line A-B. Optionally, if C does not project onto the segment, return the distance to the nearest end point */
    private double linePointDist(Point A, Point B, Point C, boolean isSegment){
        double lengthAB = distance(A,B);
        if (lengthAB == 0) {
            return distance(A,C);
        }
        double dist = cross(A,B,C) / lengthAB;
        if(isSegment){
            double dot1 = dot(A,B,C);
            if(dot1 > 0) {
                return distance(B,C);
            }
            double dot2 = dot(B,A,C);
            if(dot2 > 0) {
                return distance(A,C);
            }
        }
        return Math.abs(dist);
    }

    /**
     * Taps are only handled when an info window is attached; a tap counts within one stroke width,
     * in pixels, of the line.
     */
    @Override public boolean onSingleTapConfirmed(final MotionEvent event, final MapView mapView){
        if (mInfoWindow == null)
            return false;
        final Projection pj = mapView.getProjection();
        final GeoPoint eventPos = (GeoPoint) pj.fromPixels((int)event.getX(), (int)event.getY());
        final boolean touched = isCloseTo(eventPos, mPaint.getStrokeWidth(), mapView);
        if (touched)
            mInfoWindow.open(this, eventPos, 0, 0);
        return touched;
    }

    /**
     * Draws the line (x0,y0)-(x1,y1) with a triangular head at (x1,y1). The head is 8 px high with
     * a 3.5 px half base: half angle atan(3.5/8) ≈ 0.41 rad, side sqrt(76.25) ≈ 8.73 px. The
     * direction is rotated by ± that angle, scaled to the side length and subtracted from the tip
     * to get the two base corners.
     */
    public void drawAL(int x0,int y0, int x1,int y1,Canvas g) {
        double H=8; // 箭头高度
        double L=3.5; // 底边的一半
        int x3, y3, x4, y4;
        double  awrad=Math.atan(L/H); // 箭头角度
        double arraow_len=Math.sqrt(L*L+H*H); // 箭头的长度
        double[] arrXY_1 = rotateVec(x1 - x0, y1 - y0, awrad, true, arraow_len);
        double[] arrXY_2 = rotateVec(x1 - x0, y1 - y0, -awrad, true, arraow_len);
        double x_3 = x1 - arrXY_1[0]; // (x3,y3)是第一端点
        double y_3 = y1 - arrXY_1[1];
        double x_4 = x1 - arrXY_2[0]; // (x4,y4)是第二端点
        double y_4 = y1 - arrXY_2[1];

        Double X3 = new Double(x_3);
        x3 = X3.intValue();
        Double Y3 = new Double(y_3);
        y3 = Y3.intValue();
        Double X4 = new Double(x_4);
        x4 = X4.intValue();
        Double Y4 = new Double(y_4);
        y4 = Y4.intValue();
        // 画线
        g.drawLine(x0, y0, x1, y1, mPaintArrow);
        Path triangle = new Path();
        triangle.moveTo(x1, y1);
        triangle.lineTo(x3, y3);
        triangle.lineTo(x4, y4);
        triangle.close();
        g.drawPath(triangle,mPaintArrow);
    }


    /**
     * Rotates (px,py) by ang radians. The result is filled only when isChLen is true, and is then
     * rescaled to newLen; otherwise both entries stay 0.
     */
    public double[] rotateVec(int px, int py, double ang, boolean isChLen, double newLen) {
        double vec[] = new double[2];
        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            vec[0] = vx;
            vec[1] = vy;
        }

        return vec;
    }

}
