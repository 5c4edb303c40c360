/*
 * A settings screen that loads stored preferences into its switches and labels and writes each
 * change straight back through SpUtils. It also fetches land cover type scheme files over the
 * network. initView binds the views and sends every clickable row to onClick, and initData fills
 * the option arrays, starts loading the land type config and shows the saved values. The choice
 * rows share one list dialog, built on first use, whose item handler branches on the type field,
 * so type has to be set before showListDialog is called. getLandTypeConfig fills mLandTypeConfigs
 * and landTypeScheme in the same order, and a picked list position indexes both when a scheme file
 * is downloaded.
 */
package com.syvetia.gvg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rxjava.rxlife.RxLife;
import com.syvetia.gvg.R;
import com.syvetia.gvg.adapter.DialogListAdapter;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.cache.LandTypeCache;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.filebrowser.FileBrowserActivity;
import com.syvetia.gvg.model.LandTypeConfig;
import com.syvetia.gvg.net.HttpWrapper;
import com.syvetia.gvg.rx.RxUtil;
import com.syvetia.gvg.service.GpsService;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.DialogUtil;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;
import com.syvetia.gvg.view.BottomDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row, label and switch for the fixed recording interval; the switch is kept as the opposite
     * of cbox_auto.
     */
    private LinearLayout ll_fixed;
    private TextView tv_fixed;
    private CheckBox cbox_fixed;

    /**
     * Row, label and switch for the adaptive interval; tapping the row opens
     * SettingAdaptiveFrequencyActivity instead of toggling.
     */
    private LinearLayout ll_auto;
    private TextView tv_auto;
    private CheckBox cbox_auto;

    private CheckBox cbox_auto_photo;
    private LinearLayout ll_auto_photo;

    private CheckBox cbox_mark_to_map;
    private LinearLayout ll_mark_to_map;

    private LinearLayout ll_photo_size;
    private TextView tv_photo_size;

    private LinearLayout ll_photo_quality;
    private TextView tv_photo_quality;

    private LinearLayout ll_sd;
    private TextView tv_sd;

    private LinearLayout ll_gps,ll_location;
    private TextView tv_gps;

    private CheckBox cbox_upload;
    private LinearLayout ll_upload;

    private CheckBox cbox_skip_camera;
    private LinearLayout ll_skip_camera;

    private LinearLayout ll_light;
    private TextView tv_light_time;

    /**
     * Option labels for the list dialog; each array is read by position in the item handler, so
     * its order must match what the dialog shows.
     */
    private String[] picQuality;
    /**
     * Built from the camera sizes saved as JSON under KEY_All_PIC_SIZE; stays null when nothing is
     * saved or parsing fails.
     */
    private String[] picSize;

    private String[] gpsRefresh;
    private String[] screenLight;

    private LinearLayout ll_choose_land_type;
    private TextView tv_land_type_scheme;
    private Button btn_land_scheme_update;

    /**
     * Starts as a single default name and is replaced by getLandTypeSchemes once the config
     * arrives, keeping one name per entry of mLandTypeConfigs.
     */
    private String[] landTypeScheme;
    /**
     * Null until getLandTypeConfig finishes; after a failed download it holds only the default
     * scheme.
     */
    private List<LandTypeConfig> mLandTypeConfigs;

    /**
     * Request code matched in onActivityResult to pick up the folder chosen in
     * FileBrowserActivity.
     */
    public static int GO_TO_FILE_BROWSER = 1;

    // progress bar
    private ProgressBar pBar_loading;
    /**
     * Overlay shown around the spinner while land type files load; because it has a click listener
     * that does nothing, it takes taps that would otherwise reach the rows beneath it.
     */
    private FrameLayout fl_pbar;

    @Override
    public int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        new TitleBarUtils(this).setTitle(
                getString(R.string.activity_title_system_setting)).setDefaultLeftImageListener();
        tv_fixed = findViewById(R.id.tv_fixed);
        ll_fixed = findViewById(R.id.ll_fixed);
        cbox_fixed = findViewById(R.id.cbox_fixed);
        tv_auto = findViewById(R.id.tv_auto);
        ll_auto = findViewById(R.id.ll_auto);
        cbox_auto = findViewById(R.id.cbox_auto);
        cbox_auto_photo = findViewById(R.id.cbox_auto_photo);
        ll_auto_photo = findViewById(R.id.ll_auto_photo);
        cbox_mark_to_map = findViewById(R.id.cbox_mark_to_map);
        ll_mark_to_map = findViewById(R.id.ll_mark_to_map);
        tv_photo_size = findViewById(R.id.tv_photo_size);
        ll_photo_size = findViewById(R.id.ll_photo_size);
        tv_photo_quality = findViewById(R.id.tv_photo_quality);
        ll_photo_quality = findViewById(R.id.ll_photo_quality);
        tv_sd = findViewById(R.id.tv_sd);
        ll_sd = findViewById(R.id.ll_sd);
        ll_gps = findViewById(R.id.ll_gps);
        tv_gps = findViewById(R.id.tv_gps);
        ll_location = findViewById(R.id.ll_location);
        cbox_upload = findViewById(R.id.cbox_upload);
        ll_upload = findViewById(R.id.ll_upload);
        cbox_skip_camera = findViewById(R.id.cbox_skip_camera);
        ll_skip_camera = findViewById(R.id.ll_skip_camera);
        ll_light = findViewById(R.id.ll_light);
        tv_light_time = findViewById(R.id.tv_light_time);
        ll_choose_land_type = findViewById(R.id.ll_choose_land_type);
        tv_land_type_scheme = findViewById(R.id.tv_land_type_scheme);
        btn_land_scheme_update = findViewById(R.id.btn_land_scheme_update);
        // progress bar
        pBar_loading = findViewById(R.id.pBar_loading);
        fl_pbar = findViewById(R.id.fl_pbar);

        ll_fixed.setOnClickListener(this);
        ll_auto.setOnClickListener(this);
        ll_auto_photo.setOnClickListener(this);
        ll_mark_to_map.setOnClickListener(this);
        ll_photo_size.setOnClickListener(this);
        ll_photo_quality.setOnClickListener(this);
        ll_sd.setOnClickListener(this);
        ll_gps.setOnClickListener(this);
        ll_location.setOnClickListener(this);
        ll_upload.setOnClickListener(this);
        ll_skip_camera.setOnClickListener(this);
        ll_light.setOnClickListener(this);
        ll_choose_land_type.setOnClickListener(this);
        btn_land_scheme_update.setOnClickListener(this);
        cbox_fixed.setOnClickListener(this);
        cbox_auto.setOnClickListener(this);
        // The overlay's id matches no case in onClick, so its clicks fall to the default branch
        // and do nothing.
        fl_pbar.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 设置描述
        picQuality = new String[]{"50%", "60%", "70%", "80%", "90%", "100%"};
        // Each label is formatted from the item_second resource; the item handler turns the chosen
        // label back into milliseconds by removing 秒 and parsing the rest.
        gpsRefresh = new String[]{getString(R.string.item_second, "1"),
                getString(R.string.item_second, "2"),
                getString(R.string.item_second, "3"),
                getString(R.string.item_second, "4"),
                getString(R.string.item_second, "5"),
                getString(R.string.item_second, "10")};
        screenLight = new String[]{
                getString(R.string.item_second, "5"),
                getString(R.string.item_second, "10"),
                getString(R.string.item_second, "15"),
                getString(R.string.item_second, "20"),
                getString(R.string.item_second, "60"),
                getString(R.string.item_second, "120")};


        // Placeholder used until getLandTypeConfig replaces it with the downloaded scheme names.
        landTypeScheme = new String[]{
                getString(R.string.land_cover_type_scheme_1)
        };


        // 获取土地覆盖类型方案配置文件
        getLandTypeConfig();
        // sd卡路径
        tv_sd.setText(StringUtil.replaceSD(FileUtils.getFilrDirPath()));
        // Falls back to the first scheme's name when none has been chosen yet.
        tv_land_type_scheme.setText(SpUtils.getKeyString(Constants.KEY_LAND_TYPE_SCHEME, getString(R.string.land_cover_type_scheme_1)));

        // 各开关状态
        cbox_fixed.setChecked(SpUtils.getKeyBoolean(Constants.KEY_IS_USED_FIXED_FREQUENCY, true));
        // Both switches read the same key, with the same default, so exactly one of the two starts
        // checked.
        cbox_auto.setChecked(!SpUtils.getKeyBoolean(Constants.KEY_IS_USED_FIXED_FREQUENCY, true));
        cbox_auto_photo.setChecked(SpUtils.getKeyBoolean(Constants.KEY_AUTO_PIC, true));
        cbox_mark_to_map.setChecked(SpUtils.getKeyBoolean(Constants.KEY_SITE_MARK_TO_MAP, false));
        cbox_upload.setChecked(SpUtils.getKeyBoolean(Constants.KEY_AUTO_UPLOAD_BY_WIFI, false));
        cbox_skip_camera.setChecked(SpUtils.getKeyBoolean(Constants.KEY_SKIP_CAMERA, true));

        // 照片大小设置
        tv_photo_size.setText(SpUtils.getKeyString(Constants.KEY_P_PIC_SIZE, ""));
        // The quality is stored without the percent sign, so it is added back for display; for
        // example, stored "80" shows as 80%.
        tv_photo_quality.setText(SpUtils.getKeyString(Constants.KEY_P_PIC_QUALITY, "80") + "%");

        // The interval is stored in milliseconds and shown in seconds; a stored 3000 shows as 3,
        // and a stored 0 (never set) shows 2.
        tv_gps.setText(getString(R.string.item_second, (SpUtils.getKeyLong(Constants.KEY_GPS_REFRESH, 0) != 0 ? "" + (SpUtils.getKeyLong(Constants.KEY_GPS_REFRESH, 0) / 1000) : "2")));
        // 屏幕常亮时间
        if (SpUtils.getKeyLong(Constants.KEY_SCREEN_LIGHT, 0) > 1) {
            // Only shown when a value above 1 ms is stored; otherwise the label keeps its layout
            // text.
            tv_light_time.setText(getString(R.string.item_second, String.valueOf(SpUtils.getKeyLong(Constants.KEY_SCREEN_LIGHT, 0) / 1000)));
        }

        // 获取图片大小
        picSize = getPicSizeList();

        // Stored in milliseconds; for example, 15000 shows as 15 seconds.
        if (SpUtils.getKeyLong(Constants.KEY_FIXED_FREQUENCY, 0) > 0) {
            tv_fixed.setText(getString(R.string.item_second, ""
                    + (SpUtils.getKeyLong(Constants.KEY_FIXED_FREQUENCY, 0) / 1000)));
        }

    }

    @Override
    public void onClick(View v) {
        // Drops a click that comes too soon after the last one, so a double tap cannot open two
        // dialogs or toggle a switch twice; a checkbox that toggled itself is set back.
        if (CommentUtil.isFastClick()) {
            // The click already toggled the checkbox, so toggling again undoes it and the ignored
            // tap has no effect.
            if (v instanceof CheckBox)
                ((CheckBox) v).toggle();
            return;
        }
        Intent intent = null;
        switch (v.getId()) {
            // Unchecking the fixed switch hands over to adaptive mode only if a record frequency
            // has been saved; otherwise fixed mode is forced back on and a toast tells the user
            // why.
            case R.id.cbox_fixed:
                if (cbox_fixed.isChecked()) {
                    SpUtils.putKeyBoolean(Constants.KEY_IS_USED_FIXED_FREQUENCY, true);
                    cbox_auto.setChecked(false);
                } else {
                    if (StringUtil.isEmpty(SpUtils.getKeyString(Constants.KEY_RECORD_FREQUENCY, ""))) {
                        ToastUtils.show(mContext, getString(R.string.toast_unsetting_auto_frequency));
                        cbox_auto.setChecked(false);
                        cbox_fixed.setChecked(true);
                        SpUtils.putKeyBoolean(Constants.KEY_IS_USED_FIXED_FREQUENCY, true);
                    } else {
                        cbox_auto.setChecked(true);
                        SpUtils.putKeyBoolean(Constants.KEY_IS_USED_FIXED_FREQUENCY, false);
                    }
                }
                break;
            // Mirrors the fixed switch: adaptive can be turned on only when KEY_RECORD_FREQUENCY
            // is non-empty, and turning it off always returns to fixed mode.
            case R.id.cbox_auto:

                if (!cbox_auto.isChecked()) {
                    cbox_fixed.setChecked(true);
                    SpUtils.putKeyBoolean(Constants.KEY_IS_USED_FIXED_FREQUENCY, true);
                } else {
                    if (StringUtil.isEmpty(SpUtils.getKeyString(Constants.KEY_RECORD_FREQUENCY, ""))) {
                        ToastUtils.show(mContext, getString(R.string.toast_unsetting_auto_frequency));
                        cbox_auto.setChecked(false);
                        cbox_fixed.setChecked(true);
                        SpUtils.putKeyBoolean(Constants.KEY_IS_USED_FIXED_FREQUENCY, true);
                    } else {
                        cbox_fixed.setChecked(false);
                        SpUtils.putKeyBoolean(Constants.KEY_IS_USED_FIXED_FREQUENCY, false);
                    }
                }
                break;
            case R.id.btn_land_scheme_update:
                // Asks for confirmation before updateLandType deletes the current scheme's local
                // file.
                DialogUtil.showTwoBtnDialog(mContext, getString(R.string.dialog_title_hint), getString(R.string.land_type_scheme_update_tip), getString(R.string.btn_ok), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 删除本地存储的数据
                        updateLandType();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                break;
            case R.id.ll_fixed:
                showEditDialog(getString(R.string.dialog_title_fix_frequency));
                break;
            case R.id.ll_auto:
                intent = new Intent(mContext, SettingAdaptiveFrequencyActivity.class);
                break;
            case R.id.ll_auto_photo:
                // The row flips its checkbox by hand and saves the new state, so a tap anywhere on
                // the row acts like a tap on the box.
                cbox_auto_photo.setChecked(!cbox_auto_photo.isChecked());
                SpUtils.putKeyBoolean(Constants.KEY_AUTO_PIC, cbox_auto_photo.isChecked());
                break;
            case R.id.ll_mark_to_map:
                // Marking sites on the map can be changed only while logged in; otherwise the
                // switch is left as it is.
                if (AccountUtil.getInstance(mContext).isLogin()) {
                    cbox_mark_to_map.setChecked(!cbox_mark_to_map.isChecked());
                    SpUtils.putKeyBoolean(Constants.KEY_SITE_MARK_TO_MAP, cbox_mark_to_map.isChecked());
                } else {
                    ToastUtils.show(mContext, getString(R.string.toast_unlogin_no_setting));
                }
                break;
            case R.id.ll_photo_size:
                // Covers both a missing size list (nothing saved or the JSON failed to parse) and
                // an empty one; no dialog opens in either case.
                if (picSize == null || picSize.length == 0) {
                    ToastUtils.show(mContext, getString(R.string.toast_no_have_photo_size));
                    return;
                }
                // type tells the shared list dialog's item handler which array and preference the
                // picked position belongs to.
                type = 0;
                showListDialog(getString(R.string.dialog_title_setting_phone_size), tv_photo_size.getText().toString(), picSize);
                break;
            case R.id.ll_photo_quality:
                type = 1;
                showListDialog(getString(R.string.dialog_title_setting_photo_quality), tv_photo_quality.getText().toString(), picQuality);
                break;
            case R.id.ll_sd:
                startActivityForResult(new Intent(SettingActivity.this, FileBrowserActivity.class), GO_TO_FILE_BROWSER);
                break;
            case R.id.ll_gps:
                type = 2;
                showListDialog(getString(R.string.dialog_setting_gps_refersh), tv_gps.getText().toString(), gpsRefresh);
                break;
            case R.id.ll_upload:
                cbox_upload.setChecked(!cbox_upload.isChecked());
                SpUtils.putKeyBoolean(Constants.KEY_AUTO_UPLOAD_BY_WIFI, cbox_upload.isChecked());
                break;
            case R.id.ll_skip_camera:

                cbox_skip_camera.setChecked(!cbox_skip_camera.isChecked());
                SpUtils.putKeyBoolean(Constants.KEY_SKIP_CAMERA, cbox_skip_camera.isChecked());

                break;
            case R.id.ll_light:
                type = 3;
                // With nothing stored, the 10-second label is marked as selected, because
                // tv_light_time may still show its layout text.
                showListDialog(getString(R.string.dialog_title_setting_power_time), SpUtils.getKeyLong(Constants.KEY_SCREEN_LIGHT, 0) == 0 ? getString(R.string.item_second, "10") : tv_light_time.getText().toString(), screenLight);
                break;
            case R.id.ll_choose_land_type:
                type = 4;
                // The current choice is read from preferences rather than from the label.
                showListDialog(getString(R.string.choose_land_cover_type_scheme), SpUtils.getKeyString(Constants.KEY_LAND_TYPE_SCHEME, getString(R.string.land_cover_type_scheme_1)), landTypeScheme);
                break;
            default:
                break;
        }

        // Only the adaptive-frequency row sets an intent; every other case handles itself or opens
        // a dialog.
        if (intent != null)
            startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen path arrives in the "files" extra and is only shown after passing through
        // StringUtil.replaceSD.
        if (resultCode == RESULT_OK && requestCode == GO_TO_FILE_BROWSER) {
            tv_sd.setText(StringUtil.replaceSD(data.getStringExtra("files")));
        }
    }

    /**
     * 获取所有照片大小的集合
     */
    private String[] getPicSizeList() {
        // Returns null when no sizes are saved or anything fails while parsing, and callers check
        // for that.
        String[] itemArr = null;
        try {
            String sizeString = SpUtils.getKeyString(Constants.KEY_All_PIC_SIZE, "");
            if (!StringUtil.isEmpty(sizeString)) {
                // Camera.Size entries are rebuilt from the JSON with Gson, then formatted as
                // "widthxheight".
                List<Camera.Size> sizeList = new Gson().fromJson(sizeString, new TypeToken<ArrayList<Camera.Size>>() {
                }.getType());
                itemArr = new String[sizeList.size()];
                for (int i = 0; i < sizeList.size(); i++) {
                    Camera.Size size = sizeList.get(i);
                    itemArr[i] = size.width + "x" + size.height;
                }

                // 未设置时默认显示宽度较小的一端
                if (StringUtil.isEmpty(SpUtils.getKeyString(Constants.KEY_P_PIC_SIZE, ""))) {
                    // Compares the first and last sizes and keeps the one with the smaller width
                    // (the last wins a tie); for example, 4000x3000 and 640x480 gives 640x480.
                    // This is only for display and is not saved.
                    Camera.Size size = sizeList.get(sizeList.size() - 1);
                    Camera.Size size1 = sizeList.get(0);
                    size1 = size1.width >= size.width ? size : size1;
                    String sizeStr = size1.width + "x" + size1.height;
                    tv_photo_size.setText(sizeStr);
                }
            }
        } catch (Exception e) {

        }
        return itemArr;
    }


    //-----------------------------------------------------------list-------------------------------------------------------------------
    BottomDialog listDialog;
    private ListView dialogListView;
    private TextView dialogTitle;
    private DialogListAdapter adapter;
    /**
     * Shared between onClick and the list item handler: 0 photo size, 1 quality, 2 GPS refresh, 3
     * screen-on time, 4 land type scheme.
     */
    private int type = 0;

    /**
     * Builds the dialog, list and adapter once and reuses them; each call only resets the title,
     * the selected text and the items.
     */
    private void showListDialog(String title, String selectTxt, String[] itemArr) {
        if (listDialog == null) {
            listDialog = new BottomDialog(mContext, R.layout.dialog_list_onec_choice, Gravity.CENTER);
            dialogListView = (ListView) listDialog.getView(R.id.listView);
            dialogTitle = (TextView) listDialog.getView(R.id.title);
            adapter = new DialogListAdapter(mContext);
            dialogListView.setAdapter(adapter);
            dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Drops a second fast tap, so one selection is not applied twice.
                    if (CommentUtil.isFastClick())
                        return;
                    switch (type) {
                        case 0:
                            tv_photo_size.setText(picSize[position]);
                            SpUtils.putKeyString(Constants.KEY_P_PIC_SIZE, picSize[position]);
                            break;
                        case 1:
                            tv_photo_quality.setText(picQuality[position]);
                            // The percent sign is removed before saving, so the stored value is
                            // the bare number that initData shows with % added back.
                            SpUtils.putKeyString(Constants.KEY_P_PIC_QUALITY, picQuality[position].replace("%", "").trim());
                            break;
                        case 2:
                            tv_gps.setText(gpsRefresh[position]);
                            // The label is turned back into milliseconds; a label of 5 seconds
                            // stores 5000. The GPS service is then started so it can use the new
                            // interval.
                            SpUtils.putKeyLong(Constants.KEY_GPS_REFRESH, Long.parseLong(gpsRefresh[position].replace("秒", "").trim()) * 1000);
                            startService(new Intent(mContext, GpsService.class));
                            break;
                        case 3:
                            tv_light_time.setText(screenLight[position]);
                            // Stored in milliseconds in the same way as the GPS interval; the
                            // 60-second choice stores 60000.
                            SpUtils.putKeyLong(Constants.KEY_SCREEN_LIGHT, Long.parseLong(screenLight[position].replace("秒", "").trim()) * 1000);
                            break;
                        case 4:
                            break;
                        default:
                            break;
                    }

                    // A scheme is downloaded only when its file differs from the one already in
                    // use; picking the current scheme just closes the dialog. The position indexes
                    // mLandTypeConfigs, which lines up with landTypeScheme.
                    if (type == 4) {
                        if (!TextUtils.equals(SpUtils.getKeyString(Constants.KEY_LAND_TYPE_NAME_KEY, Constants.DEFAULT_LAND_TYPE_FILE_NAME), mLandTypeConfigs.get(position).getFile())) {
                            downloadLandTypeFile(position);
                        }
                    }

                    listDialog.dismiss();
                }
            });
        }

        dialogTitle.setText(title);
        adapter.setSelect(selectTxt.trim());
        adapter.setData(itemArr);
        listDialog.show();
    }


    //------------------------------------------------------------editList-----------------------------------------------------------
    BottomDialog editDialog;
    EditText ed_text;
    TextView title;

    /**
     * The dialog is built once; later calls only reset the input type and title, so the text typed
     * last time stays in the field.
     */
    private void showEditDialog(String txt) {
        if (editDialog == null) {
            editDialog = new BottomDialog(mContext, R.layout.dialog_edit_one, Gravity.CENTER);
            editDialog.getView(R.id.tv_cancel, true);
            ed_text = (EditText) editDialog.getView(R.id.et_text);
            title = (TextView) editDialog.getView(R.id.title);
            editDialog.getView(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input is refused with a toast and the dialog stays open.
                    if (StringUtil.isEmpty(ed_text.getText().toString())) {
                        ToastUtils.show(mContext, getString(R.string.please_input));
                        return;
                    }
                    tv_fixed.setText(getString(R.string.item_second, ed_text.getText().toString()));
                    // The value is typed in seconds and stored in milliseconds; 15 becomes 15000.
                    SpUtils.putKeyLong(Constants.KEY_FIXED_FREQUENCY, Long.parseLong(ed_text.getText().toString()) * 1000);

                    editDialog.dismiss();
                }
            });

        }
        // Limits the keyboard to digits, which is what Long.parseLong above expects.
        ed_text.setInputType(InputType.TYPE_CLASS_NUMBER);
        title.setText(txt);
        editDialog.show();
    }

    /**
     * 显示或隐藏进度条
     */
    private void showProgress(final boolean value) {
        // On Honeycomb MR2 and later, fade the progress spinner with
        // ViewPropertyAnimator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The overlay's visibility changes at once, while the spinner fades its alpha and
            // changes visibility only when the fade ends.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            fl_pbar.setVisibility(value ? View.VISIBLE : View.GONE);
            pBar_loading.animate().setDuration(shortAnimTime).alpha(value ? 1.0f : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pBar_loading.setVisibility(value ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Older platforms switch only the overlay, with no fade.
            fl_pbar.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 获取土地覆盖类型配置文件
     */
    private void getLandTypeConfig() {
        // Called from initData, so the spinner covers the screen while the config downloads and is
        // parsed.
        showProgress(true);
        String language = StringUtil.getCurrentLanguage();
        String landTypePath = FileUtils.getLandTypePath(language);
        // Downloads the config file into the folder for the current language, parses it into
        // LandTypeConfig entries in flatMap, and delivers the list on the main thread; RxLife ties
        // the subscription to this activity.
        HttpWrapper.downloadLandTypeFile(language, landTypePath + Constants.CONFIG_LAND_TYPE_FILE_NAME, Constants.CONFIG_LAND_TYPE_FILE_NAME)
                .flatMap(new Function<String, ObservableSource<List<LandTypeConfig>>>() {
                    @Override
                    public ObservableSource<List<LandTypeConfig>> apply(String s) throws Exception {
                        return LandTypeConfig.analyzeData(new File(s));
                    }
                }).compose(RxUtil.<List<LandTypeConfig>>schedulersIoAndMain())
                .as(RxLife.<List<LandTypeConfig>>as(this))
                .subscribe(new Consumer<List<LandTypeConfig>>() {
                               @Override
                               public void accept(List<LandTypeConfig> configs) throws Exception {
                                   // On success the parsed list replaces mLandTypeConfigs and the
                                   // scheme names are rebuilt from it in the same order.
                                   showProgress(false);
                                   mLandTypeConfigs = configs;
                                   getLandTypeSchemes();
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // On failure the list falls back to one default scheme that
                                   // uses DEFAULT_LAND_TYPE_FILE_NAME, so the chooser still has an
                                   // entry to show.
                                   showProgress(false);
                                   ToastUtils.show(mContext, getString(R.string.land_type_download_failed));
                                   mLandTypeConfigs = new ArrayList<>();
                                   mLandTypeConfigs.add(new LandTypeConfig("1", getString(R.string.land_cover_type_scheme_1), Constants.DEFAULT_LAND_TYPE_FILE_NAME));
                                   getLandTypeSchemes();
                               }
                           }


                );

    }

    /**
     * Copies each config's name in list order, so landTypeScheme[i] always names
     * mLandTypeConfigs.get(i).
     */
    private void getLandTypeSchemes() {

        List<String> schemes = new ArrayList<>();

        for (LandTypeConfig config : mLandTypeConfigs) {
            schemes.add(config.getName());
        }

        landTypeScheme = schemes.toArray(new String[]{});
    }

    /**
     * 下载土地覆盖类型相关文件
     */
    private void downloadLandTypeFile(final int i) {
        // i is the position picked in the list dialog; the same index reads the file name here and
        // the display name on success.
        showProgress(true);
        String language = StringUtil.getCurrentLanguage();
        final String file = mLandTypeConfigs.get(i).getFile();
        String landTypePath = FileUtils.getLandTypePath(language);
        HttpWrapper.downloadLandTypeFile(language, landTypePath + file, file)
                .compose(RxUtil.<String>schedulersIoAndMain())
                .as(RxLife.<String>as(this))
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The chosen scheme name and file key are saved only after the download
                        // succeeds; on failure the previous scheme stays in effect.
                        tv_land_type_scheme.setText(landTypeScheme[i]);
                        SpUtils.putKeyString(Constants.KEY_LAND_TYPE_SCHEME, landTypeScheme[i]);
                        SpUtils.putKeyString(Constants.KEY_LAND_TYPE_NAME_KEY, mLandTypeConfigs.get(i).getFile());
                        showProgress(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showProgress(false);
                        ToastUtils.show(mContext, getString(R.string.land_type_download_failed));
                    }
                });
    }

    /**
     * 更改或刷新土地覆盖类型
     */
    private void updateLandType() {
        // Starts from the current scheme's file name, or the default file when none has been
        // chosen.
        Observable.just(SpUtils.getKeyString(Constants.KEY_LAND_TYPE_NAME_KEY, Constants.DEFAULT_LAND_TYPE_FILE_NAME))
                .flatMap(new Function<String, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(String s) throws Exception {
                        // The cache is cleared first, so the deleted file is not served from
                        // memory afterwards.
                        LandTypeCache.clear();// 清除缓存
                        // A missing file counts as success, so the toast still shows; otherwise
                        // the result of the delete decides it.
                        if (!FileUtils.ensureExists(FileUtils.getLandTypePath(StringUtil.getCurrentLanguage()) + s)) {
                            return Observable.just(true);
                        }
                        return Observable.just(FileUtils.delFile(FileUtils.getLandTypePath(StringUtil.getCurrentLanguage()) + s));
                    }
                })
                .as(RxLife.<Boolean>asOnMain(this))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        // A false result from the delete ends quietly, with no message.
                        if (b) {
                            ToastUtils.show(mContext, R.string.land_cover_type_scheme_update_success);
                        }
                    }
                });
    }
}
