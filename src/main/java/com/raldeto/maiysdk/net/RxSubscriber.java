package com.raldeto.maiysdk.net;

import android.app.Activity;
import android.content.Context;

import rx.Subscriber;

/**
 * Shows the loading dialog while the request runs when asked. A failed call, or a response whose
 * code is not success, ends in _onError with the reason; anything else in _onNext.
 */
public abstract class RxSubscriber<T> extends Subscriber<T> {
    private final Context mContext;
    private final boolean showDialog;

    public RxSubscriber(Context context, boolean showDialog) {
        this.mContext = context;
        this.showDialog = showDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (showDialog && mContext instanceof Activity) {
            LoadingDialog.showDialogForLoading((Activity) mContext, "加载中...", true);
        }
    }

    @Override
    public void onCompleted() {
        if (showDialog) {
            LoadingDialog.cancelDialogForLoading();
        }
    }

    @Override
    public void onError(Throwable e) {
        onCompleted();
        _onError(e.getMessage() == null ? "网络异常" : e.getMessage());
    }

    @Override
    public void onNext(T t) {
        if (t instanceof BaseResponse && !((BaseResponse<?>) t).isSuccess()) {
            _onError(((BaseResponse<?>) t).getMsg());
        } else {
            _onNext(t);
        }
    }

    protected abstract void _onNext(T t);

    protected abstract void _onError(String message);
}
