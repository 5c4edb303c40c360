/*
 * Shows a satellite map in an osmdroid MapView and keeps three groups of markers on one shared
 * item overlay: recorded track points (also joined by a polyline), POI search results and sites.
 * initView must run before initData, because initData reads the display metrics and the container
 * layout that initView stores. initData builds the tile provider chain and adds the touch,
 * location, marker and scale-bar overlays. Marker taps, long presses and zoom changes go to the
 * MapControlListener given at creation, and each marker group keeps its own list so it can be
 * cleared without touching the others.
 */
package com.syvetia.gvg.fragment;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.syvetia.gvg.R;
import com.syvetia.gvg.activity.MainActivity;
import com.syvetia.gvg.base.ActivityManager;
import com.syvetia.gvg.base.BaseFragment;
import com.syvetia.gvg.base.BaseMapFragment;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.openmap.GoogleMapsTileSource;
import com.syvetia.gvg.openmap.IMapActivity;
import com.syvetia.gvg.openmap.LocationOverlay;
import com.syvetia.gvg.openmap.MapItemizedIconOverlay;
import com.syvetia.gvg.openmap.MapOverlayItem;
import com.syvetia.gvg.openmap.PolylineOverlay;
import com.syvetia.gvg.openmap.ResourceProxyImpl;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.DialogUtil;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.GPSUtil;
import com.syvetia.gvg.utils.LogUtil;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.ToastUtils;

