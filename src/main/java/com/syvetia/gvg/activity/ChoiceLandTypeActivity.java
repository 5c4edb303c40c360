/*
 * Shows a two-level list of land use types and returns the chosen group and child to the caller.
 * On start it downloads the land type file named in preferences into a directory for the current
 * language. It parses the file on the IO scheduler and builds the adapter on the main thread,
 * while RxLife ties the subscription to this activity's lifecycle. A child whose subDataID is not
 * "-1" opens ChoiceLandTypeMoreActivity for a finer choice instead of returning a result.
 */
package com.syvetia.gvg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.rxjava.rxlife.RxLife;
import com.syvetia.gvg.R;
import com.syvetia.gvg.adapter.ChoiceLandTypeDataAdapter;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.model.LandTypeData;
import com.syvetia.gvg.net.HttpWrapper;
import com.syvetia.gvg.rx.RxUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;

import java.io.File;
import java.util.List;

public class ChoiceLandTypeActivity extends BaseActivity implements ChoiceLandTypeDataAdapter.OnLandTypeClickListener {
    private ListView ep_list;
    private ProgressBar pBar_loading;

    private String landTypeFileName; //默认文件名称
    private ChoiceLandTypeDataAdapter adapter;
    /**
     * Null until the download and parse succeed; item clicks index into it by group and child
     * position.
     */
    private List<LandTypeData> landUseTypes;

    @Override
    public void initView() {
        new TitleBarUtils(this).setTitle(R.string.activity_choice_land_type_title)
                .setRightText(R.string.history)
                .setDefaultLeftImageListener()
                .setRightTextListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CommentUtil.isFastClick()) return;

                        startActivity(new Intent(ChoiceLandTypeActivity.this,LandTypeHistoryActivity.class));
                    }
                });
        ep_list = findViewById(R.id.ep_list);
        pBar_loading = findViewById(R.id.pBar_loading);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        showProgress(true);

        // Falls back to DEFAULT_LAND_TYPE_FILE_NAME when no name is stored.
        landTypeFileName = SpUtils.getKeyString(Constants.KEY_LAND_TYPE_NAME_KEY,Constants.DEFAULT_LAND_TYPE_FILE_NAME);

        String lang = StringUtil.getCurrentLanguage();
        // The target path is the language's land type directory plus the file name, so each
        // language keeps its own copy.
        String destFileDir = FileUtils.getLandTypePath(lang);
        String destFilePath = destFileDir + landTypeFileName;
        // Download the land type file, then parse it off the main thread
        HttpWrapper.downloadLandTypeFile(lang,destFilePath,landTypeFileName)
                .flatMap((result -> LandTypeData.analyzeData(new File(result))))
                .compose(RxUtil.schedulersIoAndMain())
                .as(RxLife.as(this))
                .subscribe(landUseTypes -> {
                    // Runs on the main thread because of schedulersIoAndMain, so the list adapter
                    // can be set here.
                    showProgress(false);
                    this.landUseTypes = landUseTypes;
                    initAdapter();

                },e->{
                    // Any download or parse error ends here: the spinner is hidden and a toast is
                    // shown, and no adapter is set.
                    showProgress(false);
                    e.printStackTrace();
                    ToastUtils.show(mContext, R.string.land_type_loaded_failed);
                });
    }


    private void initAdapter(){
        adapter = new ChoiceLandTypeDataAdapter(mContext,landUseTypes,this);
        ep_list.setAdapter(adapter);
    }


    /**
     * Shows or hides the progress UI and disables the list while loading.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
            pBar_loading.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // The list is disabled while loading, so it takes no clicks until loading ends.
        ep_list.setEnabled(!show);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_choice_land_type;
    }

    @Override
    public void onLandTypeItemClick(int groupPosition, int childPosition) {
        // Names and codes are read for both the group and the child; the child's subDataID decides
        // which path is taken below.
        String groupItemName = landUseTypes.get(groupPosition).getName();
        String childItemName = landUseTypes.get(groupPosition).getSubitems().get(childPosition).getName();
        String childCodeStr = landUseTypes.get(groupPosition).getSubitems().get(childPosition).getCode();
        String groupCodeStr = landUseTypes.get(groupPosition).getCode();
        String subDataID = landUseTypes.get(groupPosition).getSubitems().get(childPosition).getSubDataID();

        // A subDataID of "-1" marks a child with no further level, so its names and codes go back
        // as the result and this screen closes. Any other id sends the same four extras plus
        // subDataID to ChoiceLandTypeMoreActivity, and this screen stays open.
        if (!StringUtil.isEquals(subDataID,"-1")){
            Intent intent = new Intent(this,ChoiceLandTypeMoreActivity.class);
            intent.putExtra("subDataID",subDataID);
            intent.putExtra("group",groupItemName);
            intent.putExtra("groupCode",groupCodeStr);
            intent.putExtra("child",childItemName);
            intent.putExtra("childCode",childCodeStr);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("group",groupItemName);
            intent.putExtra("groupCode",groupCodeStr);
            intent.putExtra("child",childItemName);
            intent.putExtra("childCode",childCodeStr);
            setResult(RESULT_OK,intent);
            finish();
        }
    }



}
