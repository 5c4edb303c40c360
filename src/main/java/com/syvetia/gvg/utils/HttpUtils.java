/*
 * Builds two lazily created singletons that share one setup: an OkHttpClient with long timeouts,
 * plus a Retrofit for one base URL. getInstance exposes the callback-style HttpInterface, with
 * callbacks posted to the main looper, while getRxInstance exposes the RxJava-style
 * RxHttpInterface. Each instance has its own client, because okHttpClient is an instance field.
 */
package com.syvetia.gvg.utils;

import android.os.Handler;
import android.os.Looper;

import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.model.HttpInterface;
import com.syvetia.gvg.model.RxHttpInterface;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpUtils {

    private OkHttpClient okHttpClient;

    //基础路径和接口地址
    private static String BASE_URL = "http://server.example";
    public static String URL_INTERFACE = "yapi/app/auth";
    public static String GET_CODE = URL_INTERFACE + "?captcha";

    public HttpInterface httpInterface;
    public RxHttpInterface rxHttpInterface;

    /**
     * 静态内部类单例
     */
    private static class HttpHolder {
        /**
         * The holder idiom defers construction until getInstance is first called, and class
         * initialization makes that construction happen once.
         */
        public static HttpUtils instance = new HttpUtils(false);
    }

    private static class RxHttpHolder {
        public static HttpUtils rxInstance = new HttpUtils(true);
    }

    public static HttpUtils getInstance() {
        return HttpHolder.instance;
    }

    public static HttpUtils getRxInstance() {
        return RxHttpHolder.rxInstance;
    }

    private HttpUtils(boolean isRx) {
        initOkHttpClient();
        if (isRx) {
            initRxRetrofit();
        } else {
            initRetrofit();
        }
    }

    /**
     * Rebuilds only httpInterface, with the existing client and the current BASE_URL.
     */
    public void refreshHttp() {
        initRetrofit();
    }


    private void initOkHttpClient() {
        // The guard keeps the same client when this runs again on the same instance.
        if (okHttpClient != null) {
            return;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(50000, TimeUnit.MILLISECONDS)
                .readTimeout(70000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true);
        // Debug builds log full request and response bodies.
        if (Constants.isDebug) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(httpLoggingInterceptor);
        }
        okHttpClient = builder.build();
    }

    /**
     * 初始化Retrofit
     */
    private void initRetrofit() {
        // 回调在主线程执行：Retrofit 只在 Dalvik 上自动如此，在 JVM（Robolectric）上不会
        Retrofit retrofit = new Retrofit.Builder().client(okHttpClient)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(BASE_URL).build();
        httpInterface = retrofit.create(HttpInterface.class);
    }

    /**
     * No callback executor is set here, so the thread that delivers results is chosen by the
     * RxJava schedulers the caller applies.
     */
    private void initRxRetrofit() {
        Retrofit retrofit = new Retrofit.Builder().client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(BASE_URL).build();
        rxHttpInterface = retrofit.create(RxHttpInterface.class);
    }
}
