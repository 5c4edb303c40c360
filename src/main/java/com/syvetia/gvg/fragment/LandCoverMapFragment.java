/*
 * Shows an osmdroid terrain map inside the fragment's layout and draws the user's location, search
 * results, recorded track points joined by a line, sites and a scale bar over it. Tiles come from
 * a file-system cache, then local tile archives, then an online downloader, in that order.
 * initData builds the map view, controller and overlays that every other method uses, and it reads
 * the display metrics that initView stores, so initView must run first. All marker kinds share one
 * item overlay, and per-kind lists record which items belong to which kind so that taps and clears
 * can find them. Map events go out through the MapControlListener given to the constructor.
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
import com.syvetia.gvg.openmap.GoogleMapsTileSource;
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

/**
 * 谷歌地图
 */
public class LandCoverMapFragment extends BaseMapFragment {
    private LinearLayout ll_land_cover_map;
    private DisplayMetrics dm;

    /**
     * Holds every marker kind: search, record and site items. Only the per-kind lists below tell
     * them apart.
     */
    private MapItemizedIconOverlay<OverlayItem> mItemOverlay;// 例：搜索的marker
    private MyLocationNewOverlay mLocationOverlay; // 当前的位置
    private MapView mMapView = null;
    private IMapController mMapControl;
    private ResourceProxyImpl mResourceProxy;
    private ScaleBarOverlay mScaleBarOverlay;
    /**
     * Static, so one tile source is shared by every instance; getTileSource rebuilds it only when
     * the capped density changes.
     */
    private static OnlineTileSourceBase ms_googleTerrain;//地形图
    /**
     * The device density capped at 1.5, used as the tile scale parameter; getTileSource compares
     * against its previous value.
     */
    private float mDensity = 1f;
    private boolean mScaledToDpi = false;

    private float mInitZoom = 0;

    /**
     * siteMarkers and siteIds are parallel lists: index i of one matches index i of the other.
     * They are created together on the first site.
     */
    private List<MapOverlayItem> siteMarkers;
    private List<Integer> siteIds;
    /**
     * recordMarkers and autoIds are parallel in the same way; addMarker always appends to both
     * together.
     */
    private List<MapOverlayItem> recordMarkers;
    private List<MapOverlayItem> poiMarkers;
    private List<Integer> autoIds;

    /**
     * Null when the no-argument constructor is used, so every call through it is guarded.
     */
    private MapControlListener mapControlListener;
    public LandCoverMapFragment() {
    }

    public LandCoverMapFragment(MapControlListener mapControlListener) {
        this.mapControlListener = mapControlListener;
    }

    public static LandCoverMapFragment newIntance(MapControlListener mapControlListener) {
        return new LandCoverMapFragment(mapControlListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_land_cover;
    }

    @Override
    protected void initView(View view) {
        // The display metrics stored here are read by getTileSource and setMapOption during
        // initData.
        dm = getActivity().getResources().getDisplayMetrics();
        ll_land_cover_map = view.findViewById(R.id.ll_land_cover_map);
    }

    @Override
    public void initData() {
        mapType = IMapActivity.MapType.LandCoverMap;
        //使用数据代理
        mResourceProxy = new ResourceProxyImpl(getActivity());
        //数据接收器
        final SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(getActivity());
        //创建瓦片文件系统目录
        final TileWriter tileWriter = new TileWriter();
        // Each module is created with no tile source; setMapOption later applies getTileSource()
        // through the map view.
        final MapTileFilesystemProvider fileSystemProvider = new MapTileFilesystemProvider(simpleReceiver, null);
        // findArchiveFiles returns an empty array when there is no offline directory, which leaves
        // this module with nothing to serve.
        final MapTileFileArchiveProvider fileArchiveProvider = new MapTileFileArchiveProvider(simpleReceiver, null, findArchiveFiles());
        //视图中注册 检测网络
        final NetworkAvailabliltyCheck networkAvailabliltyCheck = new NetworkAvailabliltyCheck(getActivity());
        //视图中，在线下载器
        final MapTileDownloader downloaderProvider = new MapTileDownloader(null, tileWriter, networkAvailabliltyCheck);
        //视图容器
        final MapTileProviderArray tileProviderArray = new MapTileProviderArray(getTileSource(), simpleReceiver, new MapTileModuleProviderBase[]{fileSystemProvider, fileArchiveProvider, downloaderProvider});

        //创建地图视图
        mMapView = new MapView(getActivity(), mResourceProxy, tileProviderArray);
        //获取地图视图控制器
        mMapControl = mMapView.getController();

        // 允许多点触摸
        mMapView.setMultiTouchControls(true);
        // 最大放大级别
        mMapView.setMaxZoomLevel(20);
        // 最小放大级别
        mMapView.setMinZoomLevel(1);

        // The map view is built in code and added to the layout's container rather than inflated.
        ll_land_cover_map.addView(mMapView);

        // Must run after mMapView exists. It clears the tile cache, then applies the tile source
        // and scaling.
        setMapOption();

        // An overlay with an empty draw, used only to watch gestures on the map.
        mMapView.getOverlayManager().add(new Overlay(getActivity()) {
            // Touch-down position, kept so that ACTION_UP can measure how far the finger moved.
            float sx;
            float sy;

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
                return super.onSingleTapConfirmed(e, mapView);
            }

            @Override
            public boolean onLongPress(MotionEvent e, MapView mapView) {
                // Converts the pressed pixel to map coordinates before centring on it.
                final GeoPoint gp = (GeoPoint) mapView.getProjection()
                        .fromPixels((int) e.getX(), (int) e.getY());
                mMapControl.animateTo(gp);

                // The listener is told 500 ms later, from a Handler on the current thread, after
                // the animation to the point has started. The point goes through
                // GPSUtil.getLocalLatLngReverse first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mapControlListener != null) {
                            mapControlListener.onMapLongPress(GPSUtil.getLocalLatLngReverse(new LatLng(
                                    gp.getLatitude(), gp.getLongitude())));
                        }
                    }
                }, 500L);

