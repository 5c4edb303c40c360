/*
 * Records one field sample point and saves it as a Site row. The point holds coordinates, an
 * address, a watermarked photo with a compass bearing, a land-cover classification, the main
 * plant, free-text remarks and an optional voice recording. The integer editState picks the mode:
 * 0 is a fresh point taken from the shared location singleton, 1 and 3 take coordinates from the
 * launching Intent (1 also opens the camera at once), and 2 loads an existing Site for editing.
 * handleIntent runs before initData, so the extras it reads are what initData and the save methods
 * later see. Picker screens report back through onActivityResult or onNewIntent, and btn_done ends
 * in update for mode 2 and in submit for every other mode.
 */
package com.syvetia.gvg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.rxjava.rxlife.RxLife;
import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.model.GaoDeBaseModel;
import com.syvetia.gvg.model.GaoDeReGeoCode;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.net.HttpWrapper;
import com.syvetia.gvg.rx.RxUtil;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.AutoRecordUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.DBHelperSite;
import com.syvetia.gvg.utils.DialogUtil;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.GPSUtil;
import com.syvetia.gvg.utils.ImageLoadUtil;
import com.syvetia.gvg.utils.ImageUtil;
import com.syvetia.gvg.utils.LogUtil;
import com.syvetia.gvg.utils.ResUtil;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;
import com.syvetia.gvg.utils.SoundRecordHelper;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手工采集
 *
 */

