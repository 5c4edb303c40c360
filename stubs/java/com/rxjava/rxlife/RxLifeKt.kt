// Stand-in for RxLife's Kotlin `life` extensions (the library is not served here): the
// subscription is disposed when the owner reaches ON_DESTROY.
package com.rxjava.rxlife

import androidx.lifecycle.LifecycleOwner
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class FlowableLife<T>(private val upstream: Flowable<T>, private val owner: LifecycleOwner) {
    fun subscribe(onNext: Consumer<in T>, onError: Consumer<in Throwable>): Disposable =
        RxLife.bind(owner, upstream.subscribe(onNext, onError))
}

class CompletableLife(private val upstream: Completable, private val owner: LifecycleOwner) {
    fun subscribe(onComplete: Action): Disposable = RxLife.bind(owner, upstream.subscribe(onComplete))
}

fun <T> Flowable<T>.life(owner: LifecycleOwner) = FlowableLife(this, owner)

fun Completable.life(owner: LifecycleOwner) = CompletableLife(this, owner)
