/*
 * Runs the home map screen. Five map fragments share one container, and only one is shown at a
 * time. The screen binds AutoRecordService, whose callbacks draw the track and drive the record
 * buttons. A tap on a marker or a long press fills a bottom panel, usually after a reverse-geocode
 * lookup. Typed text runs an AMap POI search. Clicked marker type and index, location, long-press
 * point and search results live in the ReviewMarkersInMapUtil singleton, so the marker type must
 * be set before getAddress, which dispatches on it.
 */
package com.syvetia.gvg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.base.BaseMapFragment;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.fragment.GaodeMapFragment;
import com.syvetia.gvg.fragment.GoogleMapFragment;
import com.syvetia.gvg.fragment.IntentionMapFragment;
import com.syvetia.gvg.fragment.LandCoverMapFragment;
import com.syvetia.gvg.fragment.OpenStreetMapFragment;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.model.SqlIsActivationResult;
import com.syvetia.gvg.net.HttpWrapper;
import com.syvetia.gvg.openmap.GpsCorrect;
import com.syvetia.gvg.service.AutoRecordService;
import com.syvetia.gvg.service.UpLoadService;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.AutoRecordUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.DBHelperAuto;
import com.syvetia.gvg.utils.DBHelperSite;
import com.syvetia.gvg.utils.DialogUtil;
import com.syvetia.gvg.utils.GPSUtil;
import com.syvetia.gvg.utils.HttpUtils;
import com.syvetia.gvg.utils.RequestUtil;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.SystemUtils;
import com.syvetia.gvg.utils.ToastUtils;
import com.xuexiang.xupdate.XUpdate;

