/*
 * Lists the offline map sources, each with its storage folder on a row, and opens the matching
 * management screen when a row is tapped. initView binds the path labels and sets this activity as
 * the click listener of each row. initData fills in the folder paths. onClick opens the dedicated
 * Gaode activity, or OffLineOpenListActivity with the chosen map type in the intent.
 */
package com.syvetia.gvg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.openmap.IMapActivity;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;

public class OffLineMapListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One label per source, each set once in initData to a formatted storage path.
     */
    private TextView tv_tian_map_path, tv_gaode_map_path, tv_google_map_path, tv_open_street_map_path, tv_land_cover_map_path, tv_intention_map_path;

    @Override
    public int getContentViewId() {
        return R.layout.activity_off_line_map_list;
    }


    @Override
    public void initView() {

        // The default left image listener is the title bar's back action.
        TitleBarUtils titleBarUtils = new TitleBarUtils(this);
        titleBarUtils.setTitle(R.string.activity_off_line_maps_title)
                .setDefaultLeftImageListener();

        tv_tian_map_path = findViewById(R.id.tv_tian_map_path);
        findViewById(R.id.ll_tian).setOnClickListener(this);

        tv_gaode_map_path = findViewById(R.id.tv_gaode_map_path);
        findViewById(R.id.ll_gaode).setOnClickListener(this);

        tv_google_map_path = findViewById(R.id.tv_google_map_path);
        findViewById(R.id.ll_google).setOnClickListener(this);

        tv_open_street_map_path = findViewById(R.id.tv_open_street_map_path);
        findViewById(R.id.ll_open_street).setOnClickListener(this);

        tv_land_cover_map_path = findViewById(R.id.tv_land_cover_map_path);
        findViewById(R.id.ll_land_cover).setOnClickListener(this);

        tv_intention_map_path = findViewById(R.id.tv_intention_map_path);
        findViewById(R.id.ll_intention).setOnClickListener(this);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Each path goes through StringUtil.replaceSD before it is inserted into the
        // file_path_title format string; the other five lines follow the same pattern.
        tv_tian_map_path.setText(getResources().getString(R.string.file_path_title, StringUtil.replaceSD(FileUtils.getOffLineTianPath())));
        tv_gaode_map_path.setText(getResources().getString(R.string.file_path_title, StringUtil.replaceSD(FileUtils.getOffLineGaodePath())));
        tv_google_map_path.setText(getResources().getString(R.string.file_path_title, StringUtil.replaceSD(FileUtils.getOffLineGooglePath())));
        tv_open_street_map_path.setText(getResources().getString(R.string.file_path_title, StringUtil.replaceSD(FileUtils.getOffLineOpenStreetPath())));
        tv_land_cover_map_path.setText(getResources().getString(R.string.file_path_title, StringUtil.replaceSD(FileUtils.getOffLineLandCoverPath())));
        tv_intention_map_path.setText(getResources().getString(R.string.file_path_title, StringUtil.replaceSD(FileUtils.getOffLineIntentionPath())));
    }


    @Override
    public void onClick(View view) {


        // Repeated taps within the fast-click window are dropped, which keeps a double tap from
        // starting two screens.
        if (CommentUtil.isFastClick()) {
            return;
        }
        // Stays null for any view id without a case, and then nothing is started.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ll_google:
                intent = new Intent(this, OffLineOpenListActivity.class);
                // The extra is the enum constant's name as a String under the key "mapType"; one
                // list activity serves four map sources and is told which one by this value.
                intent.putExtra("mapType", IMapActivity.MapType.GoogleSatelliteMap.name());
                break;
            case R.id.ll_gaode:
                // Gaode offline maps have their own activity, so no map type extra is needed.
                intent = new Intent(this, OffLineGaodeMapActivity.class);
                break;
            case R.id.ll_open_street:
                intent = new Intent(this, OffLineOpenListActivity.class);
                intent.putExtra("mapType", IMapActivity.MapType.OpenStreetMap.name());
                break;
            case R.id.ll_land_cover:
                intent = new Intent(this, OffLineOpenListActivity.class);
                intent.putExtra("mapType", IMapActivity.MapType.LandCoverMap.name());
                break;
            case R.id.ll_intention:
                intent = new Intent(this, OffLineOpenListActivity.class);
                intent.putExtra("mapType", IMapActivity.MapType.IntentionMap.name());
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }

    }


}
