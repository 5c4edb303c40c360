/*
 * Hosts an AMap TextureMapView, passes the fragment lifecycle on to it, and draws four groups of
 * overlays: the user's location marker, up to five search-result markers, track record markers
 * joined by one polyline, and site markers. Each group lives in its own list, and autoId and
 * siteIds run alongside their marker lists index by index, so a marker click can be turned back
 * into an item id for mapControlListener. The inherited isPersonMovedMap flag decides whether a
 * new location fix recentres the camera: touches, searches, marker clicks and long presses set it,
 * while doLocation and the zoom buttons clear it. mMapView is only set in initView, so afterCreate
 * and initData rely on initView having run first.
 */
package com.syvetia.gvg.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.PoiItem;
import com.syvetia.gvg.R;
import com.syvetia.gvg.activity.MainActivity;
import com.syvetia.gvg.base.BaseMapFragment;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.openmap.IMapActivity;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.GPSUtil;
import com.syvetia.gvg.utils.LogUtil;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GaodeMapFragment extends BaseMapFragment implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, AMap.OnMapLongClickListener, AMap.OnMapTouchListener {
    private TextureMapView mMapView;
    private AMap aMap;
    /**
     * Zoom used by setCenter: 14 at first, then the camera's zoom after each finished camera
     * change.
     */
    private float zoomLevel = 14f;
    private Marker mLocMarker;
    private List<Marker> poiMarkers;
    private MapControlListener mapControlListener;
    private List<Marker> markers;
    /**
     * Item ids for the record markers: autoId.get(i) belongs to markers.get(i). Both lists are
     * created and cleared together.
     */
    private List<Integer> autoId;
    /**
     * Holds every point of the current track; null after clearRecordMarkers so that the next track
     * starts empty.
     */
    private PolylineOptions lineOptions;
    private Polyline trackLine;

    /**
     * True until the first onCameraChangeFinish; until then setCenter uses the stored zoomLevel,
     * not the camera's zoom.
     */
    private boolean isOnceLoc = true;

    private List<Marker> siteMarkers;
    /**
     * Site ids, index-aligned with siteMarkers.
     */
    private List<Integer> siteIds;

    public GaodeMapFragment() {
    }

    /**
     * The no-argument constructor leaves the listener null, so every callback below checks it for
     * null before use.
     */
    public GaodeMapFragment(MapControlListener mapControlListener) {
        this.mapControlListener = mapControlListener;
    }


    public static GaodeMapFragment newIntance(MapControlListener l) {
        return new GaodeMapFragment(l);
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gaode;
    }

    @Override
    protected void initView(View view) {
        // Points the map library's offline data directory at the app's offline folder, with a
        // trailing separator appended.
        MapsInitializer.sdcardDir = FileUtils.getOffLineGaodePath() + "/";
        mMapView = view.findViewById(R.id.gaode_map);
    }

    @Override
    public void initData() {
        mapType = IMapActivity.MapType.GaodeMap;
        aMap = mMapView.getMap();
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapLongClickListener(this);
        aMap.setOnMapTouchListener(this);
        // Zoom is clamped to the range 1 to 20.
        aMap.setMaxZoomLevel(20f);
        aMap.setMinZoomLevel(1f);

        // Centres on the last known point if there is one; if not, the camera stays where the map
        // starts.
        LatLng lastLocation = GPSUtil.getMainPoint();
        if (lastLocation != null) {
            setCenter(lastLocation);
        }
    }

    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        LogUtil.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        LogUtil.i(TAG, "onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.i(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view writes its state into the same bundle that afterCreate later hands back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void doLocation() {
        LatLng p = GPSUtil.getMainPoint();
        if (p != null) {
            isPersonMovedMap = false;
            setCenter(p);
        } else {
            ToastUtils.show(mActivity, getString(R.string.toast_locationning_tip));
        }
    }

    /**
     * Replaces the location marker and moves the camera there. Before the first camera change
     * finishes it uses zoomLevel (14); later it reads the camera's current zoom, so a recentre
     * keeps the user's zoom. Any exception, such as one from a null aMap, is only logged.
     */
    public void setCenter(LatLng p) {
        try {
            addLocationMarker(p);
            if (!isOnceLoc) {
                zoomLevel = aMap.getCameraPosition().zoom;
            }
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, zoomLevel));
        } catch (Exception e) {
            Log.w(TAG, "setCenter(LatLng p) error.");
        }
    }

    private void addLocationMarker(LatLng p) {
        // Removing the old marker first keeps at most one location marker on the map.
        if (mLocMarker != null) {
            mLocMarker.remove();
        }
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.person));
        MarkerOptions options = new MarkerOptions();
        options.icon(bitmap);
        options.anchor(0.5f, 0.5f);
        options.position(p);
        mLocMarker = aMap.addMarker(options);
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Raw GPS coordinates are converted with GPSUtil.getLocalLatLng before they are drawn. If
        // the user has moved the map, only the marker moves and the camera stays put.
        LatLng p = GPSUtil.getLocalLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
        if (!isPersonMovedMap) {
            setCenter(p);
        } else {
            addLocationMarker(p);
        }
    }

    @Override
    public void mapZoomIn() {
        // Zoom buttons count as a return to following the user, so later fixes recentre again.
        aMap.animateCamera(CameraUpdateFactory.zoomIn());
        isPersonMovedMap = false;
    }

    @Override
    public void mapZoomOut() {
        aMap.animateCamera(CameraUpdateFactory.zoomOut());
        isPersonMovedMap = false;
    }

    @Override
    public void setMapZoom(float zoom) {
        // Unlike the zoom buttons, this leaves isPersonMovedMap as it is.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }


    @Override
    public void searchPoi(List<PoiItem> poiItemList) {
        if (poiItemList != null) {
            if (poiMarkers == null){
                poiMarkers = new ArrayList<>();
            }else{
                for (Marker marker: poiMarkers) {
                    marker.remove();
                }
                poiMarkers.clear();
            }
            // At most five results are drawn: 8 results give 5 markers, 3 results give 3.
            int count = poiItemList.size() > 5 ? 5 : poiItemList.size();

            // One MarkerOptions is reused for every marker; each pass overwrites its icon and
            // position before addMarker.
            MarkerOptions markerOptions =  new MarkerOptions();
            markerOptions.anchor(0.5f ,1f);

            for (int i = 0; i < count; i++) {
                PoiItem poi = poiItemList.get(i);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        getResources().getIdentifier("poi_marker_" + (i+1),"drawable",getActivity().getPackageName()));

                markerOptions.anchor(0.5f, 1f);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                markerOptions.position(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
                Marker marker = aMap.addMarker(markerOptions);
                marker.setTitle(poi.getTitle());

                poiMarkers.add(marker);
            }

            isPersonMovedMap = true;
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiItemList.get(0).getLatLonPoint().getLatitude(), poiItemList.get(0).getLatLonPoint().getLongitude()), aMap.getCameraPosition().zoom));
        }
    }

    @Override
    public void AddMarkers(List<MyOverlayItem> lstOverlayItem) {
        if (lstOverlayItem == null || lstOverlayItem.size() == 0) return;

        int startIndex = 0;

        if (markers != null && markers.size() > 0){
            startIndex = markers.size();
        }

        if (lstOverlayItem.size() <= startIndex){
            return;
        }

        for(int i=startIndex; i<lstOverlayItem.size(); i++){
            addLine(lstOverlayItem.get(i));
            addMarker(lstOverlayItem.get(i));
        }

        // While history records are being shown, the camera follows the newest item and fixes stop
        // recentring it.
        if (ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers){
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lstOverlayItem.get(lstOverlayItem.size()-1).getLatLng(), aMap.getCameraPosition().zoom));
            isPersonMovedMap = true;
        }
    }

    @Override
    public void addRecordMarker(MyOverlayItem myOverlayItem) {
        addLine(myOverlayItem);
        addMarker(myOverlayItem);
    }

    /**
     * The icon depends on pType. "start" and "end" pins are anchored at their bottom centre, so
     * the tip sits on the point; any other type gets a round icon centred on the point. Each
     * marker's id is appended to autoId so the two lists keep the same index.
     */
    private void addMarker(MyOverlayItem item) {
        Bitmap bitmap = null;
        MarkerOptions markerOptions = new MarkerOptions();

        if (StringUtil.isEquals("start", item.pType)) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.automatic_start);

            markerOptions.anchor(0.5f, 1f);
        } else if (StringUtil.isEquals("end", item.pType)) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.automatic_end);

            markerOptions.anchor(0.5f, 1f);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.automatic_round);

            markerOptions.anchor(0.5f, 0.5f);
        }

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        markerOptions.position(item.getLatLng());

        Marker marker = aMap.addMarker(markerOptions);
        if (markers == null) {
            markers = new ArrayList<>();
            autoId = new ArrayList<>();
        }

        markers.add(marker);
        autoId.add(item.id);
    }

    private void initLineOptions() {
        if (lineOptions == null) {
            lineOptions = new PolylineOptions();
            lineOptions.color(getResources().getColor(R.color.colorPrimary));
            // Line width is 2 dp converted to pixels: density 3.0 gives 6 px, and density 1.5
            // gives 3 px.
            lineOptions.width((int) (getResources().getDisplayMetrics().density * 2));
        }
    }

    /**
     * lineOptions keeps every point since the last clear, so each call draws the whole track so far
     * as one polyline, in place of the previous one.
     */
    private void addLine(MyOverlayItem item) {
        initLineOptions();
        lineOptions.add(item.getLatLng());

        if (trackLine != null) {
            trackLine.remove();
        }
        trackLine = aMap.addPolyline(lineOptions);
    }

    @Override
    public void clearRecordMarkers() {
        if (markers != null) {
            for (int i = 0; i < markers.size(); i++) {
                Marker marker = markers.get(i);
                marker.remove();
            }
            markers.clear();
            autoId.clear();
        }

        if (lineOptions != null) {
            trackLine.remove();
            trackLine = null;
            lineOptions = null;
        }

    }

    @Override
    public boolean clearSearchMarkers() {
        if (poiMarkers == null) return false;

        for (Marker marker : poiMarkers) {
            marker.remove();
        }

        poiMarkers.clear();
        poiMarkers = null;

        ReviewMarkersInMapUtil.getInstance().setSearchDatas(null);
        ReviewMarkersInMapUtil.getInstance().isShowSearchMarkers = false;

        return true;
    }

    @Override
    public void setEndMarker() {
        if (markers != null && markers.size() > 1){
            Marker endMarker = markers.get(markers.size() - 1);
            MarkerOptions markerOptions = endMarker.getOptions();

            endMarker.remove();

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.automatic_end)));
            Marker endNewMarker = aMap.addMarker(markerOptions);

            markers.remove(markers.size() - 1);
            markers.add(endNewMarker);
        }
    }

    @Override
    public void setSiteMarkers(List<Site> siteList) {
        if(siteList == null || siteList.size() == 0)
            return;

        int startIndex = 0;

        if (siteMarkers != null && siteMarkers.size() > 0){
            startIndex = siteMarkers.size();
        }

        if (siteList.size() <= startIndex){
            return;
        }

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_location_3));

        for(int i = startIndex; i < siteList.size(); i++){
            MarkerOptions markerOptions =  new MarkerOptions();
            markerOptions.anchor(0.5f ,1f);
            markerOptions.icon(bitmapDescriptor);
            markerOptions.position(siteList.get(i).getLatLng());

            Marker marker = aMap.addMarker(markerOptions);
            marker.setTitle(siteList.get(i).time);

            if(siteMarkers == null){
                siteMarkers = new ArrayList<>();
                siteIds = new ArrayList<>();
            }

            siteMarkers.add(marker);
            siteIds.add(siteList.get(i).id);
        }
    }

    @Override
    public void clearSiteMarkers() {
        if (siteMarkers == null) return;

        for (Marker marker : siteMarkers) {
            marker.remove();
        }

        siteMarkers.clear();
        siteIds.clear();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The first finished camera change ends the fixed starting zoom. The current zoom is then
        // stored and reported to the listener.
        isOnceLoc = false;
        zoomLevel = aMap.getCameraPosition().zoom;

        if(mapControlListener != null){
            mapControlListener.zoomChanged(zoomLevel);
        }

        // marker type 3: report the new camera target as a long-press point
        if (ReviewMarkersInMapUtil.getInstance().clickedMarkerType == MainActivity.LONG_PRESS_MARKER){
            if(mapControlListener != null){
                mapControlListener.onMapLongPress(GPSUtil.getLocalLatLngReverse(cameraPosition.target));
            }
        }
    }

    /**
     * Only the user's drag or pinch counts as moving the map: camera moves made here (a recentre on
     * a fix, the zoom buttons) also end in onCameraChangeFinish.
     */
    @Override
    public void onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isPersonMovedMap = true;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers && markers != null){
            for(int i = 0; i < markers.size(); i++){
                if (marker.equals(markers.get(i)) && mapControlListener != null){
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getOptions().getPosition(), aMap.getCameraPosition().zoom));
                    isPersonMovedMap = true;

                    // type 0: history record marker
                    mapControlListener.onMapMarkerClicked(MainActivity.AUTO_MARKER, autoId.get(i));

                    return true;
                }
            }
        }

        if (poiMarkers != null && ReviewMarkersInMapUtil.getInstance().isShowSearchMarkers){
            for(int i = 0; i < poiMarkers.size(); i++){
                if (marker.equals(poiMarkers.get(i)) && mapControlListener != null){
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getOptions().getPosition(), aMap.getCameraPosition().zoom));
                    isPersonMovedMap = true;

                    // type 2: search result marker
                    mapControlListener.onMapMarkerClicked(MainActivity.SEARCH_MARKER, i);

                    return true;
                }
            }
        }

        if (siteMarkers != null ){
            for(int i = 0; i < siteMarkers.size(); i++){
                if (marker.equals(siteMarkers.get(i)) && mapControlListener != null){
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getOptions().getPosition(), aMap.getCameraPosition().zoom));
                    isPersonMovedMap = true;

                    // type 1: site marker
                    mapControlListener.onMapMarkerClicked(MainActivity.SITE_MARKER, siteIds.get(i));

                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onMapLongClick(final LatLng latLng) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getCameraPosition().zoom));
        isPersonMovedMap = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mapControlListener != null){
                    mapControlListener.onMapLongPress(GPSUtil.getLocalLatLngReverse(latLng));
                }
            }
        }, 500);

    }

    @Override
    public void setMoveToLatLng(LatLng latLng) {
        // The target is converted with GPSUtil.getLocalLatLng and the zoom is kept. As after a
        // long press, new fixes leave the camera on this point.
        isPersonMovedMap = true;
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(GPSUtil.getLocalLatLng(latLng), aMap.getCameraPosition().zoom));
    }
}
