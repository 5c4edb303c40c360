/*
 * Displays the privacy agreement page: a static layout with a title bar whose left button uses the
 * default handler, and no data loading.
 */
package com.syvetia.gvg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.utils.TitleBarUtils;

public class PrivacyAgreementActivity extends BaseActivity {

    @Override
    public int getContentViewId() {
        return R.layout.activity_privacy_areement;
    }

    @Override
    public void initView() {
        new TitleBarUtils(this)
                .setTitle(getString(R.string.privacy_agreement_title))
                .setDefaultLeftImageListener();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Lets any caller with a Context open this page without building the intent itself.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context, PrivacyAgreementActivity.class);
        context.startActivity(intent);
    }
}
