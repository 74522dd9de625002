/*
 * Rx Observer whose four callbacks do nothing, so subclasses such as ProgressObserver override
 * only the ones they need.
 */
package com.zalrivio.gisq.upload.network.observer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
