/*
 * Shows the user's position on an osmdroid map: each incoming fix is converted with
 * GPSUtil.getLocalLatLng before the base my-location overlay handles it. A compass provider,
 * started in the constructor, feeds headings back into this object. onLocationChanged stores the
 * fix's projected pixel position, and drawCompass turns it into screen pixels to draw a rose of
 * constant size, turned by the bearing. Touches are left to other overlays.
 */
package com.syvetia.gvg.openmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.LatLng;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.base.BaseMapFragment;
import com.syvetia.gvg.utils.GPSUtil;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.compass.IOrientationConsumer;
import org.osmdroid.views.overlay.compass.IOrientationProvider;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class LocationOverlay extends MyLocationNewOverlay implements
		IOrientationConsumer {
	private static final String TAG = "LocationOverlay";

	private static final Paint sSmoothPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * The center of the compass rose bitmap in pixels.
	 */
	protected final float mCompassRoseCenterX;
	protected final float mCompassRoseCenterY;

	private final float[] mMatrixValues = new float[9];
	private final Matrix mMatrix = new Matrix();
	private Bitmap mCompassRoseBitmap;

	/**
	 * Latest heading from the compass provider; NaN until the first reading arrives through
	 * onOrientationChanged.
	 */
	private float mAzimuth = Float.NaN;

	private final Display mDisplay;
	private boolean mIsCompassEnabled = true;
	public IOrientationProvider mOrientationProvider;
	private final Matrix mCompassMatrix = new Matrix();
	/**
	 * Projected pixel position of the last fix, written by onLocationChanged; mMapCoordsTranslated
	 * is scratch space for turning it into screen pixels.
	 */
	private final Point mMapCoordsProjected = new Point();
	private final Point mMapCoordsTranslated = new Point();

	private IMapActivity.MapType mapType;
	private BaseMapFragment fragment = null;
	private Context context;
	private Location mLocation;
	// ===========================================================
	// Constructors
	// ===========================================================

	public LocationOverlay(final IMyLocationProvider myLocationProvider,
			final MapView mapView, final ResourceProxy pResourceProxy, Object act,
			IMapActivity.MapType maptype) {
		super(myLocationProvider, mapView, pResourceProxy);
		// act must be a BaseMapFragment or BaseActivity; for anything else context stays null and
		// the getSystemService call below throws a NullPointerException.
		if (act instanceof BaseMapFragment) {
			fragment = (BaseMapFragment) act;
			context = fragment.getActivity();
		} else if (act instanceof BaseActivity) {
			context = ((BaseActivity) act).mContext;
		}
		mapType = maptype;

		// Centres the hotspot on the person bitmap, so a 40×40 bitmap gets (20, 20) and the icon's
		// middle sits on the fix.
		mPersonHotspot.x = mPersonBitmap.getWidth() / 2.0f;
		mPersonHotspot.y = mPersonBitmap.getHeight() / 2.0f;
		mCompassRoseCenterX=0;
		mCompassRoseCenterY=0;
		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = wm.getDefaultDisplay();

		mOrientationProvider = new InternalCompassOrientationProvider(context);
		// Registers this overlay as the consumer; the returned flag records whether the provider
		// actually started.
		mIsCompassEnabled = mOrientationProvider.startOrientationProvider(this);
	}

	@Override
	public void onLocationChanged(Location location,
			IMyLocationProvider source) {
		LatLng gcPoint = GPSUtil.getLocalLatLng(new LatLng(
				location.getLatitude(), location.getLongitude()));

		// Overwrites the caller's Location object with the converted coordinates, so the base
		// overlay and any other holder of it see only converted values.
		location.setLatitude(gcPoint.latitude);
		location.setLongitude(gcPoint.longitude);
		mLocation = location;
		// Coordinates go in as microdegrees truncated to int, e.g. latitude 31.5 becomes 31500000,
		// so precision below 1e-6 degree is lost.
		mMapView
				.getProjection()
				.toProjectedPixels(
						(int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6),
						mMapCoordsProjected);

		super.onLocationChanged(location, source);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView view) {
		// Never consumes a touch, so events pass on to the other overlays and the map.
		return false;
	}

	/**
	 * Whether the compass orientation provider was started.
	 * 
	 * @return true if the compass is enabled.
	 */
	public boolean isCompassEnabled() {
		return mIsCompassEnabled;
	}

	/**
	 * Return the current display rotation in degrees.
	 * 
	 * @return the display rotation.
	 */
	private int getDisplayOrientation() {
		final int rotation = mDisplay.getOrientation();
		switch (rotation) {
		case Surface.ROTATION_90:
			return (90);
		case Surface.ROTATION_180:
			return (180);
		case Surface.ROTATION_270:
			return (270);
		default:
			return (0);
		}
	}

	private void invalidateCompass() {
		final MapView mapView = mMapView;
		final Point coords = mMapCoordsProjected;
		mapView.getProjection().toPixelsFromProjected(coords, mMapCoordsTranslated);
		final float x = mMapCoordsTranslated.x;
		final float y = mMapCoordsTranslated.y;
		mapView.postInvalidateMapCoordinates((int) (x - mCompassRoseCenterX) - 5,
				(int) (y - mCompassRoseCenterY) - 5,
				(int) (x + mCompassRoseCenterX) + 5,
				(int) (y + mCompassRoseCenterY) + 5);
	}

	@Override
	public void onOrientationChanged(float orientationToMagneticNorth,
			IOrientationProvider source) {
		mAzimuth = orientationToMagneticNorth;
	}

	@Override
	protected void draw(final Canvas canvas, final MapView mapView,
			final boolean shadow) {

		super.draw(canvas, mapView, shadow);
	}

	protected void drawCompass(final Canvas canvas, final float bearing,
			final Rect viewBounds) {
		final Point reusable = mMapCoordsTranslated;
		// Converts the stored projected position to screen pixels on each draw, since the screen
		// position depends on the map's current scroll and zoom.
		mMapView.getProjection()
				.toPixelsFromProjected(mMapCoordsProjected, reusable);
		final float x = reusable.x;
		final float y = reusable.y;

		// Each scale factor below is the length of a matrix column, so it stays correct when the
		// canvas is also rotated; a pure 2× zoom gives 2, and the rose is then shrunk by half
		// about (x, y).
		canvas.getMatrix(mMatrix);
		mMatrix.getValues(mMatrixValues);
		// Undo the canvas scale so the rose keeps its size.
		final float scaleX = (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X]
				* mMatrixValues[Matrix.MSCALE_X] + mMatrixValues[Matrix.MSKEW_Y]
				* mMatrixValues[Matrix.MSKEW_Y]);
		final float scaleY = (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_Y]
				* mMatrixValues[Matrix.MSCALE_Y] + mMatrixValues[Matrix.MSKEW_X]
				* mMatrixValues[Matrix.MSKEW_X]);
		// save and restore confine the scale and rotation to the rose so later drawing on this
		// canvas is unaffected; the rotation by -bearing pivots on the fix point.
		canvas.save();
		canvas.scale(1 / scaleX, 1 / scaleY, x, y);
		canvas.rotate(-bearing, x, y);
		canvas.drawBitmap(mCompassRoseBitmap, x
				- mCompassRoseCenterX, y
				- mCompassRoseCenterY, mPaint);
		canvas.restore();
	}
}
