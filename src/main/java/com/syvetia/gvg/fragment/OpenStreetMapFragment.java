/*
 * Shows an osmdroid map inside a fragment and turns its gestures and marker taps into calls on a
 * MapControlListener. initData builds a tile provider chain (local tile cache, offline archives
 * from a directory, then the online downloader) and stacks overlays in this order: a touch-only
 * overlay, the location overlay, a single itemized overlay that holds every marker, and the scale
 * bar; the track polyline is added later on demand. Record, POI and site markers all share that
 * itemized overlay but are each tracked in their own list, with parallel id lists, so the tap
 * listener can tell which group a tapped item belongs to. initView must run before initData,
 * because dm is read there, and initData must run before any other method that touches the map
 * view, controller or overlays.
 */
package com.syvetia.gvg.fragment;

import android.content.res.Resources;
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
import com.syvetia.gvg.base.BaseFragment;
import com.syvetia.gvg.base.BaseMapFragment;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.openmap.IMapActivity;
import com.syvetia.gvg.openmap.LocationOverlay;
import com.syvetia.gvg.openmap.MapItemizedIconOverlay;
import com.syvetia.gvg.openmap.MapOverlayItem;
import com.syvetia.gvg.openmap.PolylineOverlay;
import com.syvetia.gvg.openmap.ResourceProxyImpl;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.GPSUtil;
import com.syvetia.gvg.utils.LogUtil;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class OpenStreetMapFragment extends BaseMapFragment {

    /**
     * Created in initData; until then every method that uses the view or its controller would
     * fail.
     */
    private MapView mMapView = null;
    private IMapController mMapControl;
    /**
     * Set by getTileSource to the display density, capped at 1.5 (a density of 3.0 gives 1.5);
     * setMapOption only logs it.
     */
    private float mDensity = 1;

    private static OnlineTileSourceBase ms_googleSatellite;

    private LinearLayout ll_open_street_map;
    private DisplayMetrics dm;

    private ResourceProxyImpl mResourceProxy;
    private ScaleBarOverlay mScaleBarOverlay;
    private MyLocationNewOverlay mLocationOverlay;
    /**
     * getTileSource sets this to true before setMapOption passes it to the map view.
     */
    private boolean mScaledToDpi = false;
    /**
     * One overlay holds the record, POI and site markers together, so removing a group means
     * removing each of its items one by one.
     */
    private MapItemizedIconOverlay<OverlayItem> mItemOverlay;
    private MapControlListener mapControlListener;
    private PolylineOverlay lineOverlay;
    /**
     * Parallel to autoIds: the item at index i in this list belongs to the id at index i there,
     * and addMarker creates and fills both lists together.
     */
    private List<MapOverlayItem> recordMarkers; //记录的marker
    private List<Integer> autoIds;//记录的自动记录的sql中的ID
    /**
     * The position of each item matches its position in the last POI list given to searchPoi, and
     * that position is what a tap reports.
     */
    private List<MapOverlayItem> poiMarkers; //poi搜索的marker
    /**
     * Parallel to siteIds by index, and both are created and filled together in setSiteMarkers.
     */
    private List<MapOverlayItem> siteMarkers;
    private List<Integer> siteIds;//记录的站点ID
    /**
     * Leaves mapControlListener null, which is why every callback checks for null before it is
     * used.
     */
    public OpenStreetMapFragment() {

    }

    public OpenStreetMapFragment(MapControlListener mapControlListener) {
        this.mapControlListener = mapControlListener;
    }

    public static OpenStreetMapFragment newIntance(MapControlListener mapControlListener) {
        return new OpenStreetMapFragment(mapControlListener);
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_open_street;
    }

    @Override
    protected void initView(View v) {
        // getTileSource and setMapOption read these metrics during initData, so they must be set
        // here first.
        dm = getActivity().getResources().getDisplayMetrics();
        ll_open_street_map = v.findViewById(R.id.ll_open_street_map);
    }

    @Override
    public void initData() {
        mapType = IMapActivity.MapType.OpenStreetMap;
        // init providers
        mResourceProxy = new ResourceProxyImpl(getActivity());
        // The receiver, TileWriter and network check are shared by the tile modules; TileWriter
        // stores downloaded tiles where the filesystem provider can find them later.
        final SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(getActivity());
        final TileWriter tileWriter = new TileWriter();
        final MapTileFilesystemProvider fileSystemProvider = new MapTileFilesystemProvider(simpleReceiver, null);
        final MapTileFileArchiveProvider archiveProvider = new MapTileFileArchiveProvider(simpleReceiver, null, findArchiveFiles());
        final NetworkAvailabliltyCheck networkAvailabliltyCheck = new NetworkAvailabliltyCheck(getActivity());
        final MapTileDownloader downloaderProvider = new MapTileDownloader(null, tileWriter, networkAvailabliltyCheck);

        // The array tries its modules in order, so the cached tiles and then the offline archives
        // are asked for a tile before the downloader goes online.
        final MapTileProviderArray tileProviderArray = new MapTileProviderArray(getTileSource(), simpleReceiver, new MapTileModuleProviderBase[]{fileSystemProvider, archiveProvider, downloaderProvider});
        mMapView = new MapView(getActivity(), mResourceProxy, tileProviderArray);
        mMapControl = mMapView.getController();
        mMapView.setMultiTouchControls(true);
        // Zoom is limited to the range 1 to 20, and the controller's zoomIn, zoomOut and setZoom
        // work inside these limits.
        mMapView.setMaxZoomLevel(20);
        mMapView.setMinZoomLevel(1);
        ll_open_street_map.addView(mMapView);
        // Runs after the view is built and attached; it clears the tile cache and then sets the
        // tile source and DPI scaling again.
        setMapOption();
        // This overlay draws nothing and only watches gestures, so that long presses and drags can
        // be reported before the default handling runs.
        mMapView.getOverlayManager().add(new Overlay(getActivity())  {
            float startX;
            float startY;

            @Override
            protected void draw(Canvas c, MapView osmv, boolean shadow) {

            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
                return super.onSingleTapConfirmed(e, mapView);
            }

            @Override
            public boolean onLongPress(MotionEvent e, MapView mapView) {
                // Turns the press position in pixels into map coordinates and starts animating the
                // map center to that point.
                final GeoPoint gp = (GeoPoint) mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
                mMapControl.animateTo(gp);
                // The Handler is tied to the calling thread's looper, and the listener hears about
                // the point 500 ms later, after the animation has started; super is still called,
                // so the default long-press handling also runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mapControlListener != null) {
                            mapControlListener.onMapLongPress(GPSUtil.getLocalLatLngReverse(new LatLng(gp.getLatitude(), gp.getLongitude())));
                        }
                    }
                }, 500);

                return super.onLongPress(e, mapView);
            }

            @Override
            public boolean onTouchEvent(final MotionEvent event, MapView mapView) {
                // DOWN saves where the touch started, and UP compares against it. If the finger
                // moved more than 50 px on either axis, the touch counts as a drag: a DOWN at
                // (100,100) and an UP at (160,110) give deltaX 60, which is a drag.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float deltaX = Math.abs(event.getX() - startX);
                    float deltaY = Math.abs(event.getY() - startY);
                    LogUtil.d(BaseFragment.TAG, "setOnMapTouchListener x=" + deltaX + ", y=" + deltaY);
                    if (deltaX > 50 || deltaY > 50) {
                        // A drag stops the location overlay from following the user, so the map is
                        // not pulled back to the user's position.
                        if (mLocationOverlay.isFollowLocationEnabled()) {
                            mLocationOverlay.disableFollowLocation();
                        }
                        //有可能是移动了地图，是否需要设置地图中心点为距离中心点
                        if (ReviewMarkersInMapUtil.getInstance().clickedMarkerType == MainActivity.LONG_PRESS_MARKER) {
                            if (mapControlListener != null) {
                                mapControlListener.onMapLongPress(GPSUtil.getLocalLatLngReverse(new LatLng(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude())));
                            }
                        }
                    }
                }
                // Zoom is reported on every touch event of any action, which also covers pinch
                // zooms.
                if (mapControlListener != null) {
                    mapControlListener.zoomChanged(getZoom());
                }
                return super.onTouchEvent(event, mapView);
            }
        });
        // Location updates are only turned on in onResume, and following starts out disabled until
        // doLocation turns it on.
        mLocationOverlay = new LocationOverlay(new GpsMyLocationProvider(getActivity()), mMapView,
                new ResourceProxyImpl(getActivity()), OpenStreetMapFragment.this, mapType);
        mLocationOverlay.setPersonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.person));
        mMapView.getOverlays().add(mLocationOverlay);
        mLocationOverlay.disableFollowLocation();

        //添加Marker集合
        mItemOverlay = new MapItemizedIconOverlay<OverlayItem>(getActivity(), new ArrayList<OverlayItem>(), onMarkerClickListener);
        mMapView.getOverlays().add(mItemOverlay);

        // The scale bar sits half a centimetre plus 6 dp from the left and 90 dp above the bottom
        // of the screen. With an xdpi of 320, pxPerCm is about 126, so the x offset is about 63 px
        // plus 6 dp.
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        mScaleBarOverlay = new ScaleBarOverlay(mMapView);
        mScaleBarOverlay.setCentred(true);
        //play around with these values to get the location on screen in the right place for your application
        double pxPerCm = mScaleBarOverlay.xdpi / 2.54;
        mScaleBarOverlay.setMaxLength(1);
        mScaleBarOverlay.setScaleBarOffset((int) (pxPerCm / 2 + CommentUtil.getdip2px(getActivity(), 6)), height - CommentUtil.getdip2px(getActivity(), 90));
        mMapView.getOverlays().add(this.mScaleBarOverlay);
    }

    /**
     * Matches a tapped item against the record markers first (only while history markers are
     * shown), then the POI markers (only while search markers are shown), then the site markers,
     * using equals. The index found picks the id. Taps on items that match no list still return
     * true, so every single tap on an item is consumed.
     */
    private ItemizedIconOverlay.OnItemGestureListener<OverlayItem> onMarkerClickListener
            = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
        @Override
        public boolean onItemSingleTapUp(int index, OverlayItem item) {

            //查找自动记录的Marker, 需要特殊处理
            if (ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers && (recordMarkers != null)) {
                for (int i = 0; i < recordMarkers.size(); i++) {
                    if (item.equals(recordMarkers.get(i))) {
                        if (mapControlListener != null) {
                            mMapControl.animateTo(item.getPoint());
                            // autoIds is read at the same index as recordMarkers, which relies on
                            // both lists growing together in addMarker.
                            mapControlListener.onMapMarkerClicked(MainActivity.AUTO_MARKER, autoIds.get(i));
                            return true;
                        }
                    }
                }
            }
            //查找POISearch搜索的Marker
            if (poiMarkers != null && ReviewMarkersInMapUtil.getInstance().isShowSearchMarkers) {
                for (int i = 0; i < poiMarkers.size(); i++) {
                    if (item.equals(poiMarkers.get(i))) {
                        if (mapControlListener != null) {
                            mMapControl.animateTo(item.getPoint());
                            // POI taps report the list position instead of an id; it matches the
                            // order of the last searchPoi call.
                            mapControlListener.onMapMarkerClicked(MainActivity.SEARCH_MARKER, i);
                            return true;
                        }
                    }
                }
            }

            //查找标记站点的Marker
            if (siteMarkers != null) {
                for (int i = 0; i < siteMarkers.size(); i++) {
                    if (item.equals(siteMarkers.get(i))) {
                        if (mapControlListener != null) {
                            // Site taps report the site id from siteIds and, unlike the other two
                            // groups, do not move the map center.
                            mapControlListener.onMapMarkerClicked(MainActivity.SITE_MARKER, siteIds.get(i));
                            return true;
                        }
                    }
                }
            }

            return true; // We 'handled' this event.
        }

        @Override
        public boolean onItemLongPress(int index, OverlayItem item) {
            return false;
        }
    };

    /**
     * Clears the cached tiles before setting the tile source, so tiles from an earlier source are
     * not shown with the new one.
     */
    private void setMapOption() {
        LogUtil.d(TAG, "DisplayMetrics.density=" + dm.density + "," + "256 * dm.density=" + 256 * dm.density + ", mDensity=" + mDensity);
        mMapView.getTileProvider().clearTileCache();
        LogUtil.d(TAG, "清理tile缓存........");

        mMapView.setTileSource(getTileSource());
        mMapView.setTilesScaledToDpi(mScaledToDpi);
        LogUtil.d(TAG, "setMapOption mMapType=openStreetMap, mScaledToDpi=" + mScaledToDpi);
    }

    /**
     * Always returns the MAPNIK source with DPI scaling turned on.
     */
    private ITileSource getTileSource() {
        mDensity = dm.density;
        mScaledToDpi = false;
        if (mDensity > 1.5) {
            mDensity = 1.5f;
        }
        OnlineTileSourceBase onlineTileSource = TileSourceFactory.MAPNIK;
        mScaledToDpi = true;
        return onlineTileSource;
    }

    /**
     * Exceptions are caught and only logged: a null p fails inside toGeoPoint, and calling this
     * before initData fails on the controller.
     */
    public void setCenter(LatLng p) {
        try {
            mMapControl.animateTo(toGeoPoint(p));
        } catch (Exception e) {
            Log.w(TAG, "setCenter(LatLng p) error.");
        }
    }

    /**
     * Gives the controller's zoom level, a whole number, as a float.
     */
    public float getZoom() {
        return mMapView.getZoomLevel();
    }

    /**
     * Copies latitude and longitude directly with no datum conversion; callers that need one go
     * through GPSUtil first.
     */
    public GeoPoint toGeoPoint(LatLng latLng) {
        return new GeoPoint(latLng.latitude, latLng.longitude);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If there is no main point yet, the map keeps its current center. setCenter here jumps at
        // once instead of animating.
        LatLng latLng = getMainPoint();
        if (latLng != null) {
            mMapControl.setCenter(toGeoPoint(latLng));
        }

        // Location updates run only between onResume and onPause.
        mLocationOverlay.enableMyLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLocationOverlay.disableMyLocation();
    }


    /**
     * Every entry in the offline directory is offered to ArchiveFileFactory, and entries it
     * returns null for are skipped. A missing directory or a listing that fails gives an empty
     * array, so only the cache and the downloader serve tiles.
     */
    private IArchiveFile[] findArchiveFiles() {
        final ArrayList<IArchiveFile> archives = new ArrayList<IArchiveFile>();

        File dir = FileUtils.getOffLineOpenStreetDir();

        if (dir != null) {
            final File[] zips = dir.listFiles();
            if (zips != null) {
                for (File file : zips) {
                    final IArchiveFile archiveFile = ArchiveFileFactory.getArchiveFile(file);
                    if (archiveFile != null)
                        archives.add(archiveFile);
                }
            }
        }

        return archives.toArray(new IArchiveFile[archives.size()]);
    }

    /**
     * Turns on follow mode and centers on the main point; without a fix it only shows a toast, and
     * follow mode stays on.
     */
    @Override
    public void doLocation() {
        mLocationOverlay.enableFollowLocation();
        LatLng mLatLng = getMainPoint();
        if (mLatLng != null) {
            setCenter(mLatLng);
        } else {
            ToastUtils.show(mActivity, R.string.toast_locationning_tip);
        }
    }

    @Override
    public void mapZoomIn() {
        mMapControl.zoomIn();
        if (mapControlListener != null) {
            mapControlListener.zoomChanged(getZoom());
        }
    }

    @Override
    public void mapZoomOut() {
        mMapControl.zoomOut();
        if (mapControlListener != null) {
            mapControlListener.zoomChanged(getZoom());
        }
    }

    /**
     * The level is cut down to a whole number (15.7 becomes 15), and zoomChanged is not called,
     * unlike in mapZoomIn and mapZoomOut.
     */
    @Override
    public void setMapZoom(float level) {
        mMapControl.setZoom((int) level);
    }

    @Override
    public void searchPoi(List<PoiItem> poiItems) {
        if (poiItems != null) {
            if (poiMarkers == null) {
                poiMarkers = new ArrayList<>();
            } else {
                for (MapOverlayItem marker : poiMarkers) {
                    mItemOverlay.removeItem(marker);
                }
                poiMarkers.clear();
            }
            for (int i = 0; i < poiItems.size(); i++) {
                PoiItem p = poiItems.get(i);
                LatLng fiterLatLng = GPSUtil.getLocalLatLng(GPSUtil.getLocalLatLngReverse(new LatLng(p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude())));
                MapOverlayItem item = new MapOverlayItem(p.getTitle(), fiterLatLng.latitude + "," + fiterLatLng.longitude + "," + "0", toGeoPoint(fiterLatLng), null);
                item.setMarker(getResources().getDrawable(getResources().getIdentifier("poi_marker_" + (i + 1),
                        "drawable", getActivity().getPackageName())));
                mItemOverlay.addItem(item);
                poiMarkers.add(item);
            }
        }
    }

    @Override
    public void AddMarkers(List<MyOverlayItem> markers) {
        if (markers == null || markers.size() == 0) {
            return;
        }
        int oldSize = 0;
        if (recordMarkers != null && recordMarkers.size() > 0) {
            oldSize = recordMarkers.size();
        }

        if (markers.size() <= oldSize) {
            return;
        }

        for (int i = oldSize; i < markers.size(); i++) {
            addLine(markers.get(i));
            addMarker(markers.get(i));
        }
        mMapView.postInvalidate();
        //判断是否是地图，防止此时恰好切换
        if (ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers) {
            mMapControl.animateTo(toGeoPoint(markers.get(markers.size() - 1).getLatLng()));
            isPersonMovedMap = true;
        }
    }

    @Override
    public void addRecordMarker(MyOverlayItem myItem) {
        addLine(myItem);
        addMarker(myItem);
        mMapView.postInvalidate();
    }

    /**
     * 添加自动记录Marker
     *
     * @param myItem
     */
    private void addMarker(MyOverlayItem myItem) {
        MapOverlayItem item = new MapOverlayItem("", myItem.getLocation(), toGeoPoint(myItem.getLatLng()), myItem);
        Drawable marker;
        if (StringUtil.isEquals("start", myItem.pType)) {
            marker = getResources().getDrawable(R.drawable.automatic_start);
            item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        } else if (StringUtil.isEquals("end", myItem.pType)) {
            marker = getResources().getDrawable(R.drawable.automatic_end);
            item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        } else {
            marker = getResources().getDrawable(R.drawable.automatic_round);
            item.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        }
        item.setMarker(marker);
        mItemOverlay.addItem(item);
        if (recordMarkers == null) {
            recordMarkers = new ArrayList<>();
            autoIds = new ArrayList<>();
        }
        recordMarkers.add(item);
        autoIds.add(myItem.id);
    }

    private void addLine(MyOverlayItem myItem) {
        // Creates the polyline overlay on first use, so after clearRecordMarkers the next point
        // starts a new line.
        initLineOverlay();
        lineOverlay.addPoint(toGeoPoint(myItem.getLatLng()));
    }

    private void initLineOverlay() {
        if (lineOverlay == null){
            lineOverlay = new PolylineOverlay(mActivity);
            lineOverlay.setMapView(mMapView);
            lineOverlay.setColor(getResources().getColor(R.color.colorPrimary));
            // The width is 2 dp turned into pixels; a density of 3.0 gives 6 px.
            lineOverlay.setWidth((int)(2 * getResources().getDisplayMetrics().density));
            lineOverlay.setPoints(new ArrayList<GeoPoint>());
            mMapView.getOverlays().add(lineOverlay);
        }
    }

    @Override
    public void clearRecordMarkers() {
        mMapView.getOverlays().remove(lineOverlay);
        lineOverlay = null;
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
        if (poiMarkers == null) {
            return false;
        }

        for (int i = 0; i < poiMarkers.size(); i++) {
            mItemOverlay.removeItem(poiMarkers.get(i));
        }
        poiMarkers.clear();
        poiMarkers = null;
        ReviewMarkersInMapUtil.getInstance().setSearchDatas(null);
        ReviewMarkersInMapUtil.getInstance().isShowSearchMarkers = false;
        return true;
    }

    @Override
    public void setEndMarker() {
        if (mItemOverlay == null ||mItemOverlay.size() <= 1 || recordMarkers == null || recordMarkers.size() <= 1) {
            return;
        }
        MapOverlayItem item = recordMarkers.get(recordMarkers.size() - 1);
        mItemOverlay.removeItem(item);
        item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        item.setMarker(getResources().getDrawable(R.drawable.automatic_end));
        mItemOverlay.addItem(item);
        mMapView.postInvalidate();
    }

    @Override
    public void setSiteMarkers(List<Site> sites) {
        if (sites == null || sites.size() == 0) {
            return;
        }
        int showSize = 0;
        if (siteMarkers != null && siteMarkers.size() > 0) {
            showSize = siteMarkers.size();
        }
        if (sites.size() <= showSize) { //已经全展示了
            return;
        }
        for (int i = showSize; i < sites.size(); i++) {
            MapOverlayItem item = new MapOverlayItem(sites.get(i).time, "", toGeoPoint(sites.get(i).getLatLng()), null);
            item.setMarker(getResources().getDrawable(R.drawable.icon_location_3));
            mItemOverlay.addItem(item);
            if (siteMarkers == null) {
                siteMarkers = new ArrayList<>();
                siteIds = new ArrayList<>();
            }
            siteMarkers.add(item);
            siteIds.add(sites.get(i).id);
        }
    }

    @Override
    public void clearSiteMarkers() {
        if (siteMarkers == null) {
            return;
        }
        for (int i = 0; i < siteMarkers.size(); i++) {
            mItemOverlay.removeItem(siteMarkers.get(i));
        }
        siteMarkers.clear();
        siteIds.clear();
    }

    @Override
    public void setMoveToLatLng(LatLng move) {
        mMapControl.animateTo(toGeoPoint(GPSUtil.getLocalLatLng(move)));
    }

}
