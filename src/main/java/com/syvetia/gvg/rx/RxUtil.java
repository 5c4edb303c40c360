/*
 * Supplies a reusable Observable transformer that runs upstream work on the RxJava io scheduler
 * and delivers results on the Android main thread.
 */
package com.syvetia.gvg.rx;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava 线程切换
 */
public class RxUtil {
    /** 在 io 线程执行，在主线程回调 */
    public static <T> ObservableTransformer<T, T> schedulersIoAndMain() {
        // Meant for compose(): subscribeOn sets where the source runs wherever it is placed, while
        // observeOn switches only the emissions below it.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
