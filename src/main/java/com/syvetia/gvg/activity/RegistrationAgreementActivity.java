/*
 * Shows the static registration agreement layout under a title bar whose left image goes back.
 * launch starts it from any Context, with no extras.
 */
package com.syvetia.gvg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.utils.TitleBarUtils;

public class RegistrationAgreementActivity extends BaseActivity {

    /**
     * Sets the same layout that getContentViewId returns and calls initView directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_agreement);
        initView();
    }

    @Override
    public void initView() {
        new TitleBarUtils(this)
                .setTitle(getString(R.string.activity_title_registration_agreement)).setDefaultLeftImageListener();
    }

    public static void launch(Context context){
        Intent intent = new Intent(context, RegistrationAgreementActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_registration_agreement;
    }

    /**
     * Nothing to load; the agreement text comes entirely from the layout.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

    }
}
