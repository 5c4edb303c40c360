// Stand-in for RxLife's ObservableLife (the library is not served here).
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

public class ObservableLife<T> {
    private final Observable<T> mUpstream;
    private final LifecycleOwner mOwner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        mUpstream = upstream;
        mOwner = owner;
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        return subscribe(onNext, Functions.ON_ERROR_MISSING);
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return RxLife.bind(mOwner, mUpstream.subscribe(onNext, onError));
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError, Action onComplete) {
        return RxLife.bind(mOwner, mUpstream.subscribe(onNext, onError, onComplete));
    }
}
