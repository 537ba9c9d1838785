/*
 * Base RxJava observer that adds each subscription to ApiService's shared CompositeDisposable and
 * removes it again in onComplete. onNext and onError are empty hooks for subclasses to override.
 */
package com.zalrerex.sdk.http;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver <T> implements Observer<T> {
    final private static String TAG = "BaseObserver";
    /**
     * Kept so onComplete removes exactly this subscription; it stays null when no container
     * existed at subscribe time.
     */
    private Disposable disposable;

    public void onSubscribe(Disposable d) {
        CompositeDisposable c = ApiService.getCompositeDisposable();
        if (c != null) {
            disposable = d;
            c.add(d);
        }
    }

    public void onNext(T t) {
    }

    public void onError(Throwable e) {
    }

    public void onComplete() {
        CompositeDisposable c = ApiService.getCompositeDisposable();
        if (c != null) {
            c.remove(disposable);
            disposable = null;
        }
    }

}
