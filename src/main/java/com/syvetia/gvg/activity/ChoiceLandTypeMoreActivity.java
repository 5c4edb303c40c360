/*
 * Loads the sub-item groups of one land type for the current language, shows them in a list, and
 * records one chosen child per group before handing the choices to ManualCollectionActivity.
 * initData takes the groups from LandTypeCache or, on a miss, parses the land type file through an
 * Rx chain; the list adapter then calls back into onLandTypeItemClick and onLandTypeItemLongClick.
 * A tap on the last child of a type 2, 3 or 4 group adds a new entry, either through a text dialog
 * or through ChoiceMainPlantActivity with request code 100. Every add or delete writes the whole
 * mores list back to the cache under landTypeCacheKey, while selects and selectCodes, keyed by
 * group title, hold the current picks.
 */
package com.syvetia.gvg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.rxjava.rxlife.RxLife;
import com.syvetia.gvg.R;
import com.syvetia.gvg.adapter.ChoiceLandTypeSubDataAdapter;
import com.syvetia.gvg.adapter.ChoiceLandTypeSubDataChildAdapter;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.cache.LandTypeCache;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.model.LandTypeSubData;
import com.syvetia.gvg.model.SubData;
import com.syvetia.gvg.rx.RxUtil;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.DialogUtil;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;
import com.syvetia.gvg.view.TextInputDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceLandTypeMoreActivity extends BaseActivity implements ChoiceLandTypeSubDataAdapter.OnLandTypeClickListener {

    private ListView ep_list;
    private ProgressBar pBar_loading;

    /**
     * Groups shown in the list. They are set only when loading succeeds, and the add and delete
     * handlers change them in place before caching them again.
     */
    private List<LandTypeSubData> mores;
    private ChoiceLandTypeSubDataAdapter adapter;

    /**
     * Maps group title to chosen child name, and selectCodes maps the same title to the child
     * code. Both stay null until the first pick and are always created and cleared together, so
     * checking selects for null also covers selectCodes.
     */
    private Map<String, String> selects;
    private Map<String, String> selectCodes;

    private String spKey = "";//缓存key
    /**
     * Built in initData from the file name, the current language and subDataID, so each language
     * and sub-data id gets its own cache entry.
     */
    private String landTypeCacheKey; //土地类型各种sub缓存
    private String landTypeFileName; //土地类型文件名

    private String groupName;
    private String childName;

    private String groupCode;
    private String childCode;

    /**
     * Passed to LandTypeSubData.analyzeData to choose which groups are parsed, and used as the
     * last part of the cache key.
     */
    private String subDataID;
    /**
     * The group and child index of the latest tap. onActivityResult uses them to place the plant
     * returned by ChoiceMainPlantActivity.
     */
    private LandTypeSubData selectGroupData;

    private int selectChildIndex = -1;

    @Override
    public void initView() {
        new TitleBarUtils(this)
                .setTitle(R.string.activity_choice_land_type_title)
                .setRightText(getString(R.string.done))
                .setDefaultLeftImageListener()
                .setRightTextListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group and child values from the incoming intent are passed through
                        // unchanged, and the current picks are added to them.
                        Intent intent = new Intent(mContext, ManualCollectionActivity.class);
                        intent.putExtra("group", groupName);
                        intent.putExtra("groupCode", groupCode);
                        intent.putExtra("child", childName);
                        intent.putExtra("childCode", childCode);
                        // The maps are attached as Serializable extras only when at least one
                        // child was picked, so without a pick the next screen gets no childNames
                        // or childCodes extras.
                        if (selects != null && !selects.isEmpty()) {  //有选择子项数据
                            intent.putExtra("childNames", (Serializable) selects);
                            intent.putExtra("childCodes", (Serializable) selectCodes);
                        }
                        startActivity(intent);
                    }
                })
        ;
        ep_list = findViewById(R.id.ep_list);
        pBar_loading = findViewById(R.id.pBar_loading);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        subDataID = intent.getStringExtra("subDataID");
        groupName = intent.getStringExtra("group");
        childName = intent.getStringExtra("child");
        childCode = intent.getStringExtra("childCode");
        groupCode = intent.getStringExtra("groupCode");


    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The spinner stays visible and the list stays disabled until one of the subscribe
        // callbacks below runs.
        showProgress(true);
        //获取文件
        landTypeFileName = SpUtils.getKeyString(Constants.KEY_LAND_TYPE_NAME_KEY, Constants.DEFAULT_LAND_TYPE_FILE_NAME);
        // For example, the file "a.txt", the language "en" and subDataID "5" give the key
        // "a.txt_en_5".
        landTypeCacheKey = landTypeFileName + "_" + StringUtil.getCurrentLanguage() + "_" + subDataID;
        Observable.just(landTypeFileName).flatMap(new Function<String, ObservableSource<List<LandTypeSubData>>>() {

            @Override
            public ObservableSource<List<LandTypeSubData>> apply(String s) throws Exception {
                // A cached list holds any entries the user added or deleted earlier, so it is used
                // before the file is parsed again.
                List<LandTypeSubData> landTypeSubDatas = LandTypeCache.getLandTypeSubDatas(landTypeCacheKey);
                if (landTypeSubDatas != null) {  //有缓存
                    return Observable.just(landTypeSubDatas);
                } else {  //根据文件解析数据
                    // The file is looked up in the folder for the current language. The parsed
                    // result is not written to the cache here, because only edits save it.
                    String filePath = FileUtils.getLandTypePath(StringUtil.getCurrentLanguage()) + s;
                    return Observable.just(new File(filePath)).flatMap(new Function<File, ObservableSource<List<LandTypeSubData>>>() {
                        @Override
                        public ObservableSource<List<LandTypeSubData>> apply(File file) throws Exception {
                            return LandTypeSubData.analyzeData(file, subDataID);
                        }
                    });
                }
            }
        })
                .compose(RxUtil.schedulersIoAndMain())
                .as(RxLife.as(this))
                .subscribe(mores -> {  //显示数据
                    // The adapter is created only here, so adapter stays null if loading fails.
                    ChoiceLandTypeMoreActivity.this.mores = mores;
                    initAdapter();
                    showProgress(false);
                }, e -> { //解析失败
                    // On failure the list gets no adapter and only a toast tells the user.
                    showProgress(false);
                    e.printStackTrace();
                    ToastUtils.show(mContext, getString(R.string.land_type_loaded_failed));
                });


    }

    private void initAdapter() {
        adapter = new ChoiceLandTypeSubDataAdapter(mContext, mores, this);
        ep_list.setAdapter(adapter);
    }

    @SuppressLint("NewApi")
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            // The final visibility is set at once and then set again in onAnimationEnd after the
            // alpha fade.
            pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
            pBar_loading.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            pBar_loading
                                    .setVisibility(show ? View.VISIBLE
                                            : View.GONE);
                        }
                    });
        } else {
            pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // The list ignores taps while the spinner is shown.
        ep_list.setEnabled(!show);
    }


    @Override
    public void onLandTypeItemClick(LandTypeSubData groupData, int childPosition) {
        // These are stored before branching so that onActivityResult knows where to insert a
        // returned plant.
        selectChildIndex = childPosition;
        selectGroupData = groupData;
        // The last child of a type 3 group opens the main plant list instead of being selected.
        if (groupData.getType() == 3 && groupData.getSubitems().size() == childPosition + 1) { //跳转主要种植作物列表
            startActivityForResult(new Intent(mContext, ChoiceMainPlantActivity.class), 100);
        } else if (groupData.getType() == 2 && groupData.getSubitems().size() == childPosition + 1) { //输入新的
            // Adding a custom entry needs a logged-in account, and without one only a toast is
            // shown.
            if (!AccountUtil.getInstance(mContext).isLogin()) {//未登录
                ToastUtils.show(mContext, R.string.msg_unlogin);
                return;
            }
            DialogUtil.showTextInputDialog(mContext, groupData.getSubitems().get(childPosition).getName(), getString(R.string.dialog_add_content_tip), "", new TextInputDialog.OnFinishListener() {
                @Override
                public boolean onFinish(String content) {
                    if (StringUtil.isEmpty(content)) {
                        ToastUtils.show(mContext, R.string.dialog_add_content_tip);
                    } else {
                        // Names are compared against every child, the trailing add entry included,
                        // and a duplicate stops the insert.
                        for (int i = 0; i < groupData.getSubitems().size(); i++) {
                            if (StringUtil.isEquals(content, groupData.getSubitems().get(i).getName())) {
                                ToastUtils.show(mContext, getString(R.string.toast_already_exists));
                                return false;
                            }
                        }
                        // Inserting at childPosition, which is the last index, puts the new entry
                        // just before the trailing add item. For example, [A, B, Add] tapped at
                        // index 2 becomes [A, B, new, Add]. The new entry gets code "-1".
                        SubData newSubData = new SubData(content, "-1", true);
                        groupData.getSubitems().add(childPosition, newSubData);
                        // The edited groups are saved at once, so the new entry appears again when
                        // the screen reloads from the cache.
                        LandTypeCache.saveLandTypeSubDatas(landTypeCacheKey, mores);
                        adapter.notifyDataSetChanged();
                    }
                    return false;
                }
            });
        } else if (groupData.getType() == 4 && groupData.getSubitems().size() == childPosition + 1) { //输入新的
            if (!AccountUtil.getInstance(mContext).isLogin()) {//未登录
                ToastUtils.show(mContext, R.string.msg_unlogin);
                return;
            }
            DialogUtil.showTextInputDialog(mContext, groupData.getSubitems().get(childPosition).getName(), getString(R.string.dialog_add_content_tip), "", new TextInputDialog.OnFinishListener() {
                @Override
                public boolean onFinish(String content) {
                    if (StringUtil.isEmpty(content)) {
                        ToastUtils.show(mContext, R.string.dialog_add_content_tip);
                    } else {
                        for (int i = 0; i < groupData.getSubitems().size(); i++) {
                            if (StringUtil.isEquals(content, groupData.getSubitems().get(i).getName())) {
                                ToastUtils.show(mContext, getString(R.string.toast_already_exists));
                                return false;
                            }
                        }
                        // This branch is the same as type 2, except that the new entry gets an
                        // empty code.
                        SubData newSubData = new SubData(content, "", true);
                        groupData.getSubitems().add(childPosition, newSubData);
                        LandTypeCache.saveLandTypeSubDatas(landTypeCacheKey, mores);
                        adapter.notifyDataSetChanged();
                    }
                    return false;
                }
            });
        } else {
            // The maps are created lazily on the first ordinary pick.
            if (selects == null) {
                selects = new HashMap<>();
                selectCodes = new HashMap<>();
            }
            // The key is the group title, so a later pick in the same group replaces the earlier
            // one.
            selects.put(groupData.getTitle(), groupData.getSubitems().get(childPosition).getName());
            selectCodes.put(groupData.getTitle(), groupData.getSubitems().get(childPosition).getCode());
        }
    }

    @Override
    public void onLandTypeItemLongClick(final LandTypeSubData groupData, final int childPosition) {
        //删除列表
        DialogUtil.showTwoBtnDialog(mContext, getString(R.string.dialog_title_hint),
                getString(R.string.dialog_delete_main_plant_msg, groupData.getSubitems().get(childPosition).getName()),
                getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        groupData.getSubitems().remove(childPosition);
                        if (selects != null) {
                            // The group's whole selection is cleared, whichever child had been
                            // picked.
                            selects.remove(groupData.getTitle());
                            selectCodes.remove(groupData.getTitle());
                        }

                        LandTypeCache.saveLandTypeSubDatas(landTypeCacheKey, mores);
                        ChoiceLandTypeSubDataChildAdapter childAdapter = adapter.getChildAdapter(groupData.getTitle());
                        // The child adapter's highlight is reset only when it was on the deleted
                        // index.
                        if (childAdapter.getSelected() == childPosition) {
                            childAdapter.setSelected(-1);
                        }
                        // The child adapter gets the updated list before the outer adapter
                        // redraws.
                        childAdapter.setDatas(groupData.getSubitems());
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This only handles the main plant list opened from onLandTypeItemClick. A cancelled
        // result leaves the selection unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            String mainPlantName = data.getStringExtra("mainPlant");
            // If the returned name already exists in the group, that child is selected and nothing
            // is inserted.
            for (int i = 0; i < selectGroupData.getSubitems().size(); i++) {
                if (selectGroupData.getSubitems().get(i).getName().equals(mainPlantName)) {
                    adapter.getChildAdapter(selectGroupData.getTitle()).setSelected(i);
                    if (selects == null) {
                        selects = new HashMap<>();
                        selectCodes = new HashMap<>();
                    }
                    selects.put(selectGroupData.getTitle(), selectGroupData.getSubitems().get(i).getName());
                    selectCodes.put(selectGroupData.getTitle(), selectGroupData.getSubitems().get(i).getCode());
                    return;
                }
            }
            // Otherwise the plant is inserted at the tapped last index, just before the entry that
            // opened the list. For example, [A, B, More] tapped at 2 becomes [A, B, C, More] with
            // C selected. The change is then cached.
            selectGroupData.getSubitems().add(selectChildIndex, new SubData(mainPlantName, true));
            LandTypeCache.saveLandTypeSubDatas(landTypeCacheKey, mores);
            adapter.getChildAdapter(selectGroupData.getTitle()).setSelected(selectChildIndex);
            if (selects == null) {
                selects = new HashMap<>();
                selectCodes = new HashMap<>();
            }
            selects.put(selectGroupData.getTitle(), selectGroupData.getSubitems().get(selectChildIndex).getName());
            selectCodes.put(selectGroupData.getTitle(), selectGroupData.getSubitems().get(selectChildIndex).getCode());


        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_choice_land_type_more;
    }


}
