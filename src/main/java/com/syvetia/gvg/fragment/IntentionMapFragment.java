/*
 * Shows an osmdroid map whose tiles come from Constants.INTENTION_TILE_SERVER, backed by a disk
 * cache and offline archive files. It draws the user's location, search results, recorded track
 * points joined by a line, and site markers on it. initData builds the MapView and every overlay,
 * so the other map methods need it to have run first. All markers share one item overlay, and each
 * group keeps a list that tapped items are compared against, with id lists kept parallel to those
 * lists. Long presses, drags, marker taps and zoom changes go to the MapControlListener given to
 * the constructor, when there is one.
 */
package com.syvetia.gvg.fragment;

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
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.base.BaseFragment;
import com.syvetia.gvg.base.BaseMapFragment;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.openmap.IMapActivity;
import com.syvetia.gvg.openmap.IntentionMapTileSource;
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
 * <p>
 * Description: intention map, tiles from Constants.INTENTION_TILE_SERVER
 * </p>
 *
 */
public class IntentionMapFragment extends BaseMapFragment {
    
    private MapView mMapView = null;

    private float mDensity = 1.0f;

    /**
     * Set by getTileSource and applied in setMapOption; getTileSource always leaves it true.
     */
    private boolean mScaledToDpi = false;

    @SuppressWarnings("unused")
    private float mInitZoom = 0;

    private IMapController mMapControl;

    /**
     * Layout container that the MapView is added to at runtime.
     */
    private LinearLayout ll_intention_map;
    private DisplayMetrics dm;

    private ResourceProxyImpl mResourceProxy;
    private MyLocationNewOverlay mLocationOverlay;
    
    //标记图层的MapItemizedIconOverlay
    private MapItemizedIconOverlay<OverlayItem> mItemOverlay;
    //自动轨迹markers
    private List<MapOverlayItem> recordMarkers;
    //自动轨迹的id
    private List<Integer> autoIds;
    /**
     * Created lazily by initLineOverlay and set back to null by clearRecordMarkers; it joins
     * recorded points in the order they are added.
     */
    private PolylineOverlay lineOverlay;
    //人工任务markers
    private List<MapOverlayItem> siteMarkers;
    /**
     * Ids of site markers, kept index-aligned with siteMarkers so that a tapped marker's position
     * gives its id.
     */
    private List<Integer> siteIds;
    //搜索markers
    private List<MapOverlayItem> poiMarkers;
    //自定义的标尺样式
    private ScaleBarOverlay mScaleBarOverlay;

    /**
     * Receives long presses, marker taps and zoom changes. It stays null with the no-argument
     * constructor, so every call site checks it first.
     */
    private MapControlListener mapControlListener;

    public IntentionMapFragment() {
    }

    public IntentionMapFragment(MapControlListener mapControlListener) {
        super();
        this.mapControlListener = mapControlListener;
    }

    /**
     * The listener is held only in the field, not in the arguments Bundle.
     */
    public static IntentionMapFragment newIntance(MapControlListener mapControlListener) {
        return new IntentionMapFragment(mapControlListener);
    }
    
    @Override
    protected void afterCreate(Bundle savedInstanceState) {
    }
    

    @Override
    protected void initView(View view) {
        // Kept so that getTileSource can read the screen density.
        dm = getActivity().getResources().getDisplayMetrics();
        ll_intention_map = view.findViewById(R.id.ll_intention_map);
    }

