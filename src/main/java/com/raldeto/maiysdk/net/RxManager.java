package com.raldeto.maiysdk.net;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Keeps a page's running requests so that they are dropped together when the page is destroyed.
 */
public class RxManager {
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public <T> void addSubscription(Observable<T> observable, final Subscriber<T> subscriber) {
        mCompositeSubscription.add(subscriber);
        // A finished request is let go, so a long-lived owner does not gather them.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> mCompositeSubscription.remove(subscriber))
                .subscribe(subscriber);
    }

    public void clear() {
        mCompositeSubscription.clear();
    }
}
