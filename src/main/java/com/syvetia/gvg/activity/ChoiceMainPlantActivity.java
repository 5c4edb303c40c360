/*
 * Shows the user's main crop list in a grid, with a trailing plus cell for adding a crop. It
 * returns the tapped crop name to the calling activity as the "mainPlant" extra with RESULT_OK.
 * The list is stored in SpUtils under KEY_MAIN_PLANT as one comma-joined string. It is read in
 * initData, and saveMainPlants rewrites it after every add or delete. When nothing is stored,
 * twenty built-in crop names are used, and the first twenty positions cannot be deleted.
 */
package com.syvetia.gvg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.adapter.MainPlantGridViewAdapter;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.DialogUtil;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;
import com.syvetia.gvg.view.TextInputDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChoiceMainPlantActivity extends BaseActivity {

    private GridView gridView;
    /**
     * Backs the grid adapter directly, so any change here must be followed by notifyDataSetChanged
     * and saveMainPlants.
     */
    private List<String> mainPlants;
    private MainPlantGridViewAdapter adapter;


    @Override
    public void initView() {
        new TitleBarUtils(ChoiceMainPlantActivity.this)
                .setTitle(getString(R.string.activity_title_main_plant_choiced))
                .setDefaultLeftImageListener();
        gridView = findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Rapid repeated taps are ignored, which stops a double tap from opening two
                // dialogs or finishing twice.
                if (CommentUtil.isFastClick()) {
                    return;
                }
                // The index one past the last crop is the plus cell drawn after the list.
                if (position == mainPlants.size()) { //加号
                    DialogUtil.showTextInputDialog(mContext, getString(R.string.add_main_plant), getString(R.string.dialog_add_main_plant_tip), "", new TextInputDialog.OnFinishListener() {
                        @Override
                        public boolean onFinish(String content) {
                            if (StringUtil.isEmpty(content)) {
                                ToastUtils.show(mContext, R.string.toast_other_crops_empty);
                            } else {
                                // Commas are removed because the list is stored comma-joined. For
                                // example, "a,b" would otherwise load back as two crops, "a" and
                                // "b".
                                content = content.replace(",", "");
                                mainPlants.add(content);
                                adapter.notifyDataSetChanged();
                                saveMainPlants();
                            }
                            return false;
                        }
                    });
                } else {
                    Intent intent = new Intent();
                    // The caller matches this name against its own children in onActivityResult.
                    intent.putExtra("mainPlant", (String) adapter.getItem(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }


            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The plus cell cannot be deleted, and returning true consumes the long press so
                // no click follows.
                if (position >= mainPlants.size()) { //加号不可删除
                    return true;
                }
                // Indexes 0 to 19, the positions the twenty default crops fill, are protected.
                // Only crops added after them can be removed.
                if (position > 19) {
                    DialogUtil.showTwoBtnDialog(mContext, getString(R.string.dialog_title_hint),
                            getString(R.string.dialog_delete_main_plant_msg, mainPlants.get(position)),
                            getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mainPlants.remove(position);
                                    adapter.notifyDataSetChanged();
                                    saveMainPlants();
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                } else {
                    ToastUtils.show(mContext, R.string.toast_delete_main_plant_error);
                }
                return true;
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String mainPlantArr = SpUtils.getKeyString(Constants.KEY_MAIN_PLANT, "");
        String[] arr;
        if (StringUtil.isEmpty(mainPlantArr)) {
            // These twenty defaults are used until the first save, and the default names follow
            // the current locale.
            arr = new String[]{getString(R.string.winter_wheat), getString(R.string.spring_wheat), getString(R.string.early_rice), getString(R.string.middle_rice), getString(R.string.late_rice), getString(R.string.spring_corn), getString(R.string.summer_corn), getString(R.string.foxtail_millet), getString(R.string.sorghum), getString(R.string.soybean), getString(R.string.potato), getString(R.string.sweet_potato), getString(R.string.peanut), getString(R.string.rape), getString(R.string.sunflower), getString(R.string.cotton), getString(R.string.hemp), getString(R.string.sugar), getString(R.string.tobacco_leaf), getString(R.string.melons_fruits)};
        } else {
            arr = mainPlantArr.split(",");
        }
        // The list is copied into an ArrayList because the one from Arrays.asList cannot grow or
        // shrink.
        mainPlants = new ArrayList<>(Arrays.asList(arr));
        adapter = new MainPlantGridViewAdapter(this, mainPlants);
        gridView.setAdapter(adapter);
    }

    private void saveMainPlants() {
        String mainPlantArr = "";
        // Each name is joined with a trailing comma, and the last comma is then cut off. For
        // example, [a, b] becomes "a,b," and then "a,b".
        for (int i = 0; i < mainPlants.size(); i++) {
            mainPlantArr += mainPlants.get(i) + ",";
        }
        mainPlantArr = mainPlantArr.substring(0, mainPlantArr.length() - 1);
        SpUtils.putKeyString(Constants.KEY_MAIN_PLANT, mainPlantArr);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_choice_main_plant;
    }
}
