/*
 * Offers a set of map choices and hands the chosen one back to the calling screen. A tapped row
 * with a matching case returns RESULT_OK with a "map_page" value from 0 to 4 and closes this
 * screen.
 */
package com.syvetia.gvg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.TitleBarUtils;

/**
 * 切换地图界面
 */
public class ChangeMapActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getContentViewId() {
        return R.layout.activity_change_map;
    }

    @Override
    public void initView() {
        new TitleBarUtils(this).setTitle(R.string.activity_change_map_title).setDefaultLeftImageListener();
        // All six rows share this activity as their click listener.
        findViewById(R.id.ll_tian).setOnClickListener(this);
        findViewById(R.id.ll_gaode).setOnClickListener(this);
        findViewById(R.id.ll_google).setOnClickListener(this);
        findViewById(R.id.ll_hd).setOnClickListener(this);
        findViewById(R.id.ll_land_cover).setOnClickListener(this);
        findViewById(R.id.ll_intention).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // Ignores a tap that follows the previous one too quickly.
        if (CommentUtil.isFastClick()) {
            return;
        }
        // Stays null for any id without a case below, so that tap returns nothing and the screen
        // stays open.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_gaode:
                //高德
                intent = new Intent(ChangeMapActivity.this, MainActivity.class);
                intent.putExtra("map_page", 0);
                break;

            case R.id.ll_google:
                //谷歌
                intent = new Intent(ChangeMapActivity.this, MainActivity.class);
                intent.putExtra("map_page", 1);
                break;

            case R.id.ll_hd:
                intent = new Intent(ChangeMapActivity.this, MainActivity.class);
                intent.putExtra("map_page", 2);
                break;

            case R.id.ll_land_cover:
                intent = new Intent(ChangeMapActivity.this, MainActivity.class);
                intent.putExtra("map_page", 3);
                break;
            case R.id.ll_intention:
                intent = new Intent(ChangeMapActivity.this, MainActivity.class);
                intent.putExtra("map_page", 4);
                break;
        }
        // The intent only carries result data back through setResult; MainActivity is not started
        // from here.
        if (intent != null) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