import ezy.assist.compat.SettingsCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class GoogleMapFragment extends BaseMapFragment {

    private LinearLayout ll_google_map;
    private MapView mMapView = null;
    /**
     * Static, so one tile source is shared by every instance of this fragment and is rebuilt only
     * when the clamped density changes.
     */
    private static OnlineTileSourceBase ms_googleSatellite;
    private IMapController mMapControl;
    private ResourceProxyImpl mResourceProxy;
    private MyLocationNewOverlay mLocationOverlay;
    private MapItemizedIconOverlay<OverlayItem> mItemOverlay;
    private DisplayMetrics dm;
    private ScaleBarOverlay mScaleBarOverlay;

    /**
     * Screen density clamped to at most 1.5 and sent as the scale parameter of the tile URLs; it
     * starts at 1.0 until getTileSource first reads the display metrics.
     */
    private float mDensity = 1.0f;
    private boolean mScaledToDpi = false;
    private float mInitZoom = 0;
    private PolylineOverlay lineOverlay;
    /**
     * Parallel to autoIds: the record marker at index i belongs to the record whose id is
     * autoIds.get(i). Both lists are created together in addMarker.
     */
    private List<MapOverlayItem> recordMarkers;
    private List<Integer> autoIds;
    /**
     * Search result markers in result order, so a marker's index is the position reported to the
     * listener.
     */
    private List<MapOverlayItem> poiMarkers;
    /**
     * Parallel to siteIds in the same way that recordMarkers is parallel to autoIds.
     */
    private List<MapOverlayItem> siteMarkers;
    private List<Integer> siteIds;

    private MapControlListener mapControlListener;
    /**
     * All three groups share mItemOverlay, so a tap is matched against each group's list to learn
     * which kind of marker was hit.
     */
    private ItemizedIconOverlay.OnItemGestureListener<OverlayItem> onMarkerClickListener = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
        @Override
        public boolean onItemSingleTapUp(int index, OverlayItem item) {
            // Record markers are checked first and only while history markers are shown. A match
            // pans to the marker and reports the record id from the parallel list.
            if (ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers && recordMarkers != null) {
                for (int i = 0; i < recordMarkers.size(); i++) {
                    if (item.equals(recordMarkers.get(i)) && mapControlListener != null) {
                        mMapControl.animateTo(item.getPoint());
                        mapControlListener.onMapMarkerClicked(MainActivity.AUTO_MARKER, autoIds.get(i));
                        return true;
                    }
                }
            }
            // Search markers report their list index rather than an id.
            if (poiMarkers != null && ReviewMarkersInMapUtil.getInstance().isShowSearchMarkers) {
                for (int i = 0; i < poiMarkers.size(); i++) {
                    if (item.equals(poiMarkers.get(i)) && mapControlListener != null) {
                        mMapControl.animateTo(item.getPoint());
                        mapControlListener.onMapMarkerClicked(MainActivity.SEARCH_MARKER, i);
                        return true;
                    }
                }
            }
            if (siteMarkers != null) {
                for (int i = 0; i < siteMarkers.size(); i++) {
                    if (item.equals(siteMarkers.get(i)) && mapControlListener != null) {
                        mMapControl.animateTo(item.getPoint());
                        mapControlListener.onMapMarkerClicked(MainActivity.SITE_MARKER, siteIds.get(i));
                        return true;
                    }
                }
            }
            // The tap is consumed even when the item is in no list or no listener is set.
            return true;
        }

        @Override
        public boolean onItemLongPress(int i, OverlayItem item) {
            return false;
        }
    };

    /**
     * Leaves mapControlListener null; every callback below checks for null first.
     */
    public GoogleMapFragment() {
    }

    public GoogleMapFragment(MapControlListener mapControlListener) {
        this.mapControlListener = mapControlListener;
    }

    public static GoogleMapFragment newIntance(MapControlListener mapControlListener) {
        return new GoogleMapFragment(mapControlListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_google;
    }

    @Override
    protected void afterCreate(Bundle saveInstanceState) {
    }

    @Override
    protected void initView(View view) {
        // 当前手机分辩率
        dm = getActivity().getResources().getDisplayMetrics();
        ll_google_map = view.findViewById(R.id.ll_google_map);
    }

    @Override
    public void initData() {
        // The tile provider modules are tried in array order: the filesystem cache, then offline
        // archives from findArchiveFiles, then the network downloader, which writes fetched tiles
        // through tileWriter.
        mapType = IMapActivity.MapType.GoogleSatelliteMap;
        mResourceProxy = new ResourceProxyImpl(getActivity());
        SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(getActivity());
        TileWriter tileWriter = new TileWriter();
        MapTileFilesystemProvider fileSystemProvider = new MapTileFilesystemProvider(simpleReceiver, null);
        MapTileFileArchiveProvider fileArchiveProvider = new MapTileFileArchiveProvider(simpleReceiver, null, findArchiveFiles());
        NetworkAvailabliltyCheck nac = new NetworkAvailabliltyCheck(getActivity());
        MapTileDownloader mapdown = new MapTileDownloader(null, tileWriter, nac);
        MapTileProviderArray tileProviders = new MapTileProviderArray(getTileSource(),
                simpleReceiver, new MapTileModuleProviderBase[] { fileSystemProvider, fileArchiveProvider, mapdown });

        // The MapView is built in code rather than inflated so that it can take this custom
        // provider chain, and it is then added to the layout's container.
        mMapView = new MapView(getActivity(), mResourceProxy, tileProviders);
        mMapControl = mMapView.getController();
        // 支持多点触摸
        mMapView.setMultiTouchControls(true);
        // 缩放级别
        mMapView.setMaxZoomLevel(20);
        mMapView.setMinZoomLevel(1);
        ll_google_map.addView(mMapView);
        // Calls getTileSource a second time. Because mDensity already holds the clamped value, the
        // cached static source from the previous call is reused.
        setMapOption();

        // An invisible overlay used only to intercept gestures on the map.
        mMapView.getOverlayManager().add(new Overlay(getActivity()) {

            @Override
            protected void draw(Canvas canvas, MapView mapView, boolean arg2) {
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
                return super.onSingleTapConfirmed(e, mapView);
            }

            @Override
            public boolean onLongPress(MotionEvent e, final MapView mapView) {
                // Converts the press position from screen pixels to a map coordinate and centers
                // the map on it.
                GeoPoint gp = (GeoPoint) mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
                mMapControl.animateTo(gp);
                // The listener is called 500 ms later, after the pan has had time to run. The
                // point is passed through GPSUtil.getLocalLatLngReverse before it is handed over.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mapControlListener != null)
                            mapControlListener.onMapLongPress(GPSUtil.getLocalLatLngReverse(new LatLng(gp.getLatitude(), gp.getLongitude())));
                    }
                }, 500);
                return super.onLongPress(e, mapView);

            }

            // Pointer position at ACTION_DOWN, kept so ACTION_UP can tell a drag from a tap.
            float sx;
            float sy;
            @Override
            public boolean onTouchEvent(MotionEvent event, MapView mapView) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sx = event.getX();
                    sy = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float endx = Math.abs(event.getX() - sx);
                    float endy = Math.abs(event.getY() - sy);
                    LogUtil.d(BaseFragment.TAG, "setOnMapTouchListener x=" + endx + ", y=" + endy);
                    // A drag counts when the pointer moved more than 50 px on either axis. For
                    // example, a down at (100,100) and an up at (130,170) gives dy = 70, which is
                    // a drag. A drag stops following the user's location, and if the selected
                    // marker is a long-press marker, the new map center is reported as the
                    // long-press point.
                    if (endx > 50 || endy > 50) {
                        if (mLocationOverlay.isFollowLocationEnabled()) {
                            mLocationOverlay.disableFollowLocation();
                        }
                        if (ReviewMarkersInMapUtil.getInstance().clickedMarkerType == MainActivity.LONG_PRESS_MARKER) {
                            if (mapControlListener != null) {
                                mapControlListener.onMapLongPress(GPSUtil.getLocalLatLngReverse(new LatLng(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude())));
                            }
                        }
                    }
                }
                // The zoom is reported on every touch event, not only on pinch gestures.
                if (mapControlListener != null)
                    mapControlListener.zoomChanged(getZoom());
                return super.onTouchEvent(event, mapView);
            }
        });

        // Created after the touch overlay that reads it. This works because a touch can only
        // arrive after initData returns.
        mLocationOverlay = new LocationOverlay(new GpsMyLocationProvider(getActivity()), mMapView,
                new ResourceProxyImpl(getActivity()),this,mapType);
        mLocationOverlay.setPersonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.person));
        mMapView.getOverlays().add(mLocationOverlay);
        // Following starts off; doLocation turns it on and a drag in onTouchEvent turns it off
        // again.
        mLocationOverlay.disableFollowLocation();

        mItemOverlay = new MapItemizedIconOverlay<OverlayItem>(getActivity(), new ArrayList<OverlayItem>(), onMarkerClickListener);
        mMapView.getOverlays().add(mItemOverlay);

        // 设置手机的高
        int offY = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        mScaleBarOverlay = new ScaleBarOverlay(mMapView);
        mScaleBarOverlay.setCentred(true);
        mScaleBarOverlay.setMaxLength(1f);
        // The x offset is xdpi / 2.54 / 2, which is half a centimetre in pixels, plus 6 dp; at 400
        // dpi that is about 79 px plus 6 dp. The y offset is 90 dp above the bottom of the
        // display.
        mScaleBarOverlay.setScaleBarOffset((int) (mScaleBarOverlay.xdpi / 2.54 / 2.0 + CommentUtil.getdip2px(getActivity(), 6)), offY - CommentUtil.getdip2px(getActivity(), 90));
        mMapView.getOverlays().add(mScaleBarOverlay);
    }

    @Override
    public LatLng getMainPoint() {
        return GPSUtil.getMainPoint();
    }

    /**
     * MapView reports an integer zoom level, so the float result never has a fraction.
     */
    public float getZoom() {
        return mMapView.getZoomLevel();
    }

    private void setMapOption() {

        LogUtil.d(TAG, "DisplayMetrics.density=" + dm.density + ",256 * dm.density=" + dm.density * 256 + ", mDensity=" + mDensity);
        // Cached tiles are dropped before the source is set, so that tiles of an older scale or
        // source are not reused.
        mMapView.getTileProvider().clearTileCache();
        LogUtil.d(TAG, "清理tile缓存........");
        mMapView.setTileSource(getTileSource());
        mMapView.setTilesScaledToDpi(mScaledToDpi);
        LogUtil.d(TAG, "setMapOption mMapType=google卫星图" + ", mScaledToDpi=" + mScaledToDpi);

    }

    /**
     * Clamps density for the URL scale parameter. For example, density 3.0 gives a scale of 1.5
     * and a tile size of 256 × 3.0 = 768 px, because the tile size uses the unclamped density. A
     * new source is made only when none exists yet or the clamped value differs from the one used
     * last time.
     */
    private ITileSource getTileSource() {

        float oldDensity = mDensity;
        mDensity = dm.density;
        mScaledToDpi = false;
        if (mDensity > 1.5f) {
            mDensity = 1.5f;
        }

        // Three mirror hosts that differ only in their number are passed together, so the tile
        // source can spread requests over them.
        String url1 = "http://mt1.google.cn/vt/lyrs=y&hl=zh-CN&gl=cn&scale=" + mDensity;
        String url2 = "http://mt2.google.cn/vt/lyrs=y&hl=zh-CN&gl=cn&scale=" + mDensity;
        String url3 = "http://mt3.google.cn/vt/lyrs=y&hl=zh-CN&gl=cn&scale=" + mDensity;

        if (ms_googleSatellite == null || oldDensity != mDensity) {
            ms_googleSatellite = new GoogleMapsTileSource("GoogleSatellite", null, 1, 19, (int) (256 * dm.density), ".png", new String[] { url1, url2, url3 });
        }
        mScaledToDpi = false;

        return ms_googleSatellite;
    }

    /**
     * Any exception from the pan is only logged, so a call before initData has created mMapControl
     * does nothing visible.
     */
    public void setCenter(LatLng p) {
        try {
            mMapControl.animateTo(toGeoPoint(p));
        } catch (Exception e) {
            Log.w(TAG, "setCenter(LatLng p) error.");
        }

    }

    /**
     * Plain field copies with no datum conversion; callers that need one apply GPSUtil first.
     */
    public static GeoPoint toGeoPoint(LatLng latlng) {
        return new GeoPoint(latlng.latitude, latlng.longitude);
    }

    public static LatLng toLatLng(IGeoPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    /**
     * Collects the offline tile archives found directly in the offline directory. Files that
     * ArchiveFileFactory does not recognise (null result) are skipped. The result is an empty
     * array when the directory is missing or empty.
     */
    private IArchiveFile[] findArchiveFiles() {

        final List<IArchiveFile> files = new ArrayList<IArchiveFile>();
        File dir = FileUtils.getOffLineGoogleDir();
        if (dir == null) {
            // With no directory, a one-button dialog explains the storage permission. Its button
            // opens the overlay-permission settings and then exits the app. An empty array is
            // still returned so that initData can finish.
            DialogUtil.showOneBtnDialog(mActivity, getString(R.string.waiting), "请在设置页面打开手机读写权限", false, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SettingsCompat.manageDrawOverlays(mActivity);
                    ActivityManager.getInstance().AppExit(mActivity);
                }
            });
        } else {
            final File[] dirFiles = FileUtils.getOffLineGoogleDir().listFiles();
            if (dirFiles != null) {
                for (final File file : dirFiles) {
                    final IArchiveFile archive = ArchiveFileFactory.getArchiveFile(file);
                    if (archive != null) {
                        files.add(archive);
                    }
                }
            }
        }
        return files.toArray(new IArchiveFile[files.size()]);
    }

    @Override
    public void onResume() {
        super.onResume();
        LatLng p = getMainPoint();
        // Re-centers on the last known main point each time the fragment resumes; with no point
        // yet, the map stays where it is.
        if (p != null) mMapControl.setCenter(toGeoPoint(p));
        // Location updates run only between onResume and onPause.
        mLocationOverlay.enableMyLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLocationOverlay.disableMyLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void doLocation() {
        // Following is enabled even when no fix exists yet, so the map will catch up once a
        // location arrives; until then a toast tells the user that locating is in progress.
        mLocationOverlay.enableFollowLocation();
        LatLng p = getMainPoint();
        if (p != null)
            setCenter(p);
        else
            ToastUtils.show(mActivity, R.string.toast_locationning_tip);
    }

    @Override
    public void mapZoomIn() {
        // Unlike setMapZoom, the zoom buttons report the new level to the listener.
        mMapControl.zoomIn();
        if (mapControlListener != null)
            mapControlListener.zoomChanged(getZoom());
    }

    @Override
    public void mapZoomOut() {
        mMapControl.zoomOut();
        if (mapControlListener != null)
            mapControlListener.zoomChanged(getZoom());

    }

    @Override
    public void setMapZoom(float level) {
        // The fractional part is truncated, so 15.7 becomes 15, and no zoom change is reported.
        mMapControl.setZoom((int) level);

    }

    @Override
    public void searchPoi(List<PoiItem> poiItems) {
        // A null list leaves the current search markers untouched. Any other list replaces them,
        // and an empty list simply clears them.
        if (poiItems != null) {
            if (poiMarkers == null) {
                poiMarkers = new ArrayList<MapOverlayItem>();
            } else {
                for (MapOverlayItem marker : poiMarkers) {
                    mItemOverlay.removeItem(marker);
                }
                poiMarkers.clear();
            }
            for (int i = 0; i < poiItems.size(); i++) {
                PoiItem item = poiItems.get(i);
                // The POI coordinate is passed through getLocalLatLngReverse and then
                // getLocalLatLng before it is placed on the map. The snippet stores it as
                // "lat,lng,0".
                LatLng latlng = GPSUtil.getLocalLatLng(GPSUtil.getLocalLatLngReverse(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude())));
                MapOverlayItem overlayitem = new MapOverlayItem(item.getTitle(), latlng.latitude + "," + latlng.longitude + ",0", toGeoPoint(latlng), null);
                // The icon is looked up by name, poi_marker_1 for the first result and so on, so a
                // drawable must exist for each result position.
                overlayitem.setMarker(getResources().getDrawable(getResources().getIdentifier("poi_marker_" + (i + 1), "drawable", getActivity().getPackageName())));
                mItemOverlay.addItem(overlayitem);
                poiMarkers.add(overlayitem);
            }
        }

    }

    @Override
    public void AddMarkers(List<MyOverlayItem> markerlist) {
        // Incremental: markerlist is taken to start with the records already drawn, so only
        // entries past recordMarkers.size() are added. For example, 5 drawn records and a list of
        // 8 adds indices 5, 6 and 7. A list no longer than the drawn count adds nothing.
        if (markerlist == null || markerlist.size() == 0)
            return;
        int size = 0;
        if (recordMarkers != null && recordMarkers.size() > 0) {
            size = recordMarkers.size();
        }
        if (markerlist.size() <= size)
            return;

        for (int i = size; i < markerlist.size(); i++) {
            addLine(markerlist.get(i));
            addMarker(markerlist.get(i));
        }
        mMapView.postInvalidate();

        // When history is shown, the map pans to the newest record and isPersonMovedMap is set on
        // the base class.
        if (ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers) {
            mMapControl.animateTo(toGeoPoint(markerlist.get(markerlist.size() - 1).getLatLng()));
            isPersonMovedMap = true;
        }
    }

    @Override
    public void addRecordMarker(MyOverlayItem location) {
        addLine(location);
        addMarker(location);
        mMapView.postInvalidate();

    }

    private void addMarker(MyOverlayItem myOverlayItem) {
        // The record's location string becomes the snippet, and the record itself is attached to
        // the overlay item.
        MapOverlayItem overlayitem = new MapOverlayItem("", myOverlayItem.getLocation(), toGeoPoint(myOverlayItem.getLatLng()), myOverlayItem);
        Drawable marker;
        // Start and end records get pin icons anchored at their bottom center, so the tip marks
        // the point. All other records get a round dot anchored at its center.
        if (StringUtil.isEquals("start", myOverlayItem.pType)) {
            marker = getResources().getDrawable(R.drawable.automatic_start);
            overlayitem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        } else if (StringUtil.isEquals("end", myOverlayItem.pType)) {
            marker = getResources().getDrawable(R.drawable.automatic_end);
            overlayitem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        } else {
            marker = getResources().getDrawable(R.drawable.automatic_round);
            overlayitem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        }
        overlayitem.setMarker(marker);
        mItemOverlay.addItem(overlayitem);
        // recordMarkers and autoIds are created together and appended together so their indexes
        // stay aligned.
        if (recordMarkers == null) {
            recordMarkers = new ArrayList<MapOverlayItem>();
            autoIds = new ArrayList<Integer>();
        }
        recordMarkers.add(overlayitem);
        autoIds.add(myOverlayItem.id);
    }

    private void addLine(MyOverlayItem myOverlayItem) {
        // Each record adds one vertex to the track line, in the order the records arrive.
        initLineOverlay();
        lineOverlay.addPoint(toGeoPoint(myOverlayItem.getLatLng()));
    }

    private void initLineOverlay() {
        // Created lazily and added above the overlays that already exist. clearRecordMarkers sets
        // it back to null, so the next record starts a new line.
        if (lineOverlay == null) {
            lineOverlay = new PolylineOverlay(mActivity);
            lineOverlay.setMapView(mMapView);
            lineOverlay.setColor(getResources().getColor(R.color.colorPrimary));
            // A line width of 2 dp, converted to pixels.
            lineOverlay.setWidth((int) (2 * getResources().getDisplayMetrics().density));
            lineOverlay.setPoints(new ArrayList<>());
            mMapView.getOverlays().add(lineOverlay);
        }
    }

    @Override
    public void clearRecordMarkers() {
        // The line is removed from the map and then forgotten, so a later addLine builds a new
        // overlay.
        mMapView.getOverlays().remove(lineOverlay);
        lineOverlay = null;
        // The lists are emptied but kept, so AddMarkers then counts zero drawn records and adds
        // its whole list.
        if (recordMarkers != null) {
            for (int i = 0; i < recordMarkers.size(); i++) {
                mItemOverlay.removeItem(recordMarkers.get(i));
            }
            recordMarkers.clear();
            autoIds.clear();
        }
    }

    @Override
    public boolean clearSearchMarkers() {
        // Returns false when there were no search markers to clear. Otherwise it also resets the
        // shared search data and turns off search-marker display.
        if (poiMarkers == null) {
            return false;
        }
        for (int i = 0; i < poiMarkers.size(); i++) {
            mItemOverlay.removeItem(poiMarkers.get(i));
        }
        poiMarkers.clear();
        // Set to null rather than left empty, so the next searchPoi creates a new list.
        poiMarkers = null;
        ReviewMarkersInMapUtil.getInstance().setSearchDatas(null);
        ReviewMarkersInMapUtil.getInstance().isShowSearchMarkers = false;
        return true;

    }

    @Override
    public void setEndMarker() {
        // Needs at least two items in the overlay and at least two records, so a single start
        // marker is never turned into an end marker.
        if (mItemOverlay == null || mItemOverlay.size() <= 1)
            return;
        if (recordMarkers == null || recordMarkers.size() <= 1)
            return;
        // The newest record's marker is taken out of the overlay, given the end pin and
        // bottom-center anchor, added back, and the map is redrawn.
        OverlayItem item = recordMarkers.get(recordMarkers.size() - 1);
        mItemOverlay.removeItem(item);
        item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        item.setMarker(getResources().getDrawable(R.drawable.automatic_end));
        mItemOverlay.addItem(item);
        mMapView.postInvalidate();
    }

    @Override
    public void setSiteMarkers(List<Site> datalist) {
        // Same incremental rule as AddMarkers: only sites past the count already drawn are added,
        // with the site's time as the title.
        if (datalist == null || datalist.size() == 0)
            return;
        int size = 0;
        if (siteMarkers != null && siteMarkers.size() > 0) {
            size = siteMarkers.size();
        }
        if (datalist.size() <= size)
            return;

        for (int i = size; i < datalist.size(); i++) {
            MapOverlayItem overlayitem = new MapOverlayItem(datalist.get(i).time, "", toGeoPoint(datalist.get(i).getLatLng()), null);
            overlayitem.setMarker(getResources().getDrawable(R.drawable.icon_location_3));
            mItemOverlay.addItem(overlayitem);
            // siteMarkers and siteIds are created on first use and appended together to stay
            // aligned.
            if (siteMarkers == null) {
                siteMarkers = new ArrayList<MapOverlayItem>();
                siteIds = new ArrayList<Integer>();
            }
            siteMarkers.add(overlayitem);
            siteIds.add(datalist.get(i).id);
        }

    }

    @Override
    public void clearSiteMarkers() {
        // The lists are emptied but kept, so a later setSiteMarkers adds its whole list again.
        if (siteMarkers == null)
            return;
        for (int i = 0; i < siteMarkers.size(); i++) {
            mItemOverlay.removeItem(siteMarkers.get(i));
        }
        siteMarkers.clear();
        siteIds.clear();
    }

    @Override
    public void setMoveToLatLng(LatLng startLatLng) {
        // Unlike setCenter, the point is passed through GPSUtil.getLocalLatLng before the map pans
        // to it.
        mMapControl.animateTo(toGeoPoint(GPSUtil.getLocalLatLng(startLatLng)));
    }
}
