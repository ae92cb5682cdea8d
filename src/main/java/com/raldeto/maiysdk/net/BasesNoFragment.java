package com.raldeto.maiysdk.net;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page base without lazy loading: initView runs right after the view is made.
 */
public abstract class BasesNoFragment<P extends BasePresenter> extends BasesFragment<P> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPrepared = true;
        isVisible = true;
        isFirstLoad = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
