package com.syvetia.gvg.base;

import android.app.Application;
import android.content.Context;

import com.syvetia.gvg.exception.LocalFileHandler;
import com.syvetia.gvg.net.OKHttpUpdateHttpService;
import com.syvetia.gvg.utils.LogUtil;
import com.tencent.mmkv.MMKV;
import com.xuexiang.xupdate.XUpdate;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * 应用入口：保存全局上下文，初始化存储、版本更新与崩溃日志
 */
public class GVGApplication extends Application {
    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        MMKV.initialize(this);
        // 版本检查用 GET（OKHttpUpdateHttpService 只实现了 asyncGet）
        XUpdate.get().isGet(true).setIUpdateHttpService(new OKHttpUpdateHttpService()).init(this);
        // 未处理的 Rx 错误（如不带 onError 的下载）只记日志，不结束应用
        RxJavaPlugins.setErrorHandler(e -> LogUtil.e("GVGApplication", "Rx error: " + e));
        // 未捕获的异常写入本地崩溃日志
        Thread.setDefaultUncaughtExceptionHandler(new LocalFileHandler(this));
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