import ezy.assist.compat.SettingsCompat;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements AutoRecordUtil.OnRecordListener, PoiSearch.OnPoiSearchListener, BaseMapFragment.MapControlListener {
    /**
     * Marker type codes. They are stored in ReviewMarkersInMapUtil.clickedMarkerType, received
     * from the map in onMapMarkerClicked, and switched on by the panel buttons. hideFiexdMarker
     * writes -1, which matches none of them.
     */
    public static final int AUTO_MARKER = 0;
    public static final int SITE_MARKER = 1;
    public static final int SEARCH_MARKER = 2;
    public static final int LONG_PRESS_MARKER = 3;

    /**
     * 更改地图
     */
    private static final int CHANGE_MAP_REQUEST_CODE = 1;

    /**
     * Request code for RecordStartActivity. It must differ from CHANGE_MAP_REQUEST_CODE so
     * onActivityResult can tell the two results apart.
     */
    private static final int START_RECORD = 2;
    /**
     * The visible map; every map call goes through it. It stays null until initFragments runs, and
     * onActivityResult or changeFragment replaces it.
     */
    private BaseMapFragment currentFragment;
    /**
     * List position is the page number that ChangeMapActivity returns as "map_page": 0 is
     * GaodeMapFragment, 1 GoogleMapFragment, then OpenStreetMap, LandCover and Intention.
     */
    private List<BaseMapFragment> fragmentList;

    /**
     * Bottom info panel and its rows. The show*Dialog methods refill these views, and every panel
     * button reads clickedMarkerType again to decide what to do.
     */
    private LinearLayout ll_dialog;
    private LinearLayout ll_dialog_image;
    private LinearLayout ll_dialog_marker;
    private LinearLayout ll_dialog_navigation;
    private TextView tv_dialog_title;
    private TextView tv_dialog_distance;
    private TextView tv_dialog_latlng;
    private TextView tv_dialog_copy;
    private TextView tv_dialog_image;
    private TextView tv_dialog_marker;
    private TextView measure_tree_tv;
    private TextView tv_dialog_navigation;
    private FrameLayout ll_gps_status;
    private ImageView iv_gps;
    private ImageView iv_avatar;
    private ImageView iv_search;
    private ImageView iv_sound_record;
    private ImageView iv_play;
    private LinearLayout ll_sound;
    private TextView tv_sound_time;
    private TextView tv_sound_record;
    private TextView tv_gps_num;
    private EditText et_search;
    private ProgressBar pBar;
    private RelativeLayout rl_fixed_marker;

    /**
     * Set in onPause and cleared in onResume. While it is true, location updates and newly
     * recorded points are not drawn. onResume redraws the stored points from the database.
     */
    private boolean isOnPaused = false;

    /**
     * Last zoom the map reported through zoomChanged. onResume reapplies it; it is 14 until the
     * map reports.
     */
    private float zoomLevel = 14.0F;

    /**
     * Mirrors the recorder's sound state as reported to soundRecordStateChange, and decides
     * between stop and start in onClickSoundRecord.
     */
    private boolean isSoundRecording = false;

    /**
     * Copy of the service recorder's state, written only by recordStateChanged. onPause,
     * onClickPlay and the overlay redraw branch on it.
     */
    public int recordState = AutoRecordUtil.RECORD_UNSTARTED;

    /**
     * 是否获取到GPS
     */
    private boolean isGetGps = false;
    /**
     * Polls satellite status on the main thread. Message 0 is the only message and it reposts
     * itself, so the loop runs from initData until onDestroy removes it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Rescheduling comes first so a later exception in this tick cannot end the loop;
                // each tick follows 2100 ms after the previous one.
                mHandler.sendEmptyMessageDelayed(0, 2100);
                tv_gps_num.setText("" + ReviewMarkersInMapUtil.getInstance().useTotal);
                // A fix counts as good only with more than 2 satellites in use and a known
                // location. For example, useTotal 3 with a location shows the steady on icon,
                // while useTotal 2 falls to the blinking branch.
                if (ReviewMarkersInMapUtil.getInstance().useTotal > 2 && ReviewMarkersInMapUtil.getInstance().location != null) {
                    iv_gps.setImageResource(R.drawable.icon_gps_on);
                    isGetGps = true;
                } else {
                    // The view tag alternates between 0 and null, so each weak tick flips the icon
                    // between on and off and the GPS icon blinks.
                    if (iv_gps.getTag() == null) {
                        iv_gps.setImageResource(R.drawable.icon_gps_on);
                        iv_gps.setTag(0);
                    } else {
                        iv_gps.setImageResource(R.drawable.icon_gps_off);
                        iv_gps.setTag(null);
                    }
                    // GPS信号已丢失
                    if (isGetGps
                            && AutoRecordUtil.getInstance().recordState == AutoRecordUtil.RECORD_STARTED) {
                        // isGetGps is only ever set to true, so after the first good fix any weak
                        // tick during an active recording pauses it. Once paused, the state is no
                        // longer STARTED, so the dialog is not raised again on the next tick.
                        AutoRecordUtil.getInstance().recordPause();
                        // Any earlier dialog from DialogUtil is dismissed so warnings do not stack
                        // on top of one another.
                        if (DialogUtil.dialog != null)
                            DialogUtil.dialog.dismiss();
                        DialogUtil.showOneBtnDialog(mContext, mContext.getString(R.string.dialog_title_hint), "GPS信号弱，请稍后继续采集", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        }
    };
    /**
     * Created on first use in getAddress and reused afterwards; each call replaces its listener.
     */
    private GeocodeSearch geocodeSearch;
    /**
     * Results of the last POI search. clickedMarkerIndex indexes into this list for SEARCH_MARKER,
     * so it must match the markers drawn on the map.
     */
    private List<PoiItem> poiItems;
    private boolean isSearch = true;
    /**
     * A new PoiSearch is built for every query in doSearchQuery.
     */
    PoiSearch poiSearch;
    /**
     * Assigned in onServiceConnected, which arrives asynchronously after bindService, so it is
     * null during the first lifecycle calls; most callers test it first.
     */
    public AutoRecordService.MyBinder mybinder;
    private MyServiceConnection serviceConnection;

    @Override
    public int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        ll_dialog = findViewById(R.id.ll_dialog);
        ll_dialog_image = findViewById(R.id.ll_dialog_image);
        ll_dialog_marker = findViewById(R.id.ll_dialog_marker);
        ll_dialog_navigation = findViewById(R.id.ll_dialog_navigation);
        tv_dialog_title = findViewById(R.id.tv_dialog_title);
        tv_dialog_distance = findViewById(R.id.tv_dialog_distance);
        tv_dialog_latlng = findViewById(R.id.tv_dialog_latlng);
        tv_dialog_copy = findViewById(R.id.tv_dialog_copy);
        tv_dialog_image = findViewById(R.id.tv_dialog_image);
        tv_dialog_marker = findViewById(R.id.tv_dialog_marker);
        measure_tree_tv  = findViewById(R.id.measure_tree_tv);
        tv_dialog_navigation = findViewById(R.id.tv_dialog_navigation);
        ll_gps_status = findViewById(R.id.ll_gps_status);
        iv_gps = findViewById(R.id.iv_gps);
        iv_avatar = findViewById(R.id.iv_avatar);
        iv_search = findViewById(R.id.iv_search);
        iv_play = findViewById(R.id.iv_play);
        ll_sound = findViewById(R.id.ll_sound);
        tv_sound_time = findViewById(R.id.tv_sound_time);
        iv_sound_record = findViewById(R.id.iv_sound_record);
        tv_sound_record = findViewById(R.id.tv_sound_record);
        tv_gps_num = findViewById(R.id.tv_gps_num);
        pBar = findViewById(R.id.main_progress);
        rl_fixed_marker = findViewById(R.id.rl_fixed_marker);
        et_search = findViewById(R.id.et_search);
        // Swaps the GPS status block and the search icon depending on whether the search box holds
        // text.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows the GPS status and hides the search icon. Typing a single
                // character reverses both.
                ll_gps_status.setVisibility(StringUtil.isEmpty(et_search.getText().toString()) ? View.VISIBLE : View.GONE);
                iv_search.setVisibility(StringUtil.isEmpty(et_search.getText().toString()) ? View.GONE : View.VISIBLE);
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's search key, an empty box shows a toast and consumes the event.
                // Otherwise the search starts and false is returned, so the event is reported as
                // not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (StringUtil.isEmpty(et_search.getText().toString())) {
                        ToastUtils.show(mContext, getString(R.string.toast_seach_empty_tip));
                        return true;
                    }
                    CommentUtil.hideKeyBoard(MainActivity.this);
                    ll_dialog.setVisibility(View.GONE);
                    hideFiexdMarker();
                    doSearchQuery();
                }
                return false;
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CommentUtil.isFastClick drops rapid repeat taps. The same guard starts most
                // click handlers here.
                if (CommentUtil.isFastClick())
                    return;
                ll_dialog.setVisibility(View.GONE);
                hideFiexdMarker();
                // isSearching is set by doSearchQuery and cleared in onPoiSearched, so this button
                // refuses a second query while one is pending.
                if (isSearching) {
                    ToastUtils.show(MainActivity.this, getString(R.string.toast_seaching_tip));
                    return;
                }
                CommentUtil.hideKeyBoard(MainActivity.this);
                doSearchQuery();
            }
        });
        // An empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the map underneath.
        ll_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_dialog_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentUtil.isFastClick())
                    return;
                copyLatLng();
            }
        });
        // Main panel button. Its target activity and extras depend on which kind of marker opened
        // the panel.
        ll_dialog_marker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentUtil.isFastClick())
                    return;
                Intent intent = null;
                switch (ReviewMarkersInMapUtil.getInstance().clickedMarkerType) {
                    case AUTO_MARKER:
                        intent = new Intent(mContext, MarkMainPlantActivity.class);
                        // Opens the history record's database and counts rows whose id is below
                        // the clicked id, which gives the point's position in the list. For
                        // example, with ids 5, 7 and 9, clicking 9 counts 2 rows, so selectIndex
                        // is 2.
                        DBHelperAuto autoDb = new DBHelperAuto(mContext, ReviewMarkersInMapUtil.getInstance().getHistoryRootPath() + AutoRecordUtil.DBNAME);
                        intent.putExtra("selectIndex", (int) DatabaseUtils.queryNumEntries(autoDb.getReadableDatabase(), "Data", "id<?", new String[]{ReviewMarkersInMapUtil.getInstance().clickedMarkerIndex + ""}));
                        autoDb.close();
                        intent.putExtra("rootPath", ReviewMarkersInMapUtil.getInstance().getHistoryRootPath());
                        break;
                    case SEARCH_MARKER:
                        PoiItem item = poiItems.get(ReviewMarkersInMapUtil.getInstance().clickedMarkerIndex);
                        intent = new Intent(mContext, ManualCollectionActivity.class);
                        // POI coordinates pass through GPSUtil.getLocalLatLngReverse before being
                        // sent. Long-press coordinates are sent exactly as stored.
                        LatLng poiLatLng = GPSUtil.getLocalLatLngReverse(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
                        intent.putExtra("lat", poiLatLng.latitude);
                        intent.putExtra("lon", poiLatLng.longitude);
                        intent.putExtra("address", item.getTitle());
                        intent.putExtra("editState", 3);
                        // onLocation closes the panel and recentres the map on the user's own
                        // position.
                        onLocation(v);
                        break;
                    case SITE_MARKER:
                        // The label written by showSiteMarkerDialog decides the target. A site
                        // showing "edit" (any non-crop land type) opens ManualCollectionActivity
                        // with editState 2; a crop site opens MarkMainPlantActivity. Both receive
                        // the site object.
                        if (StringUtil.isEquals(getString(R.string.edit), tv_dialog_marker.getText().toString())) {
                            intent = new Intent(mContext, ManualCollectionActivity.class);
                            intent.putExtra("editState", 2);
                        } else {
                            intent = new Intent(mContext, MarkMainPlantActivity.class);
                        }

                        intent.putExtra("site", ReviewMarkersInMapUtil.getInstance().getClickedSite());
                        break;
                    case LONG_PRESS_MARKER:
                        LatLng longPassLatlng = ReviewMarkersInMapUtil.getInstance().getLongPassLatlng();
                        intent = new Intent(mContext, ManualCollectionActivity.class);
                        intent.putExtra("lat", longPassLatlng.latitude);
                        intent.putExtra("lon", longPassLatlng.longitude);
                        intent.putExtra("address", tv_dialog_title.getText().toString());
                        intent.putExtra("editState", 3);
                        // Here the recentring is posted 500 ms later, so it runs after
                        // startActivity below instead of before it.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onLocation(v);
                            }
                        }, 500);
                        break;
                }
                // The panel closes only after the switch has read the clicked data.
                // hideFiexdMarker resets clickedMarkerType and the long-press point when the fixed
                // marker is visible.
                ll_dialog.setVisibility(View.GONE);
                hideFiexdMarker();
                // Intent stays null when the stored type matches no case, for example -1 after
                // hideFiexdMarker.
                if (intent != null)
                    startActivity(intent);
            }
        });
        // Image button. showSearchMarkerDialog and showLongPassDialog make it visible and the
        // other panels hide it; both cases send editState 1 to ManualCollectionActivity.
        ll_dialog_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentUtil.isFastClick())
                    return;
                ll_dialog.setVisibility(View.GONE);
                Intent intent = null;
                if (ReviewMarkersInMapUtil.getInstance().clickedMarkerType == SEARCH_MARKER) {
                    PoiItem item = poiItems.get(ReviewMarkersInMapUtil.getInstance().clickedMarkerIndex);
                    intent = new Intent(mContext, ManualCollectionActivity.class);
                    LatLng poiLatLng = GPSUtil.getLocalLatLngReverse(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
                    intent.putExtra("lat", poiLatLng.latitude);
                    intent.putExtra("lon", poiLatLng.longitude);
                    intent.putExtra("address", item.getTitle());
                    intent.putExtra("editState", 1);
                    onLocation(v);
                } else if (ReviewMarkersInMapUtil.getInstance().clickedMarkerType == LONG_PRESS_MARKER) {
                    LatLng longPassLatlng = ReviewMarkersInMapUtil.getInstance().getLongPassLatlng();
                    intent = new Intent(mContext, ManualCollectionActivity.class);
                    intent.putExtra("lat", longPassLatlng.latitude);
                    intent.putExtra("lon", longPassLatlng.longitude);
                    intent.putExtra("address", tv_dialog_title.getText().toString());
                    intent.putExtra("editState", 1);
                    onLocation(v);
                }
                // As with the main button, the fixed marker is cleared only after the long-press
                // point has been read.
                hideFiexdMarker();
                startActivity(intent);
            }
        });
        ll_dialog_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentUtil.isFastClick())
                    return;
                // Navigation needs the external map app identified by this package name. Without
                // it the user gets a toast and nothing else happens.
                if (!CommentUtil.checkInstelledAPK(mContext, "com.autonavi.minimap")) {
                    ToastUtils.show(mContext, MainActivity.this.getString(R.string.toast_no_install_amp_tip));
                    return;
                }
                String address = tv_dialog_title.getText().toString();
                String lat = null;
                String lon = null;
                // Destination coordinates are passed as strings. POI points come straight from
                // PoiItem with no conversion; the other types use their stored LatLng.
                switch (ReviewMarkersInMapUtil.getInstance().clickedMarkerType) {
                    case AUTO_MARKER:
                        MyOverlayItem clickedOverlayItem = ReviewMarkersInMapUtil.getInstance().getClickedOverlayItem();
                        LatLng latLng = clickedOverlayItem.getLatLng();
                        lat = latLng.latitude + "";
                        lon = latLng.longitude + "";
                        break;
                    case SEARCH_MARKER:
                        PoiItem item = poiItems.get(ReviewMarkersInMapUtil.getInstance().clickedMarkerIndex);
                        lat = item.getLatLonPoint().getLatitude() + "";
                        lon = item.getLatLonPoint().getLongitude() + "";
                        break;
                    case SITE_MARKER:
                        Site clickedSite = ReviewMarkersInMapUtil.getInstance().getClickedSite();
                        LatLng siteLatLng = clickedSite.getLatLng();
                        lat = siteLatLng.latitude + "";
                        lon = siteLatLng.longitude + "";
                        break;
                    case LONG_PRESS_MARKER:
                        LatLng longPassLatlng = ReviewMarkersInMapUtil.getInstance().getLongPassLatlng();
                        lat = longPassLatlng.latitude + "";
                        lon = longPassLatlng.longitude + "";
                        break;
                }

                // Cleared after the switch for the same reason as the other panel buttons: the
                // long-press point must still be readable.
                hideFiexdMarker();
                ll_dialog.setVisibility(View.GONE);
                goToNaviActivity(MainActivity.this.mContext, address, lat, lon);
            }
        });

        measure_tree_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sample plot list through the ARouter path, without a direct class
                // reference.
                ARouter.getInstance().build("/ar/sample_plot_list").navigation();
            }
        });
    }

    /**
     * 复制经纬度信息剪贴版
     */
    private void copyLatLng() {
        // Copies exactly the text shown in the coordinate row, which the panels write as latitude,
        // longitude and altitude separated by full-width commas.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(tv_dialog_latlng.getText());
        ToastUtils.show(mContext, getString(R.string.toast_copyed_shear_plate_tip));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // XUpdate runs in auto mode against HttpWrapper.checkVersionUrl.
        checkVersion();

        // The service is started before it is bound, so it keeps running after onDestroy unbinds
        // it and a recording can outlive this activity.
        serviceConnection = new MyServiceConnection();
        Intent intent = new Intent(this, AutoRecordService.class);
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Fragments are created while the binding is still pending. onServiceConnected therefore
        // pushes the current map type once the binder arrives.
        initFragments();
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // When the GPS provider is off, a dialog offers the system location settings. Cancel only
        // closes it, and the screen works without GPS.
        if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new AlertDialog.Builder(this).setTitle(R.string.txt_tips_tsxx)
                    .setMessage(R.string.dlg_dkgps)
                    .setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(R.string.btn_cancel, null)
                    .show();
        }
        // First satellite poll after 500 ms; the handler then repeats every 2100 ms.
        mHandler.sendEmptyMessageDelayed(0, 500);
        // This lifecycle-bound LiveEventBus observer forwards a copy of the shared location to the
        // visible map. It skips updates while paused or before a location or map exists.
        LiveEventBus.get(Constants.BUS_KEY_CURRENT_LOCATION, Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isOK) {
                log("接收到位置信息");
                if (ReviewMarkersInMapUtil.getInstance().location != null && !isOnPaused && currentFragment != null) {
                    currentFragment.onLocationChanged(ReviewMarkersInMapUtil.getInstance().getLocationClone());
                }
            }
        });
    }
    /**
     * 检测新版本
     */
    private void checkVersion() {
        XUpdate.newBuild(this)
                .updateUrl(HttpWrapper.checkVersionUrl)
                .isAutoMode(true)
                .update();
    }

    /**
     * Asks the server whether the logged-in user is enabled and stores the answer in AccountUtil.
     * It does nothing when logged out.
     */
    private void isActivation() {
        if (!AccountUtil.getInstance(mContext).isLogin()) {
            return;
        }
        // The query is wrapped in RequstInsertBody and sent as JSON by RequestUtil with the action
        // "get".
        String sql = "SELECT enable FROM `file-api`.c_user WHERE id=" + AccountUtil.getInstance(mContext).getUserId();
        RequstInsertBody requstInsertBody = new RequstInsertBody(sql);

        RequestUtil requestUtil = new RequestUtil(requstInsertBody, "get");
        HttpUtils.getInstance().httpInterface.isActivation(requestUtil.toJson())
                .enqueue(new Callback<SqlIsActivationResult>() {
                    @Override
                    public void onResponse(Call<SqlIsActivationResult> call, Response<SqlIsActivationResult> response) {
                        SqlIsActivationResult sqlInsertResult = response.body();
                        // The stored flag changes only on a header code of 200. The first row's
                        // enable value of 1 sets it true; no rows or any other value sets it
                        // false. Failures and other codes leave it as it was.
                        if (sqlInsertResult != null && sqlInsertResult.getHeader().getCode() == 200) {
                            if (sqlInsertResult.getBody() != null && sqlInsertResult.getBody().getRows() != null && sqlInsertResult.getBody().getRows().size() > 0
                                    && sqlInsertResult.getBody().getRows().get(0).getEnable() == 1) {
                                AccountUtil.getInstance(mContext).setActivation(true);
                            } else {
                                AccountUtil.getInstance(mContext).setActivation(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SqlIsActivationResult> call, Throwable t) {
                    }
                });
    }

    /**
     * 初始化地图界面
     */
    private void initFragments() {
        // Runs once; later calls do nothing because fragmentList is already built.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
            fragmentList.add(GaodeMapFragment.newIntance(this));
            fragmentList.add(GoogleMapFragment.newIntance(this));
            fragmentList.add(OpenStreetMapFragment.newIntance(this));
            fragmentList.add(LandCoverMapFragment.newIntance(this));
            fragmentList.add(IntentionMapFragment.newIntance(this));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Every map is added to fl_map and hidden up front, so switching maps later is only
            // show and hide, without recreating map views.
            for (int i = 0; i < fragmentList.size(); i++) {
                Fragment fragment = fragmentList.get(i);
                transaction.add(R.id.fl_map, fragment);
                transaction.hide(fragment);
            }
            // Page 0 is the default. A known location that GpsCorrect.outOfChina reports as
            // outside the country selects page 1 instead; with no location, page 0 is used.
            int fragmentIndex = 0;
            if (ReviewMarkersInMapUtil.getInstance().location != null) {
                boolean out = GpsCorrect.outOfChina(ReviewMarkersInMapUtil.getInstance().latitude, ReviewMarkersInMapUtil.getInstance().longitude);
                if (out) {
                    fragmentIndex = 1;
                } else {
                    fragmentIndex = 0;
                }
            }
            currentFragment = fragmentList.get(fragmentIndex);
            transaction.show(fragmentList.get(fragmentIndex));
            transaction.commit();
        }
    }

    /**
     * Fired when the activity is reopened. A "rootPath" extra continues recording into that
     * existing record, but only after the overlay permission check passes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!checkFloatViewPermission())
            return;

        String rootPath = intent.getStringExtra("rootPath");
        if (StringUtil.isNotEmpty(rootPath)) {
            if (mybinder != null) {
                if (currentFragment != null) {
                    currentFragment.clearRecordMarkers();
                    currentFragment.clearRecordMarkers();
                }
                mybinder.continueRecord(rootPath);
            }
        }
        // Whether history markers are shown follows the latest intent, and is false when the extra
        // is absent. A failed permission check returns before this line, so the flag is left
        // unchanged in that case.
        ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers = intent.getBooleanExtra("isShowHistory", false);
    }

    /**
     * Shows the fragment at index page and hides the rest. The old map's site markers are cleared
     * first, and the service is told the new map type. An index outside the list hides every map
     * and keeps currentFragment unchanged.
     */
    private void changeFragment(int page) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            if (page == i) {
                if (currentFragment != null)
                    currentFragment.clearSiteMarkers();
                currentFragment = fragmentList.get(i);
                transaction.show(fragmentList.get(i));
                if (mybinder != null) {
                    mybinder.setCurrentMapType(currentFragment.mapType);
                }
            } else {
                transaction.hide(fragmentList.get(i));
            }
        }
        transaction.commit();
        // The newly shown map starts empty, so every overlay is redrawn on it.
        setMapAllOverlayOnChangedMap();
    }

    /**
     * 更改地图类型时，恢复覆盖物
     */
    private void setMapAllOverlayOnChangedMap() {
        // With the site display setting on, all saved sites are read on a worker thread and drawn
        // on the UI thread. An empty table leaves the map without site markers.
        if (SpUtils.getKeyBoolean(Constants.KEY_SITE_MARK_TO_MAP, false)) {
            currentFragment.clearSiteMarkers();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DBHelperSite dbHelperSite = new DBHelperSite(mContext);
                    final List siteRecordDatas = dbHelperSite.queryAll();
                    dbHelperSite.close();
                    if (siteRecordDatas != null && siteRecordDatas.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentFragment.setSiteMarkers(siteRecordDatas);
                            }
                        });
                    }
                }
            }).start();
        } else {
            currentFragment.clearSiteMarkers();
        }

        // History markers are drawn only when no recording is running and the history flag is set.
        // They come from the history root's database via getPoint(false).
        if (recordState != AutoRecordUtil.RECORD_STARTED && ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers) {
            currentFragment.clearRecordMarkers();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DBHelperAuto dbHelperAuto = new DBHelperAuto(mContext, ReviewMarkersInMapUtil.getInstance().getHistoryRootPath() + AutoRecordUtil.DBNAME);
                    final List<MyOverlayItem> historyData = dbHelperAuto.getPoint(false);
                    dbHelperAuto.close();
                    if (historyData != null && historyData.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentFragment.AddMarkers(historyData);
                            }
                        });
                    }
                }
            }).start();
        }
        // A started or paused recording with a non-empty path redraws its live track from the
        // service's database via getPoint(true). It replaces any markers drawn by the history
        // branch above.
        if ((recordState == AutoRecordUtil.RECORD_STARTED || recordState == AutoRecordUtil.RECORD_PAUSE)
                && StringUtil.isNotEmpty(AutoRecordUtil.getInstance().recordPath)) {
            currentFragment.clearRecordMarkers();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DBHelperAuto dbHelperAuto = new DBHelperAuto(mContext, AutoRecordUtil.getInstance().dbPath);
                    final List<MyOverlayItem> recordData = dbHelperAuto.getPoint(true);
                    dbHelperAuto.close();
                    if (recordData != null && recordData.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentFragment.AddMarkers(recordData);
                            }
                        });
                    }
                }
            }).start();
        }
        // Saved search results are replayed on the current map and copied into poiItems, so a
        // search marker's index still points at the right PoiItem.
        if (ReviewMarkersInMapUtil.getInstance().getSearchDatas() != null) {
            List<PoiItem> searchDatas = ReviewMarkersInMapUtil.getInstance().getSearchDatas();
            poiItems = searchDatas;
            currentFragment.clearSearchMarkers();
            ReviewMarkersInMapUtil.getInstance().setSearchDatas(searchDatas);
            ReviewMarkersInMapUtil.getInstance().isShowSearchMarkers = true;
            currentFragment.searchPoi(searchDatas);
        }
        // If the fixed long-press marker is showing, the map moves to that point so the marker
        // stays over it.
        if (rl_fixed_marker.getVisibility() == View.VISIBLE) {
            currentFragment.setMoveToLatLng(ReviewMarkersInMapUtil.getInstance().getLongPassLatlng());
        }
    }

    /**
     * 更换地图
     *
     * @param view
     */
    public void choiceMap(View view) {
        // The result comes back to onActivityResult as the "map_page" page number.
        Intent chageMap = new Intent(this, ChangeMapActivity.class);
        startActivityForResult(chageMap, CHANGE_MAP_REQUEST_CODE);
    }

    /**
     * 设置左右
     *
     * @param view
     */
    public void setLeftOrRight(View view) {
        // Flips the label between the left and right strings and stores the trimmed label in the
        // shared leftOrRight field.
        TextView tv_left = (TextView) view;
        tv_left.setText(StringUtil.isEquals(tv_left.getText().toString(), getString(R.string.left))
                ? getString(R.string.right) : getString(R.string.left));
        ReviewMarkersInMapUtil.getInstance().leftOrRight = tv_left.getText().toString().trim();
    }

    @Override
    protected void onResume() {
        // When logged in, the activation check runs and the avatar is updated. If auto-upload over
        // Wi-Fi is enabled and Wi-Fi is active, UpLoadService is started with
        // site_file_upload_start.
        super.onResume();
        if (AccountUtil.getInstance(mContext).isLogin()) {
            isActivation();
            iv_avatar.setImageResource(R.drawable.icon_home_login);
            if (SpUtils.getKeyBoolean(Constants.KEY_AUTO_UPLOAD_BY_WIFI, false) && CommentUtil.isWifiState(mContext)) {
                Intent intent = new Intent();
                intent.setClass(mContext, UpLoadService.class);
                intent.putExtra("type", UpLoadService.site_file_upload_start);
                startService(intent);
            }
        } else {
            iv_avatar.setImageResource(R.drawable.icon_home_unlogin);
        }

        isOnPaused = false;
        // The recorder lives in the service and outlives this activity. On every resume the
        // activity re-registers as its context and listeners, then replays the sound and record
        // states so the buttons match.
        if (mybinder != null && mybinder.autoRecordUtil != null) {
            mybinder.autoRecordUtil.setmContext(this);
            mybinder.setRecordListener(this);
            mybinder.autoRecordUtil.setRecordStateListener(this);
            soundRecordStateChange(mybinder.autoRecordUtil.isSoundRecording);
            recordStateChanged(mybinder.autoRecordUtil.recordState);
        }
        // Overlays are redrawn on every resume, since points reported while paused were not drawn.
        // The saved zoom is then restored.
        setMapAllOverlayOnChangedMap();
        if (currentFragment != null) {
            currentFragment.setMapZoom(zoomLevel);
        }
    }

    /**
     * 定位
     *
     * @param view
     */
    public void onLocation(View view) {
        // Also called directly by panel buttons. It closes the panel and fixed marker before
        // asking the map to locate.
        hideFiexdMarker();
        ll_dialog.setVisibility(View.GONE);
        currentFragment.doLocation();
    }

    /**
     * 放大缩放级别
     *
     * @param view
     */
    public void onZoomIn(View view) {
        hideFiexdMarker();
        ll_dialog.setVisibility(View.GONE);
        currentFragment.mapZoomIn();
    }

    /**
     * 缩小缩放级别
     *
     * @param view
     */
    public void onZoomOut(View view) {
        hideFiexdMarker();
        ll_dialog.setVisibility(View.GONE);
        currentFragment.mapZoomOut();
    }

    /**
     * 搜索
     *
     * @param view
     */
    public void onSearch(View view) {
        if (CommentUtil.isFastClick())
            return;
        hideFiexdMarker();
        ll_dialog.setVisibility(View.GONE);
        // Unlike the search icon, this path does not check isSearching before querying.
        doSearchQuery();
    }

    /**
     * 头像
     */
    public void onClickAvatar(View view) {
        if (CommentUtil.isFastClick())
            return;
        hideFiexdMarker();
        ll_dialog.setVisibility(View.GONE);
        Intent intent = new Intent(this, PersonActivity.class);
        startActivity(intent);
    }

    /**
     * 手动采集
     *
     * @param view
     */
    public void onManualCollection(View view) {
        if (CommentUtil.isFastClick())
            return;
        hideFiexdMarker();
        ll_dialog.setVisibility(View.GONE);
        Intent intent = new Intent(mContext, ManualCollectionActivity.class);
        startActivity(intent);
    }

    /**
     * 采集列表
     *
     * @param view
     */
    public void onClickRecordList(View view) {
        if (CommentUtil.isFastClick())
            return;
        hideFiexdMarker();
        ll_dialog.setVisibility(View.GONE);
        Intent intent = new Intent(this, AutoRemarkListActivity.class);
        startActivity(intent);
    }
    /**
     * 开始或结束录音
     *
     * @param view
     */
    public void onClickSoundRecord(View view) {
        // Toggles sound recording based on the last state reported by the recorder. Starting
        // requires the service's recorder to exist.
        if (CommentUtil.isFastClick())
            return;
        hideFiexdMarker();
        ll_dialog.setVisibility(View.GONE);
        if (isSoundRecording) {
            mybinder.autoRecordUtil.stopSoundRecord();
        } else {
            if (mybinder.autoRecordUtil == null) {
                ToastUtils.show(this, getString(R.string.toast_mast_start_record));
            } else {
                mybinder.autoRecordUtil.startSoundRecord();
            }
        }
    }

    /**
     * 播放或暂停
     *
     * @param view
     */
    public void onClickPlay(View view) {
        if (CommentUtil.isFastClick())
            return;
        // Recording needs a login. The second dialog button opens LoginActivity and nothing else
        // changes.
        if (!AccountUtil.getInstance(mContext).isLogin()) {
            DialogUtil.showTwoBtnDialog(mContext, getString(R.string.dialog_title_hint), getString(R.string.toast_no_login_no_record_tip)
                    , getString(R.string.btn_cancel) , getString(R.string.btn_go_to_login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(mContext, LoginActivity.class));
                        }
                    }
            );
            return;
        }
        hideFiexdMarker();
        ll_dialog.setVisibility(View.GONE);
        if (mybinder == null)
            return;
        // Acts on the mirrored state. From unstarted or stopped it needs a location, clears the
        // old track and asks RecordStartActivity how to start. From started it pauses, and from
        // paused it continues. The icon changes immediately, before the service reports back.
        switch (recordState) {
            case AutoRecordUtil.RECORD_UNSTARTED:
            case AutoRecordUtil.RECORD_STOP:
                if (ReviewMarkersInMapUtil.getInstance().location == null) {
                    ToastUtils.show(mContext, getString(R.string.toast_no_location_tips));
                    return;
                }
                mybinder.setCurrentMapType(currentFragment.mapType);
                if (recordState == AutoRecordUtil.RECORD_STOP || recordState == AutoRecordUtil.RECORD_UNSTARTED)
                    currentFragment.clearRecordMarkers();
                startActivityForResult(new Intent(this, RecordStartActivity.class), START_RECORD);
                break;
            case AutoRecordUtil.RECORD_STARTED:
                iv_play.setImageResource(R.drawable.home_play);
                mybinder.pauseRecord();
                break;
            case AutoRecordUtil.RECORD_PAUSE:
                iv_play.setImageResource(R.drawable.home_pause);
                mybinder.continueRecord();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing "map_page" falls back to page 0.
        if (requestCode == CHANGE_MAP_REQUEST_CODE && resultCode == RESULT_OK) {
            changeFragment(data.getIntExtra("map_page", 0));
        } else if (requestCode == START_RECORD && resultCode == RESULT_OK) {
            // Recording needs the overlay permission. Without it the chosen start is dropped, and
            // the user must start again after granting it.
            if (!checkFloatViewPermission())
                return;

            String rootPath = data.getStringExtra("rootPath");
            iv_play.setImageResource(R.drawable.home_pause);
            // No rootPath starts a new record. Otherwise the existing record's points are loaded
            // on a worker thread and drawn, and only then does recording continue into that root.
            // If getPoint returns null, neither step happens.
            if (StringUtil.isEmpty(rootPath)) {
                mybinder.startRecord();
            } else {
                currentFragment.clearRecordMarkers();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DBHelperAuto dbHelperAuto = new DBHelperAuto(mContext, rootPath + AutoRecordUtil.DBNAME);
                        final List<MyOverlayItem> recordData = dbHelperAuto.getPoint(true);
                        dbHelperAuto.close();
                        if (recordData != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    currentFragment.AddMarkers(recordData);
                                    mybinder.continueRecord(rootPath);
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the satellite poll and unbinds. The started service keeps running.
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
        if (serviceConnection != null)
            unbindService(serviceConnection);
    }

    /**
     * Stores the binder, syncs the map type when a fragment exists and registers this activity for
     * record callbacks. A disconnect leaves the old binder in mybinder.
     */
    public class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mybinder = (AutoRecordService.MyBinder) service;
            if (currentFragment != null) {
                mybinder.setCurrentMapType(currentFragment.mapType);
            }
            mybinder.setRecordListener(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An idle recorder is stopped when the screen leaves, but only if both the activity's copy
        // and the recorder report unstarted. A started or paused recording keeps running in the
        // service.
        isOnPaused = true;
        if (recordState == AutoRecordUtil.RECORD_UNSTARTED && mybinder != null && mybinder.autoRecordUtil != null
                && mybinder.autoRecordUtil.recordState == AutoRecordUtil.RECORD_UNSTARTED) {
            mybinder.stopRecord();
        }
    }

    @Override
    public void recordStateChanged(int state) {
        // startSleepTask runs only while recording is started; every other state calls
        // stopSleepTask. STOP also finishes the record through noContinueRecord.
        recordState = state;
        if (state == AutoRecordUtil.RECORD_STARTED) {
            startSleepTask();
            iv_play.setImageResource(R.drawable.home_pause);
        } else {
            stopSleepTask();
            iv_play.setImageResource(R.drawable.home_play);
        }
        if (state == AutoRecordUtil.RECORD_STOP) {
            noContinueRecord();
        }
    }

    @Override
    public void soundRecordStateChange(boolean isRecording) {
        // The sound bar with its timer is visible only while recording, and the button label
        // switches between stop and record.
        this.isSoundRecording = isRecording;
        if (isRecording) {
            ll_sound.setVisibility(View.VISIBLE);
            tv_sound_record.setText(R.string.stop_sound_record);
        } else {
            ll_sound.setVisibility(View.GONE);
            tv_sound_record.setText(R.string.sound_record);
        }
    }

    @Override
    public void soundRecordChangeTime(String time) {
        tv_sound_time.setText(time);
    }

    @Override
    public void recordData(final MyOverlayItem overlayItem) {
        // Points are not drawn while paused; onResume redraws the whole track from the database
        // instead.
        if (isOnPaused) {
            return;
        }
        currentFragment.addRecordMarker(overlayItem);
    }

    @Override
    public void noContinueRecord() {
        // The record path is captured before stopping. The stop call is skipped when the state is
        // already STOP, which is the case when recordStateChanged calls this method. One second
        // later the end marker is placed and the finished record becomes the history shown on the
        // map.
        final String recordPath = mybinder.autoRecordUtil.recordPath;
        if (mybinder != null && recordState != AutoRecordUtil.RECORD_STOP)
            mybinder.stopRecord();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentFragment != null) {
                    currentFragment.setEndMarker();
                    ReviewMarkersInMapUtil.getInstance().setHistoryRecordDatas(recordPath);
                    ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers = true;
                }
            }
        }, 1000);

        stopSleepTask();
    }

    @Override
    public void zoomChanged(float zoom) {
        // Saved so onResume can restore the same zoom.
        zoomLevel = zoom;
    }

    @Override
    public void onMapLongPress(LatLng latLng) {
        // The type is stored before getAddress, because showAddressDialog dispatches on it.
        // getAddress always takes its offline branch for this type, and the fixed marker marks the
        // point.
        ReviewMarkersInMapUtil.getInstance().clickedMarkerType = LONG_PRESS_MARKER;
        ReviewMarkersInMapUtil.getInstance().setLongPassLatlng(latLng);
        getAddress(ReviewMarkersInMapUtil.getInstance().getLongPassLatlng());

        rl_fixed_marker.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapMarkerClicked(int markerType, int index) {
        // A marker tap replaces any long-press selection and hides the fixed marker. The index is
        // an id for site and record points, and a list position for search results.
        ReviewMarkersInMapUtil.getInstance().clickedMarkerType = markerType;
        ReviewMarkersInMapUtil.getInstance().clickedMarkerIndex = index;
        ReviewMarkersInMapUtil.getInstance().setLongPassLatlng(null);

        rl_fixed_marker.setVisibility(View.GONE);

        // Search markers open their panel immediately from poiItems. Site and record markers first
        // load their row by id, then reverse-geocode their coordinates; site coordinates are
        // stored as strings and parsed here.
        if (markerType == SEARCH_MARKER) {
            showSearchMarkerDialog();
        } else if (markerType == SITE_MARKER) {
            DBHelperSite dbHelperSite = new DBHelperSite(mContext);
            ReviewMarkersInMapUtil.getInstance().setClickedSite(dbHelperSite.getSiteById(index));
            dbHelperSite.close();
            getAddress(new LatLng(Double.parseDouble(ReviewMarkersInMapUtil.getInstance().getClickedSite().lat), Double.parseDouble(ReviewMarkersInMapUtil.getInstance().getClickedSite().lng)));
        } else {
            DBHelperAuto dbHelperAuto = new DBHelperAuto(mContext, ReviewMarkersInMapUtil.getInstance().getHistoryRootPath() + AutoRecordUtil.DBNAME);
            ReviewMarkersInMapUtil.getInstance().setClickedOverlayItem(dbHelperAuto.getPointById(index));
            getAddress(new LatLng(ReviewMarkersInMapUtil.getInstance().getClickedOverlayItem().lat, ReviewMarkersInMapUtil.getInstance().getClickedOverlayItem().lon));
        }
    }

    @Override
    public void onMapMoveCenter(LatLng latLng) {
    }


    private void showAutoMarkerDialog(String address) {
        // Distance is measured from the current shared location to the point, rounded by
        // StringUtil.round4 to 2 places and suffixed with "m". The image button is hidden for this
        // panel.
        MyOverlayItem overlayItem = ReviewMarkersInMapUtil.getInstance().getClickedOverlayItem();
        tv_dialog_title.setText(StringUtil.getFormatAdress(address));
        tv_dialog_distance.setText(StringUtil.round4(GPSUtil.getLineDistance(new LatLng(ReviewMarkersInMapUtil.getInstance().latitude, ReviewMarkersInMapUtil.getInstance().longitude), new LatLng(overlayItem.lat, overlayItem.lon)), 2) + "m");
        tv_dialog_latlng.setText(overlayItem.lat + "，" + overlayItem.lon + "，" + overlayItem.alt);
        tv_dialog_marker.setText(R.string.mark_main_plant);
        ll_dialog_image.setVisibility(View.GONE);
        ll_dialog.setVisibility(View.VISIBLE);
    }

    private void showSiteMarkerDialog(String address) {
        Site clickedSite = ReviewMarkersInMapUtil.getInstance().getClickedSite();
        tv_dialog_title.setText(StringUtil.getFormatAdress(clickedSite.name));
        // The text_nearby format receives the distance without a unit and the geocoded address.
        // The title is the site's name rather than the address.
        tv_dialog_distance.setText(getString(R.string.text_nearby, StringUtil.round4(GPSUtil.getLineDistance(new LatLng(ReviewMarkersInMapUtil.getInstance().latitude, ReviewMarkersInMapUtil.getInstance().longitude), new LatLng(Double.parseDouble(clickedSite.lat), Double.parseDouble(clickedSite.lng))), 2) + "", address));
        tv_dialog_latlng.setText(clickedSite.lat + "，" + clickedSite.lng + "，" + clickedSite.alt);
        tv_dialog_marker.setText(R.string.mark_main_plant);
        ll_dialog_image.setVisibility(View.GONE);
        // Crop sites keep the plant-marking label and hide navigation. Any other land type
        // relabels the button "edit", which the main button reads to open the editor, and shows
        // navigation.
        if (StringUtil.isEquals(clickedSite.landType1, getString(R.string.land_type_crop))) {
            ll_dialog_navigation.setVisibility(View.GONE);
        } else {
            tv_dialog_marker.setText(R.string.edit);
            ll_dialog_navigation.setVisibility(View.VISIBLE);
        }
        ll_dialog.setVisibility(View.VISIBLE);
    }

    private void showSearchMarkerDialog() {

        // Built entirely from the search result, with no geocoding. The distance and snippet come
        // from the PoiItem, the coordinates are rounded to 4 places, and altitude is shown as 0.
        PoiItem item = poiItems.get(ReviewMarkersInMapUtil.getInstance().clickedMarkerIndex);
        tv_dialog_title.setText(StringUtil.getFormatAdress(item.getTitle()));
        tv_dialog_distance.setText(getString(R.string.text_nearby, item.getDistance() + "", item.getSnippet()));
        tv_dialog_latlng.setText(StringUtil.round4(item.getLatLonPoint().getLatitude(), 4) + "，" + StringUtil.round4(item.getLatLonPoint().getLongitude(), 4) + "，0");
        tv_dialog_marker.setText(R.string.mark_location);
        ll_dialog_image.setVisibility(View.VISIBLE);
        ll_dialog.setVisibility(View.VISIBLE);
    }

    private void showLongPassDialog(String address) {
        // Long-press coordinates are shown unrounded with altitude 0. The distance is measured the
        // same way as for record points.
        LatLng longPassLatlng = ReviewMarkersInMapUtil.getInstance().getLongPassLatlng();
        tv_dialog_title.setText(StringUtil.getFormatAdress(address));
        tv_dialog_distance.setText(StringUtil.round4(GPSUtil.getLineDistance(new LatLng(ReviewMarkersInMapUtil.getInstance().latitude, ReviewMarkersInMapUtil.getInstance().longitude), longPassLatlng), 2) + "m");
        tv_dialog_latlng.setText(longPassLatlng.latitude + "，" + longPassLatlng.longitude + "，0");
        tv_dialog_marker.setText(R.string.mark_location);
        ll_dialog_image.setVisibility(View.VISIBLE);
        ll_dialog.setVisibility(View.VISIBLE);
    }

    /**
     * 搜索框搜索中
     */
    public static boolean isSearching = false;

    /** 显示进度条 */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Visibility is set before the fade so the bar can animate in, and set again when the
            // animation ends. Without the second call, a faded-out bar would only be transparent
            // and would still take space.
            int shortAnimTime = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            pBar.setVisibility(show ? View.VISIBLE : View.GONE);
            pBar.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            pBar.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            pBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    protected void doSearchQuery() {
        // The trimmed keyword is searched with empty category and city, and at most 5 items come
        // back. The query runs only when an AMap location exists; otherwise nothing happens and no
        // progress is shown.
        String keyWord = et_search.getText().toString().trim();
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "", "");
        query.setPageSize(5);// 设置每页最多返回多少条poiitem
        if (ReviewMarkersInMapUtil.getInstance().aMapLocation != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            isSearching = true;
            showProgress(true);
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    protected void getAddress(LatLng latLng) {
        // Site and record points are reverse-geocoded online through AMap. Coordinates pass
        // through GPSUtil.getLocalLatLng first, and the search radius is 200 m. Long-press points
        // and offline cases use the on-device lookup below with the raw coordinates.
        if (ReviewMarkersInMapUtil.getInstance().clickedMarkerType != LONG_PRESS_MARKER && CommentUtil.isConnectingToInternet(mContext)) {
            if (geocodeSearch == null) {
                geocodeSearch = new GeocodeSearch(this);
            }
            LatLng localLatLng = GPSUtil.getLocalLatLng(latLng);
            log("setOnMapTouchListener==" + localLatLng.latitude + "&&&" + localLatLng.longitude);
            // The listener is replaced on every call, so when two lookups overlap, both answers
            // reach the newest listener.
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    // A failed search (network, quota) has no result: the panel opens without an address.
                    String address = rCode == AMapException.CODE_AMAP_SUCCESS ? regeocodeResult.getRegeocodeAddress().getFormatAddress() : "";
                    showAddressDialog(address);
                    log("setOnMapTouchListener==" + address);
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                    ToastUtils.show(mContext, "onGeocodeSearched" + geocodeResult.getGeocodeQuery().getLocationName());
                }
            });
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(localLatLng.latitude, localLatLng.longitude), 200f, GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
        } else {
            // A Location with an empty provider name only carries the coordinates to
            // StringUtil.getAddressbyGeoPoint.
            Location location = new Location("");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            String addressbyGeoPoint = StringUtil.getAddressbyGeoPoint(mContext, location);
            log(addressbyGeoPoint);
            showAddressDialog(addressbyGeoPoint);
        }

    }

    private void showAddressDialog(String address) {
        // Opens the panel for the current marker type. SEARCH_MARKER and -1 are ignored here,
        // because search panels open without an address.
        if (ReviewMarkersInMapUtil.getInstance().clickedMarkerType == SITE_MARKER) {
            showSiteMarkerDialog(address);
        } else if (ReviewMarkersInMapUtil.getInstance().clickedMarkerType == AUTO_MARKER) {
            showAutoMarkerDialog(address);
        } else if (ReviewMarkersInMapUtil.getInstance().clickedMarkerType == LONG_PRESS_MARKER) {
            showLongPassDialog(address);
        }
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open panel. Next it removes search markers; if clearSearchMarkers
        // reports there were none, the task is moved to the background rather than the activity
        // finishing.
        if (ll_dialog.getVisibility() == View.VISIBLE) {
            hideFiexdMarker();
            ll_dialog.setVisibility(View.GONE);
        } else {
            if (currentFragment != null && !currentFragment.clearSearchMarkers()) {
                moveTaskToBack(false);
            }
        }
    }

    private void hideFiexdMarker() {
        // Resets the long-press selection only while the fixed marker is shown, so marker
        // selections made without a long press survive.
        if (rl_fixed_marker.getVisibility() == View.VISIBLE) {
            rl_fixed_marker.setVisibility(View.GONE);
            ReviewMarkersInMapUtil.getInstance().clickedMarkerType = -1;
            ReviewMarkersInMapUtil.getInstance().setLongPassLatlng(null);
        }
    }

    @Override
    public void onPoiSearched(final PoiResult poiResult, int rCode) {
        // Progress and the busy flag reset before the result is checked, so a failed search also
        // unblocks the search button.
        showProgress(false);
        isSearching = false;
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // An empty result briefly leaves poiItems empty. The else branch restores it from the
            // stored results, keeping it matched to the markers still on the map.
            poiItems = poiResult.getPois();
            if (poiItems != null && poiItems.size() != 0) {
                ReviewMarkersInMapUtil.getInstance().setSearchDatas(poiItems);
                ReviewMarkersInMapUtil.getInstance().isShowSearchMarkers = true;
                currentFragment.searchPoi(poiItems);
            } else {
                // the last search's markers stay on the map, and so do their places
                poiItems = ReviewMarkersInMapUtil.getInstance().getSearchDatas();
                ToastUtils.show(mContext, getString(R.string.toast_search_failed_tip));
            }
        } else {
            ToastUtils.show(mContext, getString(R.string.toast_search_failed_tip));
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * 高德地图导航
     *
     * @param context
     * @param dName   目的地名字
     * @param dLat    目的点纬度
     * @param dLon    目的点经度
     */
    public void goToNaviActivity(Context context, String dName, String dLat, String dLon) {
        // Builds a route URI for the external map app with the destination name, latitude and
        // longitude, plus the fixed dev and t values. The name is left out when empty, and
        // setPackage sends the intent only to that app.
        int dev = 1; // 是否使用偏移 GPS 坐标系
        int style = 2; // 导航方式(0 速度快; 1 费用少; 2 路程短; 3 不走高速；4 躲避拥堵；5 不走高速且避免收费；6 不走高速且躲避拥堵；7 躲避收费和拥堵；8 不走高速躲避收费和拥堵)

        StringBuffer stringBuffer = new StringBuffer("androidamap://route?");
        stringBuffer.append("sourceApplication=").append(getResources().getString(R.string.app_name));  //第三方调用应用名称

        if (!StringUtil.isEmpty(dName))
            stringBuffer.append("&dname=").append(dName);

        stringBuffer.append("&dlat=").append(dLat)     //终点纬度
                .append("&dlon=").append(dLon)          //终点经度
                .append("&dev=").append(dev)            //是否采用坐标系 固定为：1
                .append("&t=").append(style);			//导航方式固定为：2

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));

        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the configuration changes during an active recording, the service is told to pause
        // and then start again.
        if (mybinder != null && mybinder.autoRecordUtil != null && mybinder.autoRecordUtil.recordState == AutoRecordUtil.RECORD_STARTED) {
            mybinder.pauseRecord();
            mybinder.startRecord();
        }
    }

    /**
     * Holds the SQL text that RequestUtil serialises into the request body.
     */
    class RequstInsertBody {
        /**
         * sql : string
         */

        private String sql;

        public RequstInsertBody(String sql) {
            this.sql = sql;
        }

        public String getSql() {
            return sql;
        }

        public void setSql(String sql) {
            this.sql = sql;
        }
    }

    /**
     * 检查是否有悬浮窗权限
     *
     * @return
     */
    public boolean checkFloatViewPermission() {
        // Returns true when overlays are allowed. On API 18 to 22 it turns the setting on itself
        // and returns true. Otherwise it shows a dialog that opens the overlay settings and
        // returns false, so callers abort. If opening the settings throws, a manufacturer-specific
        // settings screen or a toast is shown instead.
        if (SettingsCompat.canDrawOverlays(mContext)) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SettingsCompat.setDrawOverlays(this, true);
            return true;
        } else {
            DialogUtil.showOneBtnDialog(this, getString(R.string.waiting), "开启自动采集需要打开悬浮窗权限，请到设置中开启", false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        SettingsCompat.manageDrawOverlays(MainActivity.this);
                    } catch (Exception e) {
                        if (SystemUtils.getPhoneManufacturer().toLowerCase().contains("huawei")) {
                            SystemUtils.goHuaWeiSetting(mContext);
                        } else {
                            ToastUtils.show(mContext, "请到设置页重开启悬浮窗权限");
                        }
                    }

                }
            });
            return false;
        }
    }
}
