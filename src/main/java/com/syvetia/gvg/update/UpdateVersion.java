/*
 * Lazily created singleton that asks the server for its latest version and compares it with the
 * installed app's version code. The request is composed to run off the main thread and deliver on
 * it, and is bound to the activity's lifecycle through RxLife.
 */
package com.syvetia.gvg.update;

import android.content.pm.PackageInfo;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rxjava.rxlife.RxLife;
import com.syvetia.gvg.R;
import com.syvetia.gvg.net.HttpWrapper;
import com.syvetia.gvg.rx.RxUtil;

public class UpdateVersion {

    public static UpdateVersion getInstance() {
        return UpdateVersionHolder.instance;
    }

    private UpdateVersion() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, which is when the single
     * instance gets built.
     */
    private static class UpdateVersionHolder {
        public static UpdateVersion instance = new UpdateVersion();
    }

    public void checkVersion(AppCompatActivity activity, boolean isSetting) {
        HttpWrapper.checkVersion().compose(RxUtil.schedulersIoAndMain())
                .as(RxLife.as(activity))
                .subscribe(model -> {
                    PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    // The comparison is on integer build numbers: server 12 and installed 12
                    // counts as up to date, and so does server 11.
                    int apkVersion = pi.versionCode;

                    // Only tells the user they are up to date when checking from settings
                    if (model.getVersion_code() <= apkVersion && isSetting) {
                        Toast.makeText(activity, R.string.txt_tips_dqyszxbb, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //版本更新弹窗
    private void showUpdateDialog() {

    }

}