                return super.onLongPress(e, mapView);
            }

            @Override
            public boolean onTouchEvent(MotionEvent e, MapView mapView) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    sx = e.getX();
                    sy = e.getY();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    // Example: down at (100,200) and up at (130,260) gives x=30, y=60. Since y
                    // exceeds 50, the touch counts as a drag.
                    float x = Math.abs(e.getX() - sx);
                    float y = Math.abs(e.getY() - sy);
                    LogUtil.d(BaseFragment.TAG, "setOnMapTouchListener x=" + x + ", y=" + y);
                    if (x > 50 || y > 50) {
                        // A drag turns off follow mode, so the location overlay stops moving the
                        // map back to the GPS position.
                        if (mLocationOverlay.isFollowLocationEnabled()) {
                            mLocationOverlay.disableFollowLocation();
                        }

                        // When the last clicked marker is a long-press marker, a drag reports the
                        // new map centre as the long-press point.
                        if (ReviewMarkersInMapUtil.getInstance().clickedMarkerType == MainActivity.LONG_PRESS_MARKER) {
                            if (mapControlListener != null) {
                                mapControlListener.onMapLongPress(GPSUtil.getLocalLatLngReverse(new LatLng(
                                        mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude())));
                            }
                        }
                    }
                }

                // The zoom level is reported on every touch event, not only on pinch gestures.
                if (mapControlListener != null) {
                    mapControlListener.zoomChanged(getZoom());
                }

                return super.onTouchEvent(e, mapView);
            }

            @Override
            protected void draw(Canvas canvas, MapView mapView, boolean b) {

            }
        });

        // The location overlay is given this fragment and mapType, which was set at the start of
        // initData.
        mLocationOverlay = new LocationOverlay(new GpsMyLocationProvider(getActivity()), mMapView, new ResourceProxyImpl(getActivity()), this, mapType);

        mLocationOverlay.setPersonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.person));
        mMapView.getOverlays().add(mLocationOverlay);
        //disable自动跟随gps模式
        mLocationOverlay.disableFollowLocation();

        // onMarkerClickListener is a field set when the object is constructed, so it is already
        // non-null here.
        mItemOverlay = new MapItemizedIconOverlay<OverlayItem>(getActivity(), new ArrayList<OverlayItem>(), onMarkerClickListener);

        mMapView.getOverlays().add(mItemOverlay);

        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        mScaleBarOverlay = new ScaleBarOverlay(mMapView);
        mScaleBarOverlay.setCentred(true);
        mScaleBarOverlay.setMaxLength(1.0f);
        // x is half a centimetre in pixels (xdpi / 2.54 is pixels per cm) plus 6 dp; for xdpi 400
        // that is about 78.7 px plus 6 dp. y sits 90 dp above the bottom of the screen height.
        mScaleBarOverlay.setScaleBarOffset((int) (mScaleBarOverlay.xdpi / 2.54 / 2 + CommentUtil.getdip2px(getActivity(), 6)), height - CommentUtil.getdip2px(getActivity(), 90));
        mMapView.getOverlays().add(mScaleBarOverlay);
    }

    @Override
    public LatLng getMainPoint() {
        return GPSUtil.getMainPoint();
    }

    /**
     * Reads mMapView, so calling this before initData fails.
     */
    public float getZoom() {
        return mMapView.getZoomLevel();
    }

    private void setMapOption() {
        LogUtil.d(TAG, "DisplayMetrics.density=" + dm.density +
                ",256 * dm.density=" + (256 * dm.density) + ", mDensity=" + mDensity);
        // The cache is cleared before the source is reapplied, so tiles fetched at an earlier
        // scale are not reused.
        mMapView.getTileProvider().clearTileCache();
        LogUtil.d(TAG, "清理tile缓存........");
        mMapView.setTileSource(getTileSource());
        mMapView.setTilesScaledToDpi(mScaledToDpi);
        LogUtil.d(TAG, "setMapOption mMapType=google地形图, "
                + "mScaledToDpi=" + mScaledToDpi);
    }


    /**
     * Has side effects: it updates mDensity and mScaledToDpi. initData calls it twice, and the
     * second call finds the density unchanged and returns the same instance. The scale sent to the
     * server is capped at 1.5, but the tile size uses the uncapped density. For density 3.0 that
     * means scale=1.5 with 768 px tiles; for density 1.0, scale=1.0 with 256 px tiles.
     */
    private ITileSource getTileSource() {
        float oldDensity = mDensity;
        mDensity = dm.density;
        mScaledToDpi = false;

        if (mDensity > 1.5) {
            mDensity = 1.5f;
        }
        //同过调整scale的数值找到一个当前手机合适的瓦片请求
        String url1 = "http://mt1.google.cn/vt/lyrs=p&hl=zh-CN&gl=cn&scale=" + mDensity;
        String url2 = "http://mt2.google.cn/vt/lyrs=p&hl=zh-CN&gl=cn&scale=" + mDensity;
        String url3 = "http://mt3.google.cn/vt/lyrs=p&hl=zh-CN&gl=cn&scale=" + mDensity;

        //实例化类
        if (ms_googleTerrain == null || oldDensity != mDensity) {
            ms_googleTerrain = new GoogleMapsTileSource("GoogleTerrain", null, 1, 18, (int) (256 * dm.density), ".png", new String[]{url1, url2, url3});
        }
        mScaledToDpi = false;

        return ms_googleTerrain;
    }

    /**
     * Animates to the point unchanged, unlike setMoveToLatLng. Any exception, such as one from a
     * null controller before initData, is logged and swallowed.
     */
    public void setCenter(LatLng latLng) {
        try {
            mMapControl.animateTo(toGeoPoint(latLng));
        } catch (Exception e) {
            Log.w(TAG, "setCenter(LatLng p) error.");
        }
    }

    /**
     * Copies latitude and longitude as they are; no coordinate conversion.
     */
    public static GeoPoint toGeoPoint(LatLng p) {
        return new GeoPoint(p.latitude, p.longitude);
    }

    public static LatLng toLatLng(IGeoPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    /**
     * Collects each file in the offline directory that ArchiveFileFactory recognises; files it
     * returns null for are skipped. A missing directory, or a null listFiles result, gives an
     * empty array.
     */
    private IArchiveFile[] findArchiveFiles() {
        final ArrayList<IArchiveFile> files = new ArrayList<IArchiveFile>();
        if (FileUtils.getOffLineLandCoverDir() == null) {
            return new IArchiveFile[0];
        }
        final File[] dirFiles = FileUtils.getOffLineLandCoverDir().listFiles();
        if (dirFiles != null) {
            for (final File file : dirFiles) {
                final IArchiveFile archiveFile = ArchiveFileFactory.getArchiveFile(file);
                if (archiveFile != null) {
                    files.add(archiveFile);
                }

            }
        }

        return files.toArray(new IArchiveFile[files.size()]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recentres without animation, then starts location updates; onPause stops them again, so
        // the two stay paired.
        LatLng point = getMainPoint();
        if (point != null) {
            mMapControl.setCenter(toGeoPoint(point));
        }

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
        // Follow mode is enabled even when there is no fix yet, in which case only a toast is
        // shown.
        mLocationOverlay.enableFollowLocation();
        //gps
        LatLng point = getMainPoint();
        if (point != null) {
            setCenter(point);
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

    @Override
    public void setMapZoom(float zoomLevel) {
        // Truncates the level: 12.7 becomes 12.
        mMapControl.setZoom((int) zoomLevel);
    }

    @Override
    public void searchPoi(List<PoiItem> poiItems) {
        // A null list leaves the current search markers in place; a non-null list, even an empty
        // one, replaces them.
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
                PoiItem poi = poiItems.get(i);
                // The point is converted with getLocalLatLngReverse and then getLocalLatLng; the
                // result is both stored as a "lat,lng,0" snippet and used as the item's position.
                LatLng latLng = GPSUtil.getLocalLatLngReverse(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));

                LatLng localLatLng = GPSUtil.getLocalLatLng(latLng);
                MapOverlayItem mo = new MapOverlayItem(poi.getTitle(), localLatLng.latitude + "," + localLatLng.longitude + ",0", toGeoPoint(localLatLng), null);

                Resources resources = getResources();
                // Icons are looked up by name: poi_marker_1 for the first result, poi_marker_2 for
                // the second, and so on. A result with no matching drawable makes getIdentifier
                // return 0, and getDrawable then throws Resources.NotFoundException.
                mo.setMarker(resources.getDrawable(getResources().getIdentifier("poi_marker_" + (i + 1),
                        "drawable", getActivity().getPackageName())));

                mItemOverlay.addItem(mo);
                poiMarkers.add(mo);
            }
        }
    }

    /**
     * Treats the list as one that only grows. Markers up to the count already drawn are skipped.
     * For example, with 5 drawn and a list of 8, only indices 5, 6 and 7 are added. A list of the
     * same length or shorter adds nothing.
     */
    @Override
    public void AddMarkers(final List<MyOverlayItem> markers) {
        if (markers == null || markers.size() == 0) {
            return;
        }

        int fromIndex = 0;
        if (recordMarkers != null && recordMarkers.size() > 0) {
            fromIndex = recordMarkers.size();
        }

        if (markers.size() <= fromIndex) {
            return;
        }

        for (int i = fromIndex; i < markers.size(); i++) {
            addLine(markers.get(i));
            addMarker(markers.get(i));
        }

        mMapView.postInvalidate();

        if (ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers) {
            // In history mode the map moves to the newest point, and isPersonMovedMap is set.
            mMapControl.animateTo(toGeoPoint(markers.get(markers.size() - 1).getLatLng()));
            isPersonMovedMap = true;
        }
    }

    @Override
    public void addRecordMarker(MyOverlayItem marker) {
        // Extends the track line before placing the marker, as AddMarkers does.
        addLine(marker);
        addMarker(marker);

        mMapView.postInvalidate();
    }

    /**
     * Start and end points get pin icons anchored at the bottom centre; every other point gets a
     * round icon anchored at its centre.
     */
    private void addMarker(MyOverlayItem marker) {
        MapOverlayItem mo = new MapOverlayItem("", marker.getLocation(), toGeoPoint(marker.getLatLng()), marker);

        Drawable icon = null;
        if (StringUtil.isEquals("start", marker.pType)) {
            icon = getResources().getDrawable(R.drawable.automatic_start);
            mo.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        } else if (StringUtil.isEquals("end", marker.pType)) {
            icon = getResources().getDrawable(R.drawable.automatic_end);
            mo.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        } else {
            icon = getResources().getDrawable(R.drawable.automatic_round);
            mo.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        }

        mo.setMarker(icon);
        mItemOverlay.addItem(mo);
        if (recordMarkers == null) {
            recordMarkers = new ArrayList<>();
            autoIds = new ArrayList<>();
        }
        // The item and its id are appended together, so recordMarkers.get(i) always matches
        // autoIds.get(i).
        recordMarkers.add(mo);
        autoIds.add(marker.id);
    }

    /**
     * Created lazily by initLineOverlay and set back to null by clearRecordMarkers, so the next
     * point starts a fresh line.
     */
    private PolylineOverlay lineOverlay;// 轨迹线

    private void addLine(MyOverlayItem marker) {
        initLineOverlay();
        lineOverlay.addPoint(toGeoPoint(marker.getLatLng()));
    }

    // 初始化涂层
    private void initLineOverlay() {
        if (lineOverlay == null) {
            lineOverlay = new PolylineOverlay(mActivity);

            lineOverlay.setMapView(mMapView);

            lineOverlay.setColor(getResources().getColor(R.color.colorPrimary));
            // Two dp in pixels: at density 3.0 the line is 6 px wide.
            lineOverlay.setWidth((int) (getResources().getDisplayMetrics().density * 2));
            lineOverlay.setPoints(new ArrayList<GeoPoint>());
            mMapView.getOverlays().add(lineOverlay);
        }
    }

    @Override
    public void clearRecordMarkers() {
        // The overlay is removed and dropped, so the next addLine builds a new, empty line.
        mMapView.getOverlays().remove(lineOverlay);
        lineOverlay = null;

        if (recordMarkers != null) {
            for (int i = 0; i < recordMarkers.size(); i++) {
                mItemOverlay.removeItem(recordMarkers.get(i));
            }
            // The lists are emptied but kept, so AddMarkers and the tap listener start again from
            // index 0.
            recordMarkers.clear();
            autoIds.clear();
        }
    }

    @Override
    public boolean clearSearchMarkers() {
        // Returns false when there are no search markers. Otherwise it drops the list and resets
        // the shared search state in ReviewMarkersInMapUtil.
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
        // Needs at least two items in the overlay and two record markers; with fewer it does
        // nothing.
        if (mItemOverlay == null || mItemOverlay.size() <= 1) {
            return;
        }

        if (recordMarkers == null || recordMarkers.size() <= 1) {
            return;
        }

        OverlayItem marker = recordMarkers.get(recordMarkers.size() - 1);
        // The last record marker is removed and added again with the end-pin icon and a
        // bottom-centre anchor.
        mItemOverlay.removeItem(marker);
        marker.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        marker.setMarker(getResources().getDrawable(R.drawable.automatic_end));
        mItemOverlay.addItem(marker);

        mMapView.postInvalidate();
    }

    /**
     * Works incrementally, like AddMarkers: only sites beyond the number already drawn are added.
     */
    @Override
    public void setSiteMarkers(final List<Site> sites) {
        if (sites == null || sites.size() == 0) {
            return;
        }

        int fromIndex = 0;

        if (siteMarkers != null && siteMarkers.size() > 0) {
            fromIndex = siteMarkers.size();
        }

        if (sites.size() <= fromIndex) {
            return;
        }

        Site site;
        for (int i = fromIndex; i < sites.size(); i++) {
            site = sites.get(i);
            MapOverlayItem mo = new MapOverlayItem(site.time, "", toGeoPoint(site.getLatLng()), null);
            mo.setMarker(getResources().getDrawable(R.drawable.icon_location_3));
            mItemOverlay.addItem(mo);
            if (siteMarkers == null) {
                siteMarkers = new ArrayList<>();
                siteIds = new ArrayList<>();
            }
            siteMarkers.add(mo);
            siteIds.add(site.id);
        }
    }

    @Override
    public void clearSiteMarkers() {
        if (siteMarkers == null) {
            return;
        }

        // Only site items are removed; record and search items on the shared overlay stay.
        for (int i = 0; i < siteMarkers.size(); i++) {
            mItemOverlay.removeItem(siteMarkers.get(i));
        }

        siteMarkers.clear();
        siteIds.clear();
    }

    @Override
    public void setMoveToLatLng(LatLng latLng) {
        // Converts the point with GPSUtil.getLocalLatLng before moving, unlike setCenter.
        mMapControl.animateTo(toGeoPoint(GPSUtil.getLocalLatLng(latLng)));
    }

    /**
     * Checks record markers first, but only in history mode; then search markers, but only while
     * they are shown; then sites. A match recentres the map and reports the id from the parallel
     * list, or the list index for search results. The tap is consumed even when nothing matches or
     * the listener is null.
     */
    private ItemizedIconOverlay.OnItemGestureListener<OverlayItem> onMarkerClickListener
            = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
        @Override
        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
            if (ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers && recordMarkers != null) {
                for (int i = 0; i < recordMarkers.size(); i++) {
                    if (item.equals(recordMarkers.get(i))) {
                        if (mapControlListener != null) {
                            mMapControl.animateTo(item.getPoint());
                            mapControlListener.onMapMarkerClicked(MainActivity.AUTO_MARKER, autoIds.get(i));
                            return true;
                        }
                    }
                }
            }

            if (poiMarkers != null && ReviewMarkersInMapUtil.getInstance().isShowSearchMarkers) {
                for (int i = 0; i < poiMarkers.size(); i++) {
                    if (item.equals(poiMarkers.get(i))) {
                        if (mapControlListener != null) {
                            mMapControl.animateTo(item.getPoint());
                            mapControlListener.onMapMarkerClicked(MainActivity.SEARCH_MARKER, i);
                            return true;
                        }
                    }
                }
            }

            if (siteMarkers != null) {
                for (int i = 0; i < siteMarkers.size(); i++) {
                    if (item.equals(siteMarkers.get(i))) {
                        if (mapControlListener != null) {
                            mMapControl.animateTo(item.getPoint());
                            mapControlListener.onMapMarkerClicked(MainActivity.SITE_MARKER, siteIds.get(i));
                            return true;
                        }
                    }
                }
            }

            return true;
        }

        @Override
        public boolean onItemLongPress(final int index, final OverlayItem item) {
            return false;
        }
    };

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
    }
}