public class ManualCollectionActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarUtils titleBarUtils;
    private Button btn_set_map_remark, btn_done, btn_player, btn_delete;
    private ImageView iv_photo;
    private TextView tv_exact_coordinate, tv_remark_coordinate, et_remark, et_main_plant;
    private EditText et_my_remark;
    private TextView tv_address, tv_photo_azimuth, tv_land_type, tv_sound_time;
    private FrameLayout fl_pbar;
    private LinearLayout ll_sound, ll_actual_location;
    /**
     * systemType is the land-type scheme name saved with the record; select1/select2 and their
     * codes are the chosen group and child, filled from a picker result or, in edit mode, from the
     * stored Site.
     */
    String systemType, select1, select2;
    int selectCode1, selectCode2;
    /**
     * Optional extra classification entries keyed by name, set by onNewIntent or from the stored
     * Site; they are written to the Site only when non-empty and are appended to the displayed
     * land type by getLandTypeText.
     */
    HashMap<String, String> childNames;
    HashMap<String, Integer> childCodes;
    /**
     * Set to true once a photo has been accepted; while true the orientation listener stops
     * rewriting the azimuth and tapping the photo does not reopen the picker. It drops back to
     * false when watermarking fails or returns false.
     */
    private boolean isCap = false;
    private Sensor sensor;
    private SensorManager mSensorManager;
    /**
     * Player for the current recording, created in stopSoundRecord or lazily in playSoundRecord;
     * update and submit read the stored length from its getDuration.
     */
    MediaPlayer mediaPlay;
    private ProgressBar pBar_loading;
    /**
     * soundRecordPath is the full file path and soundRecordName the bare file name stored in the
     * Site; an empty path is how update and submit learn that there is no recording or that it was
     * deleted.
     */
    private String soundRecordPath, soundRecordName;

    private String imagePath, imageName;
    private SoundRecordHelper mRecorder = null;
    private boolean isSoundRecorder = false;//是否正在录音

    /**
     * Location marked on the map; both start at 0, so a point saved without a marked location gets
     * the string "0.0", which initData treats as absent when editing.
     */
    private double remark_latitude, remark_longitude;


    private File imgFile;
    /**
     * Start of the current recording, read by mHandler once a second to show the elapsed time.
     */
    private Date mBeginTime;
    private int editState = 0;//编辑状态,0是新建,1是地图标记,2是编辑
    private Site site;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    protected static final int ACTIVITY_GET_CAMERA_IMAGE = 0;//相机
    protected static final int ACTIVITY_GET_REMARK_MAP = 1;//备注地图
    protected static final int ACTIVITY_CHOICE_MAIN_PLANT = 2;//主要植物
    protected static final int ACTIVITY_GET_ALBUM_IMAGE = 3;//相册
    protected static final int ACTIVITY_CHOICE_LAND_TYPE = 4;//土地类型
    /**
     * Exact coordinates saved with a new record; handleIntent rounds them to six decimals, and
     * mode 0 replaces them with the shared location singleton's values.
     */
    private double latitude, longitude, altitude;
    /**
     * time is set once, on the first photo or recording, and then reused, so the image and voice
     * file of one record share the same stamp and a retaken photo overwrites the earlier file.
     */
    private String time, address;
    /**
     * Opened only for a single save or update and closed straight after; it is then nulled, so
     * onDestroy closes only a helper that is still open.
     */
    private DBHelperSite dbHelperSite;


    /**
     * Reads the launch extras. Missing coordinates default to 0, and every value is rounded to six
     * decimal places, so 39.9041987 becomes 39.904199. site matters only for edit mode 2.
     */
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        editState = intent.getIntExtra("editState", 0);
        site = (Site) intent.getSerializableExtra("site");
        latitude = StringUtil.nround(intent.getDoubleExtra("lat", 0), 6);
        longitude = StringUtil.nround(intent.getDoubleExtra("lon", 0), 6);
        altitude = StringUtil.nround(intent.getDoubleExtra("alt", 0), 6);
        address = intent.getStringExtra("address");
    }

    @Override
    public void initView() {

        // Each clickable view routes to onClick; this includes the title bar's right text, which
        // opens the record list.
        titleBarUtils = new TitleBarUtils(this).setTitle(R.string.activity_manual_collection_title)
                .setRightText(getString(R.string.btn_record_list))
                .setDefaultLeftImageListener()
                .setRightTextListener(this);

        findViewById(R.id.ll_land_type).setOnClickListener(this);
        findViewById(R.id.ll_main_plant).setOnClickListener(this);
        tv_address = findViewById(R.id.tv_address);
        tv_land_type = findViewById(R.id.tv_land_type);
        tv_exact_coordinate = findViewById(R.id.tv_exact_coordinate);
        tv_photo_azimuth = findViewById(R.id.tv_photo_azimuth);
        btn_set_map_remark = findViewById(R.id.btn_set_map_remark);
        tv_remark_coordinate = findViewById(R.id.tv_remark_coordinate);
        et_remark = findViewById(R.id.et_remark);
        et_my_remark = findViewById(R.id.et_my_remark);
        et_main_plant = findViewById(R.id.et_main_plant);
        iv_photo = findViewById(R.id.iv_photo);

        btn_player = findViewById(R.id.btn_player);
        btn_delete = findViewById(R.id.btn_delete);
        btn_done = findViewById(R.id.btn_done);
        ll_sound = findViewById(R.id.ll_sound);
        ll_actual_location = findViewById(R.id.ll_actual_location);
        tv_sound_time = findViewById(R.id.tv_sound_time);


        pBar_loading = findViewById(R.id.pBar_loading);
        fl_pbar = findViewById(R.id.fl_pbar);

        btn_set_map_remark.setOnClickListener(this);
        btn_player.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_done.setOnClickListener(this);
        iv_photo.setOnClickListener(this);

        // The full-screen overlay takes its own clicks so taps do not reach the form while a photo
        // is being watermarked; onClick ignores its id in the default branch.
        fl_pbar.setOnClickListener(this);//拦截
    }

    /**
     * Sets up the form for the current editState; onNewIntent runs it again when a new Site
     * arrives.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // The scheme falls back to the first land-cover scheme when none is saved in preferences.
        systemType = SpUtils.getKeyString(Constants.KEY_LAND_TYPE_SCHEME, getString(R.string.land_cover_type_scheme_1));
        if (editState == 0) {//新建
            // New points take their position from the shared singleton instead of the Intent,
            // overriding whatever handleIntent read.
            latitude = ReviewMarkersInMapUtil.getInstance().latitude;
            longitude = ReviewMarkersInMapUtil.getInstance().longitude;
            altitude = ReviewMarkersInMapUtil.getInstance().altitude;
            tv_exact_coordinate.setText(latitude + "," + longitude + "," + altitude);

            // The address from the last fix is preferred; a network reverse-geocode is requested
            // only when there is no fix or the formatted address is empty.
            address = ReviewMarkersInMapUtil.getInstance().aMapLocation != null ? StringUtil.getFormatAdress(ReviewMarkersInMapUtil.getInstance().aMapLocation.getAddress()) : "";
            if (!StringUtil.isEmpty(address)) {
                tv_address.setText(address);
            } else {
                getAddressByLocation(longitude, latitude);
            }
            // No recording exists yet, so the play button is disabled and shown in its pressed
            // style until stopSoundRecord enables it.
            btn_player.setClickable(false);
            btn_player.setBackgroundResource(R.drawable.shape_btn_bg_pressed);

            // The preference defaults to true, so the camera opens automatically only when the
            // user has turned skipping off.
            if (!SpUtils.getKeyBoolean(Constants.KEY_SKIP_CAMERA, true)) {
                capture();
            }
        } else if (editState == 1) {
            tv_exact_coordinate.setText(latitude + "," + longitude + "," + altitude);

            // The passed-in point doubles as the marked location, so the remark coordinates are
            // filled and the map-marking button is hidden.
            remark_latitude = latitude;
            remark_longitude = longitude;
            tv_remark_coordinate.setText(remark_latitude + "," + remark_longitude);
            ll_actual_location.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(address)) {
                tv_address.setText(address);
                et_remark.setText(address);
            } else {
                getAddressByLocation(longitude, latitude);
            }

            btn_set_map_remark.setVisibility(View.GONE);
            btn_player.setClickable(false);
            btn_player.setBackgroundResource(R.drawable.shape_btn_bg_pressed);

            // Mode 1 opens the picker straight away; mode 3 below is otherwise the same but waits
            // for a tap on the photo.
            capture();
        } else if (editState == 2) {//编辑
            // Edit mode needs a stored Site; without one it shows a toast and closes.
            if (site == null) {
                ToastUtils.show(mContext, getString(R.string.toast_data_error_tip));
                finish();
                return;
            }
            titleBarUtils.setRightTextVisibility(View.GONE);
            tv_address.setText(site.name);
            tv_exact_coordinate.setText(site.lat + "," + site.lng + "," + site.alt);
            if (StringUtil.isNotEmpty(site.landType1)) {
                // Codes are stored as strings and parsed back to ints; the land-type fields are
                // restored only when a group name was saved.
                selectCode1 = Integer.parseInt(site.landTypeCode1);
                selectCode2 = Integer.parseInt(site.landTypeCode2);
                select1 = site.landType1;
                select2 = site.landType2;
                systemType = site.typeSystem;
                // The stored maps are cast, not copied, so a later update writes back the same
                // instances unless a picker replaces them.
                childNames = (HashMap<String, String>) site.landTypeChilds;
                childCodes = (HashMap<String, Integer>) site.landTypeChildCodes;

                String landType = getLandTypeText();
                tv_land_type.setText(landType);
            }
            tv_photo_azimuth.setText(site.azimuth);

            // A remark longitude of "0.0" is what a save writes when no map location was set, so
            // it counts as no marked location here.
            if (!StringUtil.isEmpty(site.remarkMapLng) && !StringUtil.isEquals("0.0", site.remarkMapLng)) {
                remark_latitude = Double.parseDouble(site.remarkMapLat);
                remark_longitude = Double.parseDouble(site.remarkMapLng);
                tv_remark_coordinate.setText(site.remarkMapLat + "," + site.remarkMapLng);
                et_remark.setText(site.remarkMapAbout);
                ll_actual_location.setVisibility(View.VISIBLE);
            } else {
                ll_actual_location.setVisibility(View.GONE);
            }

            et_my_remark.setText(site.remark);
            if (StringUtil.isNotEmpty(site.mainPlant)) {
                et_main_plant.setText(site.mainPlant);
            }
            // Photo and voice files live in the manual-collection folder and the Site keeps only
            // their bare names, so full paths are rebuilt here.
            imagePath = FileUtils.getManualCollectionPath() + "/" + site.image;
            imageName = site.image;
            ImageLoadUtil.loadImage(mContext, iv_photo, imagePath, R.drawable.icon_photo_default);
            if (StringUtil.isEmpty(site.soundFile)) {
                btn_player.setClickable(false);
                btn_player.setBackgroundResource(R.drawable.shape_btn_bg_pressed);
            } else {
                // With a stored recording, the record/stop/delete button starts in its delete role
                // and the play label shows the saved length.
                btn_delete.setText(R.string.delete_sound_record);
                btn_player.setText(getString(R.string.text_play_and_time, StringUtil.getHMs(site.soundTime)));

                soundRecordName = site.soundFile;
                soundRecordPath = FileUtils.getManualCollectionPath() + "/" + site.soundFile;
            }
        } else if (editState == 3) {

            tv_exact_coordinate.setText(latitude + "," + longitude + "," + altitude);

            remark_latitude = latitude;
            remark_longitude = longitude;
            tv_remark_coordinate.setText(remark_latitude + "," + remark_longitude);
            ll_actual_location.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(address)) {
                tv_address.setText(address);
                et_remark.setText(address);
            } else {
                getAddressByLocation(longitude, latitude);
            }

            btn_set_map_remark.setVisibility(View.GONE);
            btn_player.setClickable(false);
            btn_player.setBackgroundResource(R.drawable.shape_btn_bg_pressed);

        }

    }

    /**
     * 通过经纬度获取地址
     *
     * @param lng
     * @param lat
     */
    private void getAddressByLocation(double lng, double lat) {
        // The coordinates are converted through GPSUtil.getLocalLatLng before the query.
        LatLng tempLatLng = new LatLng(lat, lng);
        LatLng latLng = GPSUtil.getLocalLatLng(tempLatLng);

        // The query string puts longitude first, as "lng,lat", for example "116.397,39.908".
        String location = latLng.longitude + "," + latLng.latitude;
        HttpWrapper.gerAddress(location, Constants.GAODE_WEB_KEY)
                .map(new Function<GaoDeBaseModel<GaoDeReGeoCode>, String>() {
                    @Override
                    public String apply(GaoDeBaseModel<GaoDeReGeoCode> gaoDeReGeoCodeGaoDeBaseModel) throws Exception {

                        // Status "1" yields the formatted address; any other status yields the
                        // localized not-found text instead of an error.
                        if (gaoDeReGeoCodeGaoDeBaseModel.getStatus().equals("1")) {
                            return gaoDeReGeoCodeGaoDeBaseModel.getData().getFormatted_address();
                        } else {
                            return getString(R.string.location_not_found);
                        }
                    }
                })
                .compose(RxUtil.schedulersIoAndMain())
                .as(RxLife.as(this))
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String address) throws Exception {

                        // The response can arrive after the screen has gone, so the callback
                        // checks the context and views before writing to them.
                        if (mContext == null) {
                            return;
                        }

                        if (tv_address == null || et_remark == null) {
                            return;
                        }
                        tv_address.setText(address);
                        // Only the map-marking modes also copy the address into the location
                        // remark; modes 0 and 2 change only the address line.
                        if (editState == 1 || editState == 3) {
                            et_remark.setText(address);
                        }
                    }
                });

    }

    @Override
    public void onClick(View view) {

        // When CommentUtil.isFastClick reports a fast click the tap is ignored, so one tap cannot
        // open a screen or save twice.
        if (CommentUtil.isFastClick()) return;

        switch (view.getId()) {
            case R.id.ll_land_type://土地类型
                Intent intent = new Intent(mContext, ChoiceLandTypeActivity.class);
                startActivityForResult(intent, ACTIVITY_CHOICE_LAND_TYPE);
                break;
            case R.id.ll_main_plant://主要植物
                Intent intent1 = new Intent(mContext, ChoiceMainPlantActivity.class);
                startActivityForResult(intent1, ACTIVITY_CHOICE_MAIN_PLANT);
                break;
            case R.id.btn_delete://删除或录音
                // btn_delete has three roles chosen by its current label. sound_record starts
                // recording, stop_sound_record stops it, and any other label deletes the file;
                // that includes btn_delete_sound set by stopSoundRecord and delete_sound_record
                // set in edit mode. Renaming these strings changes the behaviour.
                if (StringUtil.isEquals(getString(R.string.sound_record), btn_delete.getText().toString())) {//录音
                    startSoundRecord();
                } else if (StringUtil.isEquals(getString(R.string.stop_sound_record), btn_delete.getText().toString())) {//停止录音
                    stopSoundRecord();
                } else {//删除录音
                    // The file is removed first; only on success are the path cleared and the
                    // buttons reset, which makes later saves drop the recording.
                    if (FileUtils.delFile(soundRecordPath)) {
                        soundRecordPath = null;
                        btn_player.setText(R.string.sound_play);
                        btn_player.setClickable(false);
                        btn_delete.setText(R.string.sound_record);

                    } else {
                        ToastUtils.show(mContext, getString(R.string.toast_delete_sound_failed));
                    }
                }
                break;
            case R.id.btn_set_map_remark://地图上标记
                Intent remarkMapIntent = new Intent(mContext, RemarkMapActivity.class);
                startActivityForResult(remarkMapIntent, ACTIVITY_GET_REMARK_MAP);
                break;
            case R.id.btn_done:
                // Edit mode rewrites the loaded Site; all other modes create a new one.
                if (editState == 2) {
                    update();
                } else {
                    submit();
                }
                break;
            case R.id.btn_player:
                playSoundRecord();
                break;
            case R.id.iv_photo:
                // Tapping the photo reopens the picker only before a capture has been accepted.
                if (!isCap) {
                    capture();
                }
                break;
            case R.id.tv_right://查看列表
                startActivity(new Intent(this, ManualCollectionListActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * Shows or hides the blocking overlay. On HONEYCOMB_MR2 and later the spinner fades over the
     * platform's short animation time and its visibility is set when the fade ends; older versions
     * just toggle the overlay.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            fl_pbar.setVisibility(show ? View.VISIBLE : View.GONE);

            pBar_loading.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            fl_pbar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 图片获取
     */
    private void capture() {
        // Photo picking is refused with a toast while the automatic recorder reports
        // RECORD_STARTED.
        if (AutoRecordUtil.getInstance().recordState == AutoRecordUtil.RECORD_STARTED) {
            ToastUtils.show(mContext, getString(R.string.toast_recarding_no_open_cature));
            return;
        }
        // Opens the picker for a single image with camera capture allowed, using a FileProvider
        // authority of the package name plus ".provider"; the result arrives in onActivityResult
        // under ACTIVITY_GET_CAMERA_IMAGE.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .maxSelectable(1)//最多选择一张
                .capture(true)//允许拍照
                .captureStrategy(new CaptureStrategy(true, getApplicationContext().getPackageName() + ".provider"))
                .forResult(ACTIVITY_GET_CAMERA_IMAGE);

    }

    /**
     * Opens the system gallery for an image; cancelling it finishes the activity in
     * onActivityResult.
     */
    private void album() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentFromGallery, ACTIVITY_GET_ALBUM_IMAGE);
    }


    /**
     * Turns a bearing in degrees into a direction label plus its whole-degree value. Positive
     * values use the 0–360 bands and negative ones the -180–0 bands; each cardinal point has a 10°
     * window, for example 355 up to 5 for due north. So 90 gives due east and -100 gives
     * southwest.
     */
    private String getFx(float fx) {
        String val = "";


        if (fx >= 355f || fx < 5f) {
            val = getString(R.string.due_north);
        } else if (fx >= 5f && fx < 85f) {
            val = getString(R.string.northeast);
        } else if (fx >= 85f && fx <= 95f) {
            val = getString(R.string.due_east);
        } else if (fx >= 95f && fx < 175f) {
            val = getString(R.string.southeast);

        } else if ((fx >= 175f && fx <= 185f)
                || (fx >= -180f && fx < -175f)) {
            val = getString(R.string.due_south);
        } else if ((fx >= 185f && fx < 265f)
                || (fx >= -175f && fx < -95f)) {
            val = getString(R.string.southwest);

        } else if ((fx >= 265f && fx < 275f)
                || (fx >= -95f && fx < -85f)) {
            val = getString(R.string.due_west);
        } else if ((fx >= 275f && fx < 355f)
                || (fx >= -85f && fx < -5f)) {
            val = getString(R.string.northwest);
        }


        // The int cast truncates toward zero, so 47.8 gives the northeast label with "47°" and
        // -100.6 gives the southwest label with "-100°".
        return val + ":" + (int) fx + "°";
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {

        LogUtil.d("onActivityResult resultCode=" + resultCode + ", requestCode=" + requestCode);

        // Only a cancelled gallery pick closes the screen; other non-OK results fall through, and
        // each case checks resultCode itself.
        if (resultCode != Activity.RESULT_OK) {

            if (requestCode == ACTIVITY_GET_ALBUM_IMAGE) {//取消相册
                finish();
                return;
            }
        }
        try {
            switch (requestCode) {
                case ACTIVITY_GET_CAMERA_IMAGE:
                    if (resultCode == Activity.RESULT_OK) {
                        isCap = true;
                        // In mode 0 the coordinates are refreshed when the photo is accepted, so
                        // the saved position and the watermark match the picture.
                        if (editState == 0) {
                            latitude = ReviewMarkersInMapUtil.getInstance().latitude;
                            longitude = ReviewMarkersInMapUtil.getInstance().longitude;
                            altitude = ReviewMarkersInMapUtil.getInstance().altitude;
                        }
                        List<Uri> uris = Matisse.obtainResult(intent);
                        // The picked image is copied into the manual-collection folder as
                        // "Img_<time>.jpg", after any earlier file with that name is deleted, and
                        // the copy is then watermarked in place.
                        String path = FileUtils.getRealFilePath(mContext, uris.get(0));

                        if (StringUtil.isEmpty(time)) {
                            time = StringUtil.sdf_ymdhm.format(new Date());
                        }
                        imageName = "Img_" + time + ".jpg";
                        imagePath = FileUtils.getManualCollectionPath() + "/" + imageName;
                        FileUtils.delFile(imagePath);
                        StringUtil.copy(path, imagePath);
                        isCap = true;
                        addWaterMark(imagePath);

                        // The bearing of the last fix replaces the live compass reading; because
                        // isCap is now true, the sensor listener no longer overwrites it.
                        tv_photo_azimuth.setText(getFx(ReviewMarkersInMapUtil.getInstance().aMapLocation.getBearing()));


                    } else {
                        if (imgFile != null) {
                            imgFile.delete();
                        }
                    }

                    break;
                case ACTIVITY_CHOICE_LAND_TYPE:
                    if (resultCode == RESULT_OK) {
                        select1 = intent.getStringExtra("group");
                        // The picker returns its codes as strings, which are parsed to ints; the
                        // scheme is read again from preferences, and the label shows only
                        // "group-child".
                        selectCode1 = Integer.parseInt(intent.getStringExtra("groupCode"));
                        select2 = intent.getStringExtra("child");
                        selectCode2 = Integer.parseInt(intent.getStringExtra("childCode"));
                        systemType = SpUtils.getKeyString(Constants.KEY_LAND_TYPE_SCHEME, getString(R.string.land_cover_type_scheme_1));

                        String landType = select1 + "-" + select2;

                        tv_land_type.setText(landType);
                    }

                    break;
                case ACTIVITY_GET_ALBUM_IMAGE:
                    break;
                case ACTIVITY_GET_REMARK_MAP:
                    // Reads the marked point and its address, rounds the point to six decimals and
                    // shows the actual-location row.
                    LatLng latlng = intent.getParcelableExtra("latLng");
                    remark_latitude = StringUtil.nround(latlng.latitude, 6);
                    remark_longitude = StringUtil.nround(latlng.longitude, 6);
                    et_remark.setText(intent.getStringExtra("address"));
                    tv_remark_coordinate.setText(remark_latitude + "," + remark_longitude);
                    ll_actual_location.setVisibility(View.VISIBLE);
                    break;
                case ACTIVITY_CHOICE_MAIN_PLANT:
                    if (resultCode == Activity.RESULT_OK) {
                        String mainPlant = intent.getStringExtra("mainPlant");
                        et_main_plant.setText(mainPlant);
                    }


                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception in these branches, such as a missing extra or a non-numeric code, is
            // logged instead of crashing the screen.
            Log.e(TAG, "onActivityResult error,", e);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * 添加水印
     *
     * @param path
     */
    @SuppressLint("CheckResult")
    private void addWaterMark(String path) {

        // The blocking overlay goes up first, so the form cannot be used while the file is being
        // rewritten.
        showProgress(true);

        Observable.just(path)
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String path) throws Exception {
                        // The watermark text is built from the current latitude and longitude
                        // fields and drawn in the bottom-right corner in white, with equal right
                        // and bottom padding.
                        String text = getString(R.string.water_mark_text_format, "" + latitude, "" + longitude);
                        return ImageUtil.drawTextToRightBottom(mContext, path, text,
                                ResUtil.getDimensionPixelSize(R.dimen.water_mark_text_size),
                                ResUtil.getColor(R.color.white_color), ResUtil.getDimensionPixelSize(R.dimen.water_mark_padding_r_b),
                                ResUtil.getDimensionPixelSize(R.dimen.water_mark_padding_r_b));
                    }
                })
                .flatMap(new Function<Bitmap, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Bitmap bitmap) throws Exception {
                        // The original file is deleted and the watermarked bitmap is saved under
                        // the same path, so imagePath keeps pointing at the final image.
                        FileUtils.delFile(path);
                        return Observable.just(FileUtils.saveMyBitmap(path, bitmap));
                    }
                })
                .compose(RxUtil.schedulersIoAndMain())
                .as(RxLife.asOnMain(this))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        showProgress(false);
                        // Success shows the new file; a false result or an error resets isCap so
                        // that tapping the photo can retake it. The completion action hides the
                        // overlay again, which has no further effect after onNext.
                        if (aBoolean) {
                            showImage(new File(imagePath));
                        } else {
                            isCap = false;
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isCap = false;
                        showProgress(false);

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        showProgress(false);
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getSerializableExtra("site") != null) {
            handleIntent(intent);
            initData(null);
            return;
        }
        select1 = intent.getStringExtra("group");
        selectCode1 = Integer.parseInt(intent.getStringExtra("groupCode"));
        select2 = intent.getStringExtra("child");
        selectCode2 = Integer.parseInt(intent.getStringExtra("childCode"));
        systemType = SpUtils.getKeyString(Constants.KEY_LAND_TYPE_SCHEME, getString(R.string.land_cover_type_scheme_1));
        childCodes = (HashMap<String, Integer>) intent.getSerializableExtra("childCodes");
        childNames = (HashMap<String, String>) intent.getSerializableExtra("childNames");

        // The label goes through getLandTypeText so child entries are shown as well, unlike the
        // onActivityResult path.
        String landType = getLandTypeText();
        tv_land_type.setText(landType);
    }

    /**
     * Builds "group-child" and, when child entries exist, appends them as "(key:value，key:value)".
     * Each entry is followed by a full-width comma and the substring drops the last one, so group
     * G, child C and {"a":"1"} give "G-C(a:1)". HashMap iteration order is unspecified, so entry
     * order can vary.
     */
    private String getLandTypeText() {
        String landType = select1 + "-" + select2;

        if (childNames != null && !childNames.isEmpty()) {

            String childs = "";
            for (Map.Entry entry : childNames.entrySet()) {
                childs = childs + entry.getKey() + ":" + entry.getValue() + "，";
            }

            landType = landType + "(" + childs.substring(0, childs.length() - 1) + ")";

        }
        return landType;
    }

    /**
     * Loads the file into the photo view with the capture placeholder; a null file leaves the view
     * unchanged.
     */
    private void showImage(File imgFile) {
        if (imgFile != null) {
            LogUtil.d("onActivityResult imgFile=" + imgFile.getAbsolutePath());
            ImageLoadUtil.loadImage(this, iv_photo, imgFile, R.drawable.capture);
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 修改
     */
    private void update() {
        // Stopping first finishes the file and creates mediaPlay, which the length below is read
        // from.
        if (isSoundRecorder) {//结束录音
            stopSoundRecord();
        }
        // The record time is reset to now on every edit.
        site.time = StringUtil.sdf_full.format(new Date());
        if (!StringUtil.isEmpty(soundRecordPath)) {//录音
            if (!isSoundRecorder) {
                site.soundFile = soundRecordName;
                if (mediaPlay != null) {
                    // getDuration is in milliseconds and is stored as whole seconds, so 12500 ms
                    // becomes "12"; without a player the previous length stays.
                    site.soundTime = mediaPlay.getDuration() / 1000 + "";
                }
            }
        } else {//录音已删除
            // An empty path means the recording was deleted, so both the file name and its length
            // are cleared.
            site.soundFile = site.soundTime = "";
        }
        // Unset remark coordinates are written as "0.0", which matches the check in initData.
        site.remarkMapLng = remark_longitude + "";
        site.remarkMapLat = remark_latitude + "";
        site.remarkMapAbout = et_remark.getText().toString();
        site.mainPlant = et_main_plant.getText().toString();

        site.landTypeCode1 = selectCode1 + "";
        site.landTypeCode2 = selectCode2 + "";
        site.landType1 = select1;
        site.landType2 = select2;
        site.image = imageName;
        site.typeSystem = systemType;

        site.remark = et_my_remark.getText().toString();


        // Child maps are written only when the current selection has entries.
        if (childNames != null && !childNames.isEmpty()) {

            site.landTypeChilds = childNames;
            site.landTypeChildCodes = childCodes;

        }

        // isBackup is reset to 0 on every edit.
        site.isBackup = 0;
        // The helper is opened, used for one update and closed before the screen finishes.
        dbHelperSite = new DBHelperSite(mContext);
        dbHelperSite.update(site);
        dbHelperSite.close();
        dbHelperSite = null;
        finish();
    }

    private void submit() {
        // As in update, stopping first lets the recording's name and length be stored.
        if (isSoundRecorder) {//结束录音
            stopSoundRecord();
        }

        // A record is built only when no Site was passed in or the one passed in has id -1.
        if (site == null || site.id == -1) {
            site = new Site();

            // cityCode and countyCode take the province and district of the last fix when one
            // exists.
            if (ReviewMarkersInMapUtil.getInstance().aMapLocation != null) {
                site.cityCode = ReviewMarkersInMapUtil.getInstance().aMapLocation.getProvince();
                site.countyCode = ReviewMarkersInMapUtil.getInstance().aMapLocation.getDistrict();
            }

            site.samplingLineCode = 1 + "";

            // The name is whatever the address line shows, whether it came from the fix, the
            // Intent or the reverse-geocode.
            site.name = tv_address.getText().toString();
            site.lat = latitude + "";
            site.lng = longitude + "";
            site.alt = altitude + "";
            site.azimuth = tv_photo_azimuth.getText().toString();
            site.time = StringUtil.sdf_full.format(new Date());
            site.image = imageName;

            if (!StringUtil.isEmpty(soundRecordPath)) {//录音
                // The sound file and its length are stored only when recording has stopped and a
                // player exists.
                if (!isSoundRecorder && mediaPlay != null) {
                    site.soundFile = soundRecordName;
                    site.soundTime = mediaPlay.getDuration() / 1000 + "";
                }
            }

            site.remarkMapLng = remark_longitude + "";
            site.remarkMapLat = remark_latitude + "";
            site.remarkMapAbout = et_remark.getText().toString();
            site.mainPlant = et_main_plant.getText().toString();

            site.landTypeCode1 = selectCode1 + "";
            site.landTypeCode2 = selectCode2 + "";
            site.landType1 = select1;
            site.landType2 = select2;
            site.typeSystem = systemType;

            site.remark = et_my_remark.getText().toString();


            // flag is "0" for a fresh point and "1" for the two map-marking modes.
            if (editState == 0) {//新建
                site.flag = "0";
            } else if (editState == 1 || editState == 3) {//地图标记采集
                site.flag = "1";
            }

            if (childNames != null && !childNames.isEmpty()) {

                site.landTypeChilds = childNames;
                site.landTypeChildCodes = childCodes;

            }

            // When there is a photo, the position is also written into its EXIF data; the
            // watermark only changes pixels.
            if (StringUtil.isNotEmpty(imageName) && StringUtil.isNotEmpty(site.lat)) {
                CommentUtil.writeExif(imagePath, latitude, longitude, altitude);
            }

            dbHelperSite = new DBHelperSite(mContext);
            // save returns the new row id, which is kept on the Site.
            site.id = dbHelperSite.save(site);
            dbHelperSite.close();
            dbHelperSite = null;


            finish();
        }

    }


    /**
     * 开始录音
     */
    private void startSoundRecord() {

        // Recording needs a signed-in account; otherwise a dialog offers the login screen and
        // nothing is recorded.
        if (!AccountUtil.getInstance(mContext).isLogin()) {
            DialogUtil.showTwoBtnDialog(mContext, getString(R.string.dialog_title_hint), getString(R.string.msg_unlogin),
                    getString(R.string.btn_go_to_login), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mContext.startActivity(new Intent(mContext, LoginActivity.class));
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return;
        }

        // The same entry toggles: a call while recording stops the recording.
        if (isSoundRecorder) {//结束录音
            stopSoundRecord();
        } else {//开始录音
            mBeginTime = new Date();
            String fileName;
            if (StringUtil.isEmpty(time)) {
                time = StringUtil.sdf_ymdhm.format(new Date());
            }
            // The base name is "<userId>_sound_<time>", so user 42 gives "42_sound_<time>". The
            // helper gets the path without an extension, while soundRecordPath and soundRecordName
            // add ".wav", and those are what stopSoundRecord and playSoundRecord open.
            fileName = AccountUtil.getInstance(mContext).getUserId() + "_sound_" + time;

            String path = FileUtils.getManualCollectionPath() + "/" + fileName;
            soundRecordPath = path + ".wav";
            FileUtils.delFile(soundRecordPath);
            soundRecordName = fileName + ".wav";

            try {
                mRecorder = new SoundRecordHelper(path);
                mRecorder.startRecord();
                isSoundRecorder = true;
                btn_delete.setText(R.string.stop_sound_record);
                // Message 0 starts the one-second timer loop in mHandler.
                mHandler.sendEmptyMessage(0);
                ll_sound.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(TAG, "onClickBeginSound prepare() failed", e);
                // If starting fails, the path is cleared so a save treats the record as having no
                // sound.
                soundRecordPath = null;
            }
        }
    }


    /**
     * 结束录音
     */
    private void stopSoundRecord() {
        try {
            // Stops the helper, ends the timer loop and builds a player for the new file so the
            // play button and the saved length work; the play label reuses the timer's last text.
            // Any failure, including a missing recorder, is only logged.
            mRecorder.stopRecord();
            mRecorder = null;
            isSoundRecorder = false;
            btn_delete.setText(R.string.btn_delete_sound);
            ll_sound.setVisibility(View.GONE);
            mHandler.removeMessages(0);
            mediaPlay = MediaPlayer.create(mContext, Uri.parse(soundRecordPath));


            btn_player.setText(getString(R.string.text_play_and_time, tv_sound_time.getText()));
            btn_player.setClickable(true);
            btn_player.setBackgroundResource(R.drawable.selector_btn_blue);
        } catch (Exception e) {
            Log.e(TAG, "结束录音失败.", e);
        }
    }

    /**
     * 播放录音
     */
    private void playSoundRecord() {
        // Warns with a toast when no recording name is set.
        if (StringUtil.isEmpty(soundRecordName)) {
            ToastUtils.show(mContext, getString(R.string.toast_unrecording_sound));
        }

        // The player is created on first use from the folder and the stored name, which covers
        // edit mode, where no recording was made in this session.
        if (mediaPlay == null) {
            mediaPlay = MediaPlayer.create(mContext, Uri.parse(FileUtils.getManualCollectionPath() + "/" + soundRecordName));
        }

        // A tap while audio is playing only shows a toast and does not restart or stop playback.
        if (!mediaPlay.isPlaying()) {
            mediaPlay.start();
        } else {
            ToastUtils.show(mContext, getString(R.string.toast_sound_playing));
        }

    }

    @Override
    protected void onDestroy() {
        // Releases what the screen holds: the orientation listener, running playback, an active
        // recording with its timer, and a database helper left open.
        super.onDestroy();
        if (sensor != null && mSensorManager != null) {
            mSensorManager.unregisterListener(sensorListener, sensor);

        }

        if (mediaPlay != null && mediaPlay.isPlaying()) {
            mediaPlay.stop();
        }

        if (isSoundRecorder) {//录音中
            mRecorder.stopRecord();
            mRecorder = null;
            mHandler.removeMessages(0);
        }
        if (dbHelperSite != null) {
            dbHelperSite.close();
        }
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Orientation events drive the live azimuth; values[0] is the heading in degrees.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                // Updates stop once a photo is accepted, which freezes the azimuth shown at
                // capture.
                if (!isCap) {
                    float direction = sensorEvent.values[0];
                    tv_photo_azimuth.setText(getFx(direction));
                    // In mode 0 each event also refreshes the coordinates and the unformatted fix
                    // address from the shared singleton, so they follow the device until capture.
                    if (editState == 0) {//新建
                        String latLng = ReviewMarkersInMapUtil.getInstance().latitude + "," + ReviewMarkersInMapUtil.getInstance().longitude;
                        latLng = latLng + "," + ReviewMarkersInMapUtil.getInstance().altitude;
                        tv_exact_coordinate.setText(latLng);
                        if (ReviewMarkersInMapUtil.getInstance().aMapLocation != null) {
                            tv_address.setText(ReviewMarkersInMapUtil.getInstance().aMapLocation.getAddress());
                        }

                    }

                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * 录音计时器
     */
    private Handler mHandler = new Handler() {//创建一个消息处理器

        @Override
        public void handleMessage(Message msg) {//当消息发出时处理该消息
            // Each message 0 schedules the next one a second later and shows the time since
            // mBeginTime, so the display ticks until stopSoundRecord or onDestroy removes pending
            // messages.
            if (msg.what == 0) {
                mHandler.sendEmptyMessageDelayed(0, 1000);
                tv_sound_time.setText(StringUtil.getHMS(mBeginTime, new Date()));
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The orientation sensor is looked up once and registered on each resume, except in edit
        // mode, where the stored azimuth is kept.
        if (editState != 2) {
            if (mSensorManager == null) {

                mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            }
            mSensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_manual_collection;
    }

}