    @Override
    public void initData() {

        mapType = IMapActivity.MapType.IntentionMap;
        mResourceProxy = new ResourceProxyImpl(getActivity());
        
        final SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(getActivity());
        final TileWriter tileWriter = new TileWriter();

        // Tile modules are consulted in array order: tiles cached on disk, then archives in the
        // offline directory, then network download, whose tiles TileWriter stores on disk.
        MapTileFilesystemProvider fileSystemProvider = new MapTileFilesystemProvider(simpleReceiver, null);
        MapTileFileArchiveProvider fileArchiveProvider = new MapTileFileArchiveProvider(simpleReceiver, null, findArchiveFiles());
        NetworkAvailabliltyCheck check = new NetworkAvailabliltyCheck(getActivity());
        MapTileDownloader mapTileDownloader = new MapTileDownloader(null, tileWriter, check);
        MapTileModuleProviderBase[] list = new MapTileModuleProviderBase[3];
        list[0] = fileSystemProvider;
        list[1] = fileArchiveProvider;
        list[2] = mapTileDownloader;
        MapTileProviderArray tileProviderArray = new MapTileProviderArray(getTileSource(), simpleReceiver, list);
        mMapView = new MapView(getActivity(), mResourceProxy, tileProviderArray);
        mMapControl = mMapView.getController();
        mMapView.setMultiTouchControls(true);
        // The view allows zoom 1 to 20, while the tile source declares levels 0 to 15.
        mMapView.setMaxZoomLevel(20);
        mMapView.setMinZoomLevel(1);
        ll_intention_map.addView(mMapView);


        // Clears the tile cache and sets the tile source again, this time with dpi scaling
        // applied.
        setMapOption();


        // 添加事件监听
        mMapView.getOverlayManager().add(new Overlay(getActivity()) {

            /**
             * 单击地图
             */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {


                return super.onSingleTapConfirmed(event, mapView);
            }

            /**
             * 长按地图
             */
            @Override
            public boolean onLongPress(MotionEvent event, MapView mapView) {
                // Turns the pressed pixel into map coordinates and pans there. The listener is
                // told 500 ms later, with the point passed through GPSUtil.getLocalLatLngReverse.
                final GeoPoint gp = (GeoPoint) mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
                mMapControl.animateTo(gp);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {                        
                        if(mapControlListener != null){
                            mapControlListener.onMapLongPress(GPSUtil.getLocalLatLngReverse(new LatLng(gp.getLatitude() , gp
                                .getLongitude())));    
                        }
                    }
                }, 500);
                
                return super.onLongPress(event, mapView);
            }

            /**
             * 触摸地图
             */
            float startX , startY;
            // startX and startY hold the press position between ACTION_DOWN and ACTION_UP of one
            // gesture.
            @Override
            public boolean onTouchEvent(MotionEvent event, MapView mapView) {


                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release more than 50 px from the press on either axis counts as a drag.
                    // For example, down at (100,100) and up at (130,170) gives 30 and 70, which is
                    // a drag; up at (120,130) gives 20 and 30, which is ignored.
                    float endX = Math.abs(event.getX() - startX);
                    float endY = Math.abs(event.getY() - startY);

                    LogUtil.d(BaseFragment.TAG, "setOnMapTouchListener x=" + endX + ", y=" + endY);
                    // 地图滑动太微赚不作任何操作
                    if ((endX) > 50 || (endY) > 50) {
                        // 如果正在跟随地图，需要关闭跟随，否则滑动后地图会跳转回当前位置
                        if (mLocationOverlay.isFollowLocationEnabled()) {
                            mLocationOverlay.disableFollowLocation();
                        }
                        // When the last tapped marker is of the long-press kind, a drag reports
                        // the new map centre as the long-press point.
                        if (ReviewMarkersInMapUtil.getInstance().clickedMarkerType == MainActivity.LONG_PRESS_MARKER) {
                            if(mapControlListener != null){
                                mapControlListener.onMapLongPress(GPSUtil.getLocalLatLngReverse(new LatLng(mapView.getMapCenter()
                                        .getLatitude() , mapView.getMapCenter().getLongitude()))); 
                            }
                        }
                    }

                }
                
                // Runs on every touch event, not only on releases, so the listener is also told
                // about zoom changes from pinches.
                if(mapControlListener != null){
                    mapControlListener.zoomChanged(getZoom());
                }

                return super.onTouchEvent(event, mapView);
            }

