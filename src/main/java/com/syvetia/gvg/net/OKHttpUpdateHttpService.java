/*
 * Adapts RxHttp to the XUpdate library's HTTP interface, turning each request's outcome into the
 * matching callback. A GET hands the response text to the callback, and a download reports start,
 * progress and the saved file.
 */
package com.syvetia.gvg.net;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import rxhttp.RxHttp;

public class OKHttpUpdateHttpService implements IUpdateHttpService {
    private boolean mIsPostJson = false;

    public OKHttpUpdateHttpService() {
        this(false);
    }

    public OKHttpUpdateHttpService(boolean isPostJson) {
        this.mIsPostJson = isPostJson;
    }

    @Override
    public void asyncGet(String url, Map<String, Object> params, Callback callBack) {
        // The response body goes to onSuccess as a string and any error to onError.
        RxHttp.get(url)
                .asString()
                .subscribe(s->{
                    callBack.onSuccess(s);
                },throwable -> {
                    callBack.onError(throwable);
                });
    }

    @Override
    public void asyncPost(String url, Map<String, Object> params, Callback callBack) {

    }

    @Override
    public void download(String url, String path, String fileName, DownloadCallback callback) {
        callback.onStart();
        // Joins directory and name with a slash, e.g. path /sdcard/apk and fileName app.apk give
        // /sdcard/apk/app.apk.
        String destPath = path + "/" + fileName;

        RxHttp.get(url)
                .asDownload(destPath, AndroidSchedulers.mainThread(),progress->{
                    // Progress events arrive on the Android main thread; the value is treated as a
                    // percentage and turned into a fraction, e.g. 45 becomes 0.45, with the fixed
                    // 1000 passed as the total argument.
                    callback.onProgress(progress.getProgress() / 100f, 1000);
                }).subscribe(s -> {
                    // s is the path the file was written to, wrapped as a File for the callback.
                    callback.onSuccess(new File(s));
        },throwable -> {
                    callback.onError(throwable);
        });
    }

    @Override
    public void cancelDownload(String url) {}

    /**
     * Copies params into a TreeMap, so keys come out sorted, storing each value's toString; a null
     * value throws NullPointerException.
     */
    private Map<String, String> transform(Map<String, Object> params) {
        Map<String, String> map = new TreeMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            map.put(entry.getKey(), entry.getValue().toString());
        }
        return map;
    }
}
