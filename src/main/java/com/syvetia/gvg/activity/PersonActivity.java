/*
 * Shows the personal page: a login header that reflects the current account, and a menu of rows
 * that each open another screen. initView binds the header views and registers this activity as
 * the click listener for every menu row. onResume refreshes the header from AccountUtil each time
 * the page comes back to the front. onClick maps the tapped row to a target activity.
 */
package com.syvetia.gvg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.TitleBarUtils;

public class PersonActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_login;
    private TextView tv_login_type;
    private TextView tv_wait;

    @Override
    public int getContentViewId() {
        return R.layout.activity_person;
    }

    @Override
    public void initView() {
        new TitleBarUtils(this)
                .setTitle(R.string.activity_person_title)
                .setDefaultLeftImageListener();
        iv_login = findViewById(R.id.iv_login);
        tv_login_type = findViewById(R.id.tv_login_type);
        tv_wait = findViewById(R.id.tv_wait);
        findViewById(R.id.ll_login).setOnClickListener(this);
        findViewById(R.id.ll_system_setting).setOnClickListener(this);
        findViewById(R.id.ll_offline_manage).setOnClickListener(this);
        findViewById(R.id.ll_auto_record_manage).setOnClickListener(this);
        findViewById(R.id.ll_manual_data_manage).setOnClickListener(this);
        findViewById(R.id.ll_feed_back).setOnClickListener(this);
        findViewById(R.id.ll_about_help).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume rather than in initData, so a login or logout done in a screen
        // opened from here shows up on return. A logged-in but not yet activated account shows the
        // waiting label; a logged-out state always hides it.
        if (AccountUtil.getInstance(mContext).isLogin()) {
            iv_login.setImageResource(R.drawable.icon_home_login);
            tv_login_type.setText(AccountUtil.getInstance(mContext).getUserName());
            tv_wait.setVisibility(AccountUtil.getInstance(mContext).isActivation() ? View.GONE : View.VISIBLE);
        } else {
            iv_login.setImageResource(R.drawable.icon_home_unlogin);
            tv_login_type.setText(R.string.person_login_tip);
            tv_wait.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that CommentUtil reports as too fast are dropped, so a double tap does not start
        // the target screen twice.
        if (CommentUtil.isFastClick()) {
            return;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_login:
                // The same row leads to account settings when logged in and to the login screen
                // otherwise.
                if (AccountUtil.getInstance(mContext).isLogin()) {
                    intent = new Intent(this, AccountSettingActivity.class);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                }
                break;
            case R.id.ll_offline_manage:
                intent = new Intent(this, OffLineMapListActivity.class);
                break;
            case R.id.ll_auto_record_manage:
                intent = new Intent(this, AutoRemarkListActivity.class);
                break;
            case R.id.ll_manual_data_manage:
                intent = new Intent(this, ManualCollectionListActivity.class);
                break;
            case R.id.ll_feed_back:
                intent = new Intent(this, FeedBarkActivity.class);
                break;
            case R.id.ll_about_help:
                intent = new Intent(this, AboutActivity.class);
                break;
            case R.id.ll_system_setting:
                intent = new Intent(this, SettingActivity.class);
                break;
        }
        // An id with no matching case leaves intent null, and nothing is started.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
