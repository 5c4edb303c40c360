/*
 * Shows the AMap offline map manager's province and city lists and the maps already downloaded, on
 * two pages that radio buttons switch between. initData creates the OfflineMapManager with this
 * activity as download listener and loaded listener, but the two list adapters are only built in
 * onVerifyComplete. Download, update and remove callbacks do not touch the views directly; they
 * post UPDATE_LIST or SHOW_MSG to the handler, which refreshes both adapters or shows a toast.
 * pageType records the visible page, and pull-to-refresh and the empty-state text both follow it.
 */
package com.syvetia.gvg.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.syvetia.gvg.R;
import com.syvetia.gvg.adapter.GaodeAllCityAdapter;
import com.syvetia.gvg.adapter.GaodeDownloadedAdapter;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.utils.LogUtil;
import com.syvetia.gvg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class OffLineGaodeMapActivity extends BaseActivity implements OfflineMapManager.OfflineMapDownloadListener,
        OfflineMapManager.OfflineLoadedListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener{


    private ImageView iv_back;


    private RadioButton rb_download, rb_city_list;
    private ListView list_download;
    private ExpandableListView list_city_list;
    private TextView tv_empty;
    private GaodeDownloadedAdapter downLoadedAdapter;
    private GaodeAllCityAdapter allCityAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Message codes read by the handler; DISMISS_INIT_DIALOG only re-posts UPDATE_LIST.
     */
    private static final int SHOW_MSG = 1;
    private static final int UPDATE_LIST = 0;
    private static final int DISMISS_INIT_DIALOG = 2;
    /**
     * 0 means the downloaded page and 1 the all-city page, as set by changePage and read by
     * onRefresh and the update methods.
     */
    private int pageType = 0;
    private static final int SHOW_INIT_DIALOG = 3;
    /**
     * Created in initData and destroyed in onDestroy; both adapters share this instance.
     */
    private OfflineMapManager amapManager = null;
    /**
     * The same list object is handed to allCityAdapter and rebuilt in place by
     * initProvinceListAndCityMap, so a rebuild changes the adapter's data before setProvinceList
     * is called.
     */
    List<OfflineMapProvince> provinceList = new ArrayList<OfflineMapProvince>();



    @Override
    public int getContentViewId() {
        return R.layout.activity_off_line_gaode_map;
    }

    @Override
    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rb_download = findViewById(R.id.rb_download);
        rb_city_list = findViewById(R.id.rb_city_list);
        list_download = findViewById(R.id.list_download);
        list_city_list = findViewById(R.id.list_city_list);
        tv_empty = findViewById(R.id.tv_empty);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        rb_download.setOnClickListener(this);
        rb_city_list.setOnClickListener(this);

        //给下载列表和全国列表添加下拉刷新监听器
        SwpipeListViewOnScrollListener onScrollListener = new SwpipeListViewOnScrollListener(refreshLayout);
        // A single listener instance serves both lists, so pull-to-refresh is enabled only while
        // the list being scrolled is at its very top.
        list_city_list.setOnScrollListener(onScrollListener);
        list_download.setOnScrollListener(onScrollListener);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The lists are not built here; they wait for onVerifyComplete, which the loaded listener
        // registered on the next line receives.
        amapManager = new OfflineMapManager(this, this);
        amapManager.setOnOfflineLoadedListener(this);


    }

    /**
     * Builds the grouped province list and makes the adapter handle expand and collapse;
     * setGroupIndicator(null) removes the default group arrow.
     */
    private void initAllCitylist() {

        initProvinceListAndCityMap();
        allCityAdapter = new GaodeAllCityAdapter(provinceList, amapManager, this);
        list_city_list.setAdapter(allCityAdapter);
        list_city_list.setOnGroupCollapseListener(allCityAdapter);
        list_city_list.setOnGroupExpandListener(allCityAdapter);
        list_city_list.setGroupIndicator(null);
    }

    private void initDownloadedList() {

        downLoadedAdapter = new GaodeDownloadedAdapter(this, amapManager);
        list_download.setAdapter(downLoadedAdapter);
    }

    /**
     * Created on the thread that builds the activity, so the manager callbacks reach the adapters
     * and toasts through its message queue; SHOW_MSG expects a String in msg.obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIST:
                    allCityAdapter.notifyDataSetChanged();
                    downLoadedAdapter.notifyDataChange();
                    break;
                case DISMISS_INIT_DIALOG:
                    handler.sendEmptyMessage(UPDATE_LIST);
                    break;
                case SHOW_MSG:
                    String msgContent = (String) msg.obj;
                    ToastUtils.show(OffLineGaodeMapActivity.this, msgContent);
                    break;

            }
        }
    };


    @Override
    public void onDownload(int status, final int completeCode, final String downName) {
        switch (status) {
            case OfflineMapStatus.LOADING: // 下载中
                Log.d("amap-download", "download: " + completeCode + "%," + downName);
                break;
            case OfflineMapStatus.UNZIP: // 解压中
                Log.d("amap-unzip", "unzip: " + completeCode + "%," + downName);
                break;
            case OfflineMapStatus.WAITING: // 等待中
                Log.d("amap-waiting", "WAITING: " + completeCode + "%," + downName);
                break;
            case OfflineMapStatus.PAUSE: // 暂停
                Log.d("amap-pause", "pause: " + completeCode + "%," + downName);
                break;
            case OfflineMapStatus.ERROR: // 错误
                Log.e("amap-download", "download:  ERROR " + downName);
                break;
            case OfflineMapStatus.EXCEPTION_AMAP:
                Log.e("amap-download", "download:  EXCEPTION_AMAP " + downName);
                break;
            case OfflineMapStatus.EXCEPTION_NETWORK_LOADING:
                Log.e("amap-download", "download:  EXCEPTION_NETWORK_LOADING " + downName);
                ToastUtils.show(this,"网络异常", Toast.LENGTH_SHORT);
                amapManager.pause();
                break;
            case OfflineMapStatus.EXCEPTION_SDCARD:
                Log.e("amap-download", "download:  EXCEPTION_SDCARD " + downName);
                break;
            default:
                break;
        }
        // Sent for every status, including unknown ones, so progress and state changes appear in
        // both lists.
        handler.sendEmptyMessage(UPDATE_LIST);
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String name) {

        LogUtil.i(TAG, "onCheckUpdate " + name + " : " + hasNew);
        Message message = new Message();
        message.what = SHOW_MSG;
        message.obj = "CheckUpdate " + name + " : " + hasNew;
        handler.sendMessage(message);


    }

    @Override
    public void onRemove(boolean success, String name, String describe) {
        LogUtil.i(TAG, "onRemove " + name + " : " + success + " , " + describe);

        // Refreshes the lists first, then queues the toast; both messages are handled in that
        // order.
        handler.sendEmptyMessage(UPDATE_LIST);


        Message message = new Message();
        message.what = SHOW_MSG;
        message.obj = "onRemove " + name + " : " + success + " , " + describe;
        handler.sendMessage(message);
    }

    @Override
    public void onVerifyComplete() {
        initDownloadedList();
        initAllCitylist();
        changePage(0);
        rb_download.setChecked(true);


    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int i, long id) {


    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View v, int i, int i1, long id) {

        // Returning false does not consume the click, so the list's default child handling runs.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_download:
                changePage(0);
                break;
            case R.id.rb_city_list:
                changePage(1);
                break;
            case R.id.iv_back:
                this.finish();
        }
    }

    /**
     * Page 0 leaves the download list's visibility to updateDownLoaded, which reloads its data
     * first. Page 1 shows the city list, or the empty text when the adapter reports no groups.
     */
    private void changePage(int pageType) {
        this.pageType = pageType;
        if (pageType == 0) {
            list_city_list.setVisibility(View.INVISIBLE);
            updateDownLoaded();
        } else {
            list_download.setVisibility(View.INVISIBLE);
            list_city_list.setVisibility(View.VISIBLE);
            if (allCityAdapter.getGroupCount() < 1) {
                tv_empty.setText(R.string.off_line_load_no_city);
                tv_empty.setVisibility(View.VISIBLE);
                list_city_list.setVisibility(View.INVISIBLE);
            } else {
                tv_empty.setVisibility(View.GONE);
            }
        }
    }

    // 初始化城市列表，加入MAP
    private void initProvinceListAndCityMap() {
        // 返回的是各省直辖市
        List<OfflineMapProvince> list = amapManager.getOfflineMapProvinceList();
        // Three null placeholders reserve indices 0 to 2, so provinces with several cities are
        // appended after them; the placeholders are replaced at the end of this method.
        provinceList.clear();
        provinceList.add(null);
        provinceList.add(null);
        provinceList.add(null);
        ArrayList<OfflineMapCity> municipalityCityList = new ArrayList<OfflineMapCity>();
        ArrayList<OfflineMapCity> hkOrMacaoCityList = new ArrayList<OfflineMapCity>();
        ArrayList<OfflineMapCity> outlineCityList = new ArrayList<OfflineMapCity>();
        for (int i = 0; i < list.size(); i++) {
            OfflineMapProvince offlineMapProvince = list.get(i);
            // Only provinces with exactly one city are regrouped; a province with zero cities also
            // takes this branch and is added as its own group.
            if (offlineMapProvince.getCityList().size() != 1) {
                // 添加直辖市外的城市

                provinceList.add(offlineMapProvince);
            } else {
                // 只有一个城市的省份：直辖市、港澳及全国概要图
                String name = offlineMapProvince.getProvinceName();
                // Matching uses contains against localized string resources, so the resource text
                // must appear inside the manager's province names. Hong Kong and Macao entries
                // both go into one group.
                if (name.contains(getString(R.string.hong_kong))) {
                    hkOrMacaoCityList.addAll(offlineMapProvince.getCityList());
                } else if (name.contains(getString(R.string.aomen))) {
                    // 澳门与香港合并为一组
                    hkOrMacaoCityList.addAll(offlineMapProvince.getCityList());
                } else if (name.contains(getString(R.string.national_outline_map))) {

                    outlineCityList.addAll(offlineMapProvince.getCityList());
                } else {
                    municipalityCityList.addAll(offlineMapProvince.getCityList());
                }
            }

        }

        // Example: with 5 entries from the manager (2 with several cities, 2 single-city
        // municipalities, 1 outline), the result is outline (1 city), municipalities (2), Hong
        // Kong and Macao (0), then the 2 provinces. Each synthetic group is set even when its city
        // list is empty.
        OfflineMapProvince outlineProvince = new OfflineMapProvince();
        outlineProvince.setProvinceName(getString(R.string.outline_map));
        outlineProvince.setCityList(outlineCityList);
        provinceList.set(0, outlineProvince);

        OfflineMapProvince municipalityProvince = new OfflineMapProvince();
        municipalityProvince.setProvinceName(getString(R.string.municipality));
        municipalityProvince.setCityList(municipalityCityList);
        provinceList.set(1, municipalityProvince);

        OfflineMapProvince hkProvince = new OfflineMapProvince();
        hkProvince.setProvinceName(getString(R.string.hk_macao));
        hkProvince.setCityList(hkOrMacaoCityList);
        provinceList.set(2, hkProvince);

    }

    @Override
    public void onRefresh() {
        if (pageType == 1)
            updateAllCity();
        else updateDownLoaded();

    }

    /**
     * Reloads the adapter's cities on either page but changes visibility only on page 0. It always
     * clears the refresh spinner, including after the initial call from changePage.
     */
    private void updateDownLoaded() {
        downLoadedAdapter.initCityList();
        if (pageType == 0) {
            if (downLoadedAdapter.getCount() < 1) {
                list_download.setVisibility(View.INVISIBLE);
                tv_empty.setText(R.string.off_line_no_load_map_tip);
                tv_empty.setVisibility(View.VISIBLE);
            } else {
                tv_empty.setVisibility(View.GONE);
                list_download.setVisibility(View.VISIBLE);
            }
        }
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);

    }

    /**
     * Rebuilds the grouped list, then passes it to the adapter; visibility changes only while page
     * 1 is showing.
     */
    private void updateAllCity() {
        initProvinceListAndCityMap();
        allCityAdapter.setProvinceList(provinceList);
        if (pageType == 1) {
            if (allCityAdapter.getGroupCount() < 1) {
                tv_empty.setText(R.string.off_line_load_no_city);
                tv_empty.setVisibility(View.VISIBLE);
                list_city_list.setVisibility(View.INVISIBLE);
            } else {
                tv_empty.setVisibility(View.GONE);
            }
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }


    }

    @Override
    protected void onDestroy() {
        if (amapManager != null) {
            amapManager.destroy();
        }
        super.onDestroy();


    }


    /*
     *下拉刷新的监听
     */
    public static class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

        /**
         * The refresh layout that is enabled or disabled on each scroll.
         */
        private SwipeRefreshLayout mSwipeView;
        /**
         * Optional listener that also receives onScroll; it is set only by the two-argument
         * constructor.
         */
        private AbsListView.OnScrollListener mOnScrollListener;

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
            mSwipeView = swipeView;
        }

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView,
                                              AbsListView.OnScrollListener onScrollListener){
            mSwipeView = swipeView;
            mOnScrollListener = onScrollListener;
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // getChildAt uses an index into the visible children; it is consulted only when
            // firstVisibleItem is 0, where that index is the top row.
            View firstView = view.getChildAt(firstVisibleItem);
            // Example: at position 0 with top -12 the layout is disabled, so a downward drag
            // scrolls the list instead of refreshing; at top 0, or with no child views, it is
            // enabled.
            if(firstVisibleItem==0&&(firstView==null||firstView.getTop()==0)){
                mSwipeView.setEnabled(true);
            }else{
                mSwipeView.setEnabled(false);
            }
            if(mOnScrollListener!=null){
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }


}