            // Draws nothing; this overlay exists only to receive gestures.
            @Override
            protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
            }
        });




        // The location overlay starts without following. doLocation turns following on, and a drag
        // turns it off.
        mLocationOverlay = new LocationOverlay(new GpsMyLocationProvider(getActivity()), mMapView, new ResourceProxyImpl(getActivity()), IntentionMapFragment.this,
                mapType);
        mLocationOverlay.setPersonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.person));
        mMapView.getOverlays().add(mLocationOverlay);
        mLocationOverlay.disableFollowLocation();

        // One item overlay holds every marker group; the click listener tells the groups apart by
        // comparing items against the stored lists.
        mItemOverlay = new MapItemizedIconOverlay<OverlayItem>(getActivity(), new ArrayList<OverlayItem>(), onMarkerClickListener);

        mMapView.getOverlays().add(mItemOverlay);
        
        // The x offset is half a centimetre in pixels plus 6dp; for example, xdpi 254 gives
        // 254/2.54/2 = 50 px plus 6dp. The y offset sits 90dp above the display height.
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        mScaleBarOverlay = new ScaleBarOverlay(mMapView);
        mScaleBarOverlay.setCentred(true);
        mScaleBarOverlay.setMaxLength(1);
        mScaleBarOverlay.setScaleBarOffset((int) (mScaleBarOverlay.xdpi / 2.54 / 2 + CommentUtil.getdip2px(getActivity() , 6)) , height - CommentUtil.getdip2px(getActivity(), 90));
        mMapView.getOverlays().add(mScaleBarOverlay);

    }
    
    @Override
    public LatLng getMainPoint() {
        return GPSUtil.getMainPoint();
    }
    
    /**
     * Needs mMapView, which initData creates.
     */
    public float getZoom(){
        return mMapView.getZoomLevel();
    }
    
    /**
     * 地图标记点击监听器
     */
    private ItemizedIconOverlay.OnItemGestureListener<OverlayItem> onMarkerClickListener = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

        // Groups are checked in a fixed order. Record markers are checked only while history
        // markers are shown, search markers only while search markers are shown, and then site
        // markers. A match pans to the marker and reports its group with the id from the parallel
        // list. Every path returns true, so the tap is always consumed; with no listener a match
        // is passed over and the search goes on.
        @Override
        public boolean onItemSingleTapUp(int index, OverlayItem item) {
            if(ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers){ 
                if(recordMarkers != null){
                    //判断是否是点击的是自动轨迹中的marker
                    for(int i = 0 ; i < recordMarkers.size() ; i++){
                     
                            if(item.equals(recordMarkers.get(i))){
                                if(mapControlListener != null){
                                    mMapControl.animateTo(item.getPoint());
                                    mapControlListener.onMapMarkerClicked(MainActivity.AUTO_MARKER, autoIds.get(i));
                                    return true;
                                }
                            }
                            
                    } 
                }
            }
            if(poiMarkers != null){
                //判断是否是点击的搜索点中的marker
                if(ReviewMarkersInMapUtil.getInstance().isShowSearchMarkers){
                
                    for(int i = 0 ; i < poiMarkers.size() ; i++){
                        if(item.equals(poiMarkers.get(i))){
                            if(mapControlListener != null){
                                mMapControl.animateTo(item.getPoint());
                                // Search results have no id list, so the position i is sent
                                // instead; it follows the order of the PoiItem list given to
                                // searchPoi.
                                mapControlListener.onMapMarkerClicked(MainActivity.SEARCH_MARKER, i);
                                return true;
                            }
                        }
                    }
                    
                }
            }
            if(siteMarkers != null){
                //判断是否是点击的人工任务中的marker
                for(int i = 0 ; i < siteMarkers.size() ; i++){
                    if(item.equals(siteMarkers.get(i))){
                        if(mapControlListener != null){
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
        public boolean onItemLongPress(int index, OverlayItem item) {
            // Long presses on markers are not handled here and pass on to other overlays.
            return false;
        }
    };

    /**
     * Dropping cached tiles before setting the source again means tiles that were already drawn
     * are fetched again from the providers.
     */
    private void setMapOption() {

        LogUtil.d(TAG, "DisplayMetrics.density=" + dm.density + ",256 * dm.density=" + 256 * dm.density + ", mDensity=" + mDensity);
        mMapView.getTileProvider().clearTileCache();
        LogUtil.d(TAG, "清理tile缓存........");


        mMapView.setTileSource(getTileSource());
        mMapView.setTilesScaledToDpi(mScaledToDpi);

        LogUtil.d(TAG, "setMapOption mMapType=google地形图, mScaledToDpi=" + mScaledToDpi);
    }

    private ITileSource getTileSource() {

        // mDensity is the screen density capped at 1.5, so 3.0 becomes 1.5 and 1.0 stays 1.0. The
        // tile source has zoom 0 to 15, 256 px tiles, .png files and one base URL.
        mDensity = dm.density;
        mScaledToDpi = false;
        if (dm.density > 1.50f) {
            mDensity = 1.5f;
        }

        String url = Constants.INTENTION_TILE_SERVER;
        IntentionMapTileSource tileSource = new IntentionMapTileSource("Mapnik", 0,
                15, 256, ".png", new String[] {url});

        // Always ends true, so tiles are scaled to the screen density.
        mScaledToDpi = true;

        return tileSource;
    }

    /**
     * Pans without converting the coordinates. Any exception, such as one from a null point in
     * toGeoPoint, is only logged.
     */
    public void setCenter(LatLng latLng) {
        try {
            mMapControl.animateTo(toGeoPoint(latLng));
        } catch (Exception e) {
            Log.w(TAG, "setCenter(LatLng p) error.");
        }
    }

    /**
     * Both converters copy latitude and longitude as they are, with no coordinate conversion.
     */
    public static LatLng toLatLng(IGeoPoint gp) {
        return new LatLng(gp.getLatitude(), gp.getLongitude());
    }

    public static GeoPoint toGeoPoint(LatLng latLng) {
        return new GeoPoint(latLng.latitude, latLng.longitude);
    }

    /**
     * Files that ArchiveFileFactory can't open return null and are skipped. A missing or
     * unlistable directory yields an empty array.
     */
    private IArchiveFile[] findArchiveFiles() {
        final ArrayList<IArchiveFile> files = new ArrayList<IArchiveFile>();
        if (FileUtils.getOffLineIntentionDir() != null) {
            final File[] dirFiles = FileUtils.getOffLineIntentionDir().listFiles();

            if (dirFiles != null) {
                for (final File file : dirFiles) {
                    final IArchiveFile archiveFile = ArchiveFileFactory.getArchiveFile(file);
                    if (archiveFile == null) {
                        // Not a supported file type
                        continue;
                    }
                    files.add(archiveFile);
                }
            }
        }

        return files.toArray(new IArchiveFile[files.size()]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume recentres on GPSUtil's main point when there is one, and restarts the
        // location updates that onPause stops.
        LatLng center = getMainPoint();
        if (center != null) {
            mMapControl.setCenter(IntentionMapFragment.toGeoPoint(center));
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

    /**
     * 开始定位 地图中心点为当前点
     */
    @Override
    public void doLocation() {
        // Following is turned on first. If there is no main point yet, a toast is shown and the
        // map is not moved.
        mLocationOverlay.enableFollowLocation();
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
        // The zoom buttons report the new level the same way touches do.
        if(mapControlListener != null){
            mapControlListener.zoomChanged(getZoom());
        }
    }

    @Override
    public void mapZoomOut() {
        mMapControl.zoomOut();
        if(mapControlListener != null){
            mapControlListener.zoomChanged(getZoom());
        }
    }

    @Override
    public void setMapZoom(float zoom) {
        // Fractional zoom is truncated, so 15.7 becomes 15.
        mMapControl.setZoom((int) zoom);
    }
    
    @Override
    public void searchPoi(List<PoiItem> items) {
        // A null list leaves the existing search markers in place; a non-null list, even an empty
        // one, replaces them.
        if(items != null){
            if(poiMarkers == null){
                poiMarkers = new ArrayList<MapOverlayItem>();    
            }else{
                //先清除
                for (MapOverlayItem marker : poiMarkers) {
                    mItemOverlay.removeItem(marker);
                }
                poiMarkers.clear();
            }
            

            for(int i = 0 ; i < items.size() ; i++){
                PoiItem poiItem = items.get(i);
                LatLng temp = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
                // The position goes through GPSUtil.getLocalLatLngReverse and then
                // GPSUtil.getLocalLatLng; the snippet stores the result as "lat,lng,0".
                LatLng poiPoint = GPSUtil.getLocalLatLng(GPSUtil.getLocalLatLngReverse(temp));
                MapOverlayItem mapOverlayItem = new MapOverlayItem(poiItem.getTitle(), poiPoint.latitude + "," + poiPoint.longitude
                            + ",0", toGeoPoint(poiPoint), null);
                // Icons are looked up by name, with item i using poi_marker_(i+1), so the first
                // result uses poi_marker_1. A position with no such drawable gives identifier 0,
                // and getDrawable then throws.
                mapOverlayItem.setMarker(getResources().getDrawable(getResources().getIdentifier("poi_marker_" + (i + 1), "drawable", getActivity().getPackageName())));
                mItemOverlay.addItem(mapOverlayItem);
                poiMarkers.add(mapOverlayItem);   
            }
        }
    }
    
    @Override
    public void AddMarkers(List<MyOverlayItem> data) {
        // data is treated as a growing list: only entries past the number of record markers
        // already drawn are added. For example, 3 drawn and 5 given adds indices 3 and 4, while a
        // list no longer than what is drawn changes nothing.
        if(data != null && data.size() != 0){
            int markerNum = 0;
            if(recordMarkers != null){
                markerNum = recordMarkers.size() > 0 ? recordMarkers.size() : markerNum;
            }
            if(data.size() <= markerNum){
                return; 
            }
            
            for(int i = markerNum ; i < data.size() ; i++){
                // Each point extends the line before its marker is placed.
                addLine(data.get(i));
                addMarker(data.get(i));
            }
            
            mMapView.postInvalidate();
            
            //当跟随人移动地图时刷新
            if(ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers){
    
                // While history markers are shown, the map pans to the newest point and
                // isPersonMovedMap is set.
                mMapControl.animateTo(toGeoPoint(data.get(data.size() -1).getLatLng()));
                isPersonMovedMap = true;    
            }
            
        }
    }
    
    @Override
    public void addRecordMarker(MyOverlayItem data){
        // Adds a single point without the count check that AddMarkers makes.
        addLine(data);
        addMarker(data);
        mMapView.postInvalidate();
    }
    
    private void addMarker(MyOverlayItem data){
        MapOverlayItem mapOverlayItem = new MapOverlayItem("", data.getLocation(), toGeoPoint(data.getLatLng()), data);
        Drawable marker = null;
        // pType values "start" and "end" get their own drawables anchored at the bottom centre;
        // any other value gets a round marker anchored at its centre.
        if(StringUtil.isEquals("start", data.pType)){
            marker = getResources().getDrawable(R.drawable.automatic_start);
            mapOverlayItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER); 
        }else if (StringUtil.isEquals("end", data.pType)) {
            marker = getResources().getDrawable(R.drawable.automatic_end);
            mapOverlayItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER); 
        } else {
            marker = getResources().getDrawable(R.drawable.automatic_round);
            mapOverlayItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER); 
        }
        mapOverlayItem.setMarker(marker);
        mItemOverlay.addItem(mapOverlayItem);
        // recordMarkers and autoIds are created together and appended together, so index i of each
        // refers to the same point.
        if(recordMarkers == null){
            recordMarkers = new ArrayList<MapOverlayItem>();
            autoIds = new ArrayList<Integer>();
        }
        recordMarkers.add(mapOverlayItem);
        autoIds.add(data.id);
    }
    
    private void addLine(MyOverlayItem data){
        initLineOverlay();
        lineOverlay.addPoint(toGeoPoint(data.getLatLng()));
    }
    
    /**
     * The line width is 2dp converted to pixels and truncated, so density 2.75 gives 5 px.
     */
    private void initLineOverlay(){
        if(lineOverlay == null){
            lineOverlay = new PolylineOverlay(mActivity);
            lineOverlay.setMapView(mMapView);
            lineOverlay.setColor(getResources().getColor(R.color.colorPrimary));
            lineOverlay.setWidth((int)(2 * getResources().getDisplayMetrics().density));
            lineOverlay.setPoints(new ArrayList<>());
            mMapView.getOverlays().add(lineOverlay);
        }
    }

    @Override
    public void clearRecordMarkers() {
        // Setting lineOverlay to null makes the next addLine build a new line. The lists are
        // emptied but kept, and AddMarkers then reads them as zero markers drawn.
        mMapView.getOverlays().remove(lineOverlay);
        lineOverlay = null;
        if(recordMarkers != null){
            for(int i = 0 ; i < recordMarkers.size() ; i++){
                mItemOverlay.removeItem(recordMarkers.get(i)); 
            }
            recordMarkers.clear();
            autoIds.clear();
        }
    }
    
    @Override
    public boolean clearSearchMarkers() {
        // Returns whether there was anything to clear. It also resets the search data and flag in
        // ReviewMarkersInMapUtil.
        if(poiMarkers == null){
            return false;
        }else{
            for(int i = 0 ; i < poiMarkers.size() ; i++){
                mItemOverlay.removeItem(poiMarkers.get(i));  
            }    
            poiMarkers.clear();
            poiMarkers = null;
            ReviewMarkersInMapUtil.getInstance().setSearchDatas(null);
            ReviewMarkersInMapUtil.getInstance().isShowSearchMarkers = false;
            return true;
        }
    }
    
    @Override
    public void setEndMarker(){
        // Needs more than one item on the overlay and more than one record marker. The last record
        // marker is removed, given the end drawable with a bottom-centre hotspot, and added back.
        if(mItemOverlay != null && mItemOverlay.size() > 1){
            //把轨迹的最后一个marker变成终点marker样式
            if(recordMarkers != null && recordMarkers.size() > 1){
                OverlayItem endMaker = recordMarkers.get(recordMarkers.size() - 1);
                mItemOverlay.removeItem(endMaker);
                endMaker.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER); 
                endMaker.setMarker(getResources().getDrawable(R.drawable.automatic_end));
                mItemOverlay.addItem(endMaker);
                mMapView.postInvalidate();
            }
        }

    }
    
    @Override
    public void setSiteMarkers(List<Site> data){
        if(data == null || data.size() == 0){
            return;
        }else{
            
            // Same incremental rule as AddMarkers: only entries past the current number of site
            // markers are added.
            int markerNum = 0;
            if(siteMarkers != null){
                markerNum = siteMarkers.size() > 0 ? siteMarkers.size() : markerNum;
            }
            if(data.size() <= markerNum){
                return;
            }
            
            for(int i = markerNum ; i < data.size() ; i++){
                // The title is the site's time and the snippet is empty; the site's position is
                // used without conversion.
                MapOverlayItem mapOverlayItem = new MapOverlayItem(data.get(i).time, "", toGeoPoint(data.get(i).getLatLng()), null);
                mapOverlayItem.setMarker(getResources().getDrawable(R.drawable.icon_location_3));
                mItemOverlay.addItem(mapOverlayItem);
                if(siteMarkers == null){
                    siteMarkers = new ArrayList<MapOverlayItem>(); 
                    siteIds = new ArrayList<Integer>();
                }
                siteMarkers.add(mapOverlayItem);
                siteIds.add(data.get(i).id);
            }
            
        }
        
    }

    @Override
    public void clearSiteMarkers() {
        // The lists are emptied but kept, so a later setSiteMarkers adds again from index 0.
        if(siteMarkers == null){
            return;
        }else{
            for(int i = 0 ; i < siteMarkers.size() ; i++){
                mItemOverlay.removeItem(siteMarkers.get(i)); 
            }
            siteMarkers.clear();
            siteIds.clear();
        }
        
        
    }

    @Override
    public void setMoveToLatLng(LatLng pt) {
        // Unlike setCenter, this passes the point through GPSUtil.getLocalLatLng before panning.
        mMapControl.animateTo(toGeoPoint(GPSUtil.getLocalLatLng(pt)));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_intention_map;
    }





}
