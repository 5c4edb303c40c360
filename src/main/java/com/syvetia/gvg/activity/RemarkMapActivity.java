/*
 * Lets the user pick a nearby place on an AMap map. One location fix places a person marker,
 * centres the camera and runs a POI search within 5000 m; the results fill the list. Tapping a row
 * selects it and moves the camera there, while dragging the map repeats the search around the new
 * camera target. Done returns the selected item's position, converted by
 * GPSUtil.getLocalLatLngReverse, and its snippet plus title as the result. The MapView lifecycle
 * calls are forwarded from the activity's own.
 */
package com.syvetia.gvg.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.syvetia.gvg.R;
import com.syvetia.gvg.adapter.RemarkMapAdapter;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.utils.AMapLocUtils;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.GPSUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;

import java.util.List;

public class RemarkMapActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener {
    private MapView gaode_map;
    private AMap mAMap;
    private LatLonPoint searchCenter;
    private double altitude;
    private String city;
    private Marker mLocMarker;
    private PoiResult poiResult;
    private PoiSearch poiSearch;
    /**
     * When false, the next onCameraChangeFinish skips the search. A list tap clears it before its
     * camera move so the list is not replaced, and every finished camera change sets it back to
     * true.
     */
    private boolean isMoveMap = false;
    private List<PoiItem> poiItems;
    private RemarkMapAdapter adapter;
    private FrameLayout fl_pbar;
    private ListView lv_poi;
    private TextView tv_empty_tip;
    private ImageView iv_location;

    @Override
    public int getContentViewId() {
        return R.layout.activity_remark_map;
    }

    @Override
    public void initView() {
        // Points the map SDK's offline data directory at the app's offline Gaode path, with a
        // trailing slash.
        MapsInitializer.sdcardDir= FileUtils.getOffLineGaodePath() + "/";
        new TitleBarUtils(this)
                .setTitle(R.string.activity_map_remark_title)
                .setDefaultLeftImageListener()
                .setRightText(R.string.done)
                .setRightTextListener(this);
        iv_location = findViewById(R.id.iv_location);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);
        gaode_map = findViewById(R.id.gaode_map);
        lv_poi = findViewById(R.id.lv_poi);
        fl_pbar = findViewById(R.id.fl_pbar);
        iv_location.setOnClickListener(this);
        fl_pbar.setOnClickListener(this);
        lv_poi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isMoveMap=false;
                adapter.setSelected(position);
                // Zoom 20 is the same close level initMapView sets at start.
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        poiItems.get(position).getLatLonPoint().getLatitude(),
                        poiItems.get(position).getLatLonPoint().getLongitude()), 20));
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The MapView has to get onCreate with the saved state before getMap is called in
        // initMapView.
        gaode_map.onCreate(savedInstanceState);
        adapter = new RemarkMapAdapter(mContext);
        lv_poi.setAdapter(adapter);
        // The progress overlay stays up until onPoiSearched hides it.
        fl_pbar.setVisibility(View.VISIBLE);

        initMapView();
    }

    private void initMapView() {
        // The map, its camera listener and the starting zoom are set up only once, but location
        // runs on every call.
        if (mAMap == null) {
            mAMap = gaode_map.getMap();
            mAMap.setOnCameraChangeListener(this);
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(20));
        }

        location();
    }

    private void location() {
        // Requests a single fix; the callback stores the search centre, altitude and city code
        // that doSearchQuery reads.
        AMapLocUtils.newIntance().setOnceLocation(true).getLonLat(mContext, new AMapLocUtils.LonLatListener() {
            @Override
            public void getLonLat(AMapLocation aMapLocation) {
                searchCenter = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                altitude = aMapLocation.getAltitude();
                city = aMapLocation.getCityCode();

                // Removing the old marker keeps one person marker on the map when the location
                // button is pressed again.
                if (null != mLocMarker) {
                    mLocMarker.remove();
                }
                BitmapDescriptor icon = BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.person));
                MarkerOptions locOption = new MarkerOptions();
                locOption.icon(icon);
                //设置Marker的锚点，即Marker的位置点
                locOption.anchor(0.5f, 0.5f);
                locOption.position(new LatLng(searchCenter.getLatitude(), searchCenter.getLongitude()));
                mLocMarker = mAMap.addMarker(locOption);
                // Re-centres on the fix but keeps whatever zoom the camera already has.
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(searchCenter.getLatitude(), searchCenter.getLongitude()), mAMap.getCameraPosition().zoom));
                doSearchQuery();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (CommentUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.iv_location://定位
                location();
                break;
            case R.id.tv_right:
                // Done does nothing but show a tip until a search has returned at least one item.
                if (poiItems == null || poiItems.size() < 1) {
                    ToastUtils.show(mContext, R.string.toast_seaching_tip);
                    return;
                }
                Intent intent = new Intent();
                // Guards against a selected index left over from a longer, earlier result list.
                if(adapter.getSelectedIndex() >= poiItems.size()) return;
                PoiItem poiItem = poiItems.get(adapter.getSelectedIndex());
                intent.putExtra("latLng", GPSUtil.getLocalLatLngReverse(new LatLng(poiItem.getLatLonPoint().getLatitude(),
                        poiItem.getLatLonPoint().getLongitude())));
                // The snippet and title are joined with no separator.
                intent.putExtra("address",  poiItem.getSnippet() + poiItem.getTitle());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        gaode_map.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        gaode_map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gaode_map.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gaode_map.onDestroy();
    }

    /**
     * Empty keyword and empty type with the city code give an all-category nearby search, capped
     * at 50 items per page. The bound is a 5000 m circle around searchCenter, with true asking for
     * distance-sorted results. Without a centre no search starts and the overlay is left as it is.
     */
    protected void doSearchQuery() {
        PoiSearch.Query query = new PoiSearch.Query("", "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
        query.setPageSize(50);// 设置每页最多返回多少条poiitem
        if (searchCenter != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(searchCenter, 5000, true));//设置周边搜索的中心点以及区域

            poiSearch.searchPOIAsyn();// 异步搜索
            fl_pbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        fl_pbar.setVisibility(View.GONE);
        // On a failed search the old poiItems and list stay as they are, and only the failure tip
        // is shown.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            // poiItems and the list are replaced even when empty, so Done then shows the searching
            // tip and no old row is left to tap.
            poiItems = result.getPois();// 取得第一页的poiitem数据
            if (poiItems != null && poiItems.size() > 0) {
                tv_empty_tip.setVisibility(View.GONE);
                adapter.setDatas(poiItems);
            }else {
                adapter.setDatas(poiItems);
                tv_empty_tip.setText(R.string.unseach_nearby_adress);
                tv_empty_tip.setVisibility(View.VISIBLE);
            }
        }else {
            tv_empty_tip.setText(R.string.toast_search_failed_tip);
            tv_empty_tip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single-item lookups are not used; the method is required by OnPoiSearchListener.
     */
    @Override
    public void onPoiItemSearched(PoiItem item, int rcode) {

    }

    /**
     * Searching waits for the move to finish, so in-progress camera changes are ignored.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Re-centres the search on the camera target after a user drag. The list-tap path clears
     * isMoveMap first, so selecting a row does not trigger a new search.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if(isMoveMap) {
            LatLng latlng = cameraPosition.target;
            searchCenter = new LatLonPoint(latlng.latitude, latlng.longitude);
            doSearchQuery();
        }
        isMoveMap = true;
    }


}
