/*
 * Base for page presenters. BasesFragment sets their context and view through setVM, and onDestroy
 * drops the requests started through mRxManage.
 */
package com.raldeto.maiysdk.net;

import android.content.Context;

public abstract class BasePresenter<V> {
    protected Context mContext;
    protected V mView;
    protected RxManager mRxManage = new RxManager();

    public void setVM(Context context, V view) {
        this.mContext = context;
        this.mView = view;
    }

    public void onDestroy() {
        mRxManage.clear();
    }
}
