/*
 * Starts the app by storing the application context for static access. It then sets up key-value
 * storage, registers routes, starts the router and sets up update checks. Last, it installs a
 * handler that only logs unhandled Rx errors and one that writes uncaught exceptions to a local
 * file. Routes are registered before ARouter.init runs.
 */
package com.syvetia.gvg.base;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvetia.gvg.exception.LocalFileHandler;
import com.syvetia.gvg.net.OKHttpUpdateHttpService;
import com.syvetia.gvg.utils.LogUtil;
import com.tencent.mmkv.MMKV;
import com.xuexiang.xupdate.XUpdate;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Method;

/**
 * 应用入口：保存全局上下文，初始化存储、路由、版本更新与崩溃日志
 */
public class GVGApplication extends Application {
    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because static helpers such as LandTypeCache reach preferences through
        // getAppContext.
        sAppContext = getApplicationContext();
        MMKV.initialize(this);
        registerRoutes();
        ARouter.init(this);
        // 版本检查用 GET（OKHttpUpdateHttpService 只实现了 asyncGet）
        XUpdate.get().isGet(true).setIUpdateHttpService(new OKHttpUpdateHttpService()).init(this);
        // 未处理的 Rx 错误（如不带 onError 的下载）只记日志，不结束应用
        RxJavaPlugins.setErrorHandler(e -> LogUtil.e("GVGApplication", "Rx error: " + e));
        // 未捕获的异常写入本地崩溃日志
        Thread.setDefaultUncaughtExceptionHandler(new LocalFileHandler(this));
    }

    /**
     * ARouter 从 apk 的 dex 中扫描路由表，Maven 构建既没有 dex 也没有 arouter-register 插件：
     * 像插件那样把路由表交给 LogisticsCenter.register（私有）。本应用的一张，以及 arouter-api
     * 自带的两张（注入与拦截服务）
     */
    private static void registerRoutes() {
        try {
            // register is private, so it is fetched by reflection and made accessible once before
            // the three calls; the null target works because the method is static.
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$app");
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi");
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi");
        } catch (ReflectiveOperationException e) {
            // Any lookup or invocation failure stops start-up with IllegalStateException instead
            // of running without routes.
            throw new IllegalStateException("ARouter register", e);
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
