/*
 * Account settings screen in which one click handler serves both the change-password row and the
 * log-out button. The ll_weixin_group row is shown only while AccountUtil reports the account as
 * not activated. Log-out clears the account through AccountUtil and then closes this screen.
 */
package com.syvetia.gvg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.TitleBarUtils;

/**
 * 用户设置
 */
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getContentViewId() {
        return R.layout.activity_account_setting;
    }

    @Override
    public void initView() {
        new TitleBarUtils(this)
                .setTitle(getString(R.string.activity_account_setting_title))
                .setDefaultLeftImageListener();
        findViewById(R.id.ll_change_pwd).setOnClickListener(this);
        findViewById(R.id.btn_login_out).setOnClickListener(this);

        findViewById(R.id.ll_weixin_group).setVisibility( AccountUtil.getInstance(mContext).isActivation()?View.GONE:View.VISIBLE);


    }

    @Override
    public void initData(Bundle savedInstanceState) {


    }


    @Override
    public void onClick(View view) {
        // Clicks that CommentUtil.isFastClick reports as too quick are dropped, so a double tap
        // cannot open two password screens or log out twice.
        if (CommentUtil.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.ll_change_pwd:
                Intent intent = new Intent(AccountSettingActivity.this, ChangePwdActivity.class);
                intent.putExtra("pageType", 1);
                startActivity(intent);
                break;
            case R.id.btn_login_out:
                // logOut runs before finish, so the account state is already cleared when the
                // previous screen resumes.
                AccountUtil.getInstance(mContext).logOut();
                finish();
                break;
            default:
                break;
        }
    }
}
