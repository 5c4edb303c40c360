package com.syvetia.gvg.base;

import android.app.Application;
import android.content.Context;

import com.syvetia.gvg.exception.LocalFileHandler;
import com.tencent.mmkv.MMKV;

/**
 * 应用入口：保存全局上下文，初始化存储与崩溃日志
 */
public class GVGApplication extends Application {
    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        MMKV.initialize(this);
        // 未捕获的异常写入本地崩溃日志
        Thread.setDefaultUncaughtExceptionHandler(new LocalFileHandler(this));
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
