/*
 * Shows the installed version name in a titled about screen. Tapping the version row starts an
 * update check against HttpWrapper.checkVersionUrl through XUpdate, and the two agreement links
 * open RegistrationAgreementActivity or PrivacyAgreementActivity. All of the wiring happens in
 * initView, and initData does nothing.
 */
package com.syvetia.gvg.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.net.HttpWrapper;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.xuexiang.xupdate.XUpdate;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {


    @Override
    public int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        new TitleBarUtils(this)
                .setTitle(getString(R.string.activity_about_title))
                .setDefaultLeftImageListener();

        TextView mVersion = findViewById(R.id.tv_version);
        // The version is read from the package manager at run time rather than from a constant. If
        // the package lookup throws, the stack trace is printed and the text view keeps its layout
        // value.
        try {
            String version = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        LinearLayout llVersion = findViewById(R.id.ll_version);
        llVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AboutActivity.this, R.string.txt_tips_zzjcbb, Toast.LENGTH_SHORT).show();
                checkVersion();
                Toast.makeText(AboutActivity.this, R.string.txt_tips_zzjcbb, Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.service_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationAgreementActivity.launch(mContext);
            }
        });
        findViewById(R.id.privacy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyAgreementActivity.launch(mContext);
            }
        });

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private void checkVersion() {
        // XUpdate is given this activity and the URL held in HttpWrapper.checkVersionUrl. update()
        // starts the check, and what follows is handled by that library.
        XUpdate.newBuild(this).updateUrl(HttpWrapper.checkVersionUrl).update();
    }
}
