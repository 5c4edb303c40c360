/*
 * Launch screen that moves the old SharedPreferences into MMKV, gates startup on a licence
 * agreement and on runtime permissions, and then starts the app's background work. onCreate
 * imports preferences first, then either shows LicenceDialog or requests permissions directly.
 * agree() stores the acceptance and requests permissions, while onNoUsed() closes the screen. Once
 * all permissions are granted, initData starts GpsService, caches the camera's wide picture sizes
 * once, starts a land-type config download and opens MainActivity after two seconds.
 */
package com.syvetia.gvg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvetia.gvg.R;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.model.RecordFrequency;
import com.syvetia.gvg.net.HttpWrapper;
import com.syvetia.gvg.service.GpsService;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.LogUtil;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.ToastUtils;
import com.syvetia.gvg.view.LicenceDialog;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

public class WelcomeActivity extends AppCompatActivity implements LicenceDialog.LicenceClickListener
{

    /**
     * These are requested together; RxPermissions' request emits one combined Boolean, which is
     * true only if every listed permission is granted.
     */
    private static final String[] PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PROFILE",
            "android.permission.CAMERA",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_PHONE_STATE",
            "android.permission.RECORD_AUDIO"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The import runs before the licence flag is read, so it finishes before any SpUtils read
        // on this screen.
        importSharedPreferences();
        if (!SpUtils.getKeyBoolean(Constants.LICENCE_AGREE, false))
        {
            //第一次启动
            new LicenceDialog(this).setListener(this).show();
        } else
        {
            requsetPermissions();
        }

    }


    public void initData()
    {
        ReviewMarkersInMapUtil.getInstance();
        //启动定位
        Intent intent = new Intent();
        intent.setClass(this, GpsService.class);
        startService(intent);
        getSupportedPictureSizes();
        // MainActivity opens after a fixed 2000 ms whether or not the config download started
        // below has finished.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        }, 2000);
        getLandTypeConfig();
    }

    private void getLandTypeConfig()
    {
        String language = StringUtil.getCurrentLanguage();
        String filePath = FileUtils.getLandTypePath(language);
        // subscribe() without callbacks starts the download; its result is not observed here.
        HttpWrapper.downloadLandTypeFile(language, filePath + Constants.CONFIG_LAND_TYPE_FILE_NAME, Constants.CONFIG_LAND_TYPE_FILE_NAME)
                .subscribe();
    }


    private void getSupportedPictureSizes()
    {
        // Sizes are read only while nothing is cached under this key, so the camera is opened only
        // when the list is missing.
        if (StringUtil.isEmpty(SpUtils.getKeyString(Constants.KEY_All_PIC_SIZE, "")))
        {
            Camera camera = null;
            try
            {
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
                if (supportedPictureSizes != null)
                {
                    Iterator<Camera.Size> iterator = supportedPictureSizes.iterator();
                    while (iterator.hasNext())
                    {
                        Camera.Size size = iterator.next();
                        // Sizes narrower than 2000 pixels are removed in place through the
                        // iterator: 1920x1080 is dropped and 4000x3000 is kept.
                        if (size.width < 2000)
                        {//宽度小于2000去掉
                            iterator.remove();
                        }
                    }
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<RecordFrequency>>()
                    {
                    }.getType();
                    SpUtils.putKeyString(Constants.KEY_All_PIC_SIZE, gson.toJson(supportedPictureSizes, listType));
                    LogUtil.d("Camera", supportedPictureSizes.toString() + "***" + supportedPictureSizes.size());
                }
            } catch (Exception e)
            {
            } finally
            {
                // The camera is released in finally, so a failure after open() still frees it.
                if (camera != null)
                {
                    camera.release();
                }
            }
        }

    }

    private void requsetPermissions()
    {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(PERMISSIONS)
                .subscribe(new Observer<Boolean>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        ToastUtils.show(WelcomeActivity.this, "请开启相关权限");
                    }

                    @Override
                    public void onNext(Boolean granted)
                    {
                        // When any permission is refused, a toast is shown and the screen stays
                        // open without starting initData.
                        if (granted)
                        {
                            initData();
                        } else
                        {
                            ToastUtils.show(WelcomeActivity.this, "请开启相关权限");
                        }
                    }
                });
    }


    private void importSharedPreferences()
    {
        // No scheduler is applied, so defaultMMKV() and the import both run synchronously on the
        // calling thread. The old file is then cleared, so its entries are not imported again on
        // the next launch.
        Observable.just(MMKV.defaultMMKV())
                .map(new Func1<MMKV, Boolean>()
                {
                    @Override
                    public Boolean call(MMKV kv)
                    {
                        SharedPreferences oldPreferences = getSharedPreferences(SpUtils.SHAREDPREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                        kv.importFromSharedPreferences(oldPreferences);
                        oldPreferences.edit().clear().apply();
                        return true;
                    }
                })
                .subscribe();
    }

    @Override
    public void onNoUsed()
    {
        // Declining the licence closes the screen without requesting any permissions.
        finish();
    }

    @Override
    public void agree()
    {
        // The agreement is stored before permissions are requested, so the dialog is not shown
        // again on the next launch even if permissions are refused.
        SpUtils.putKeyBoolean(Constants.LICENCE_AGREE, true);
        requsetPermissions();
    }
}
