// Stand-in for the XPopup popup library's full-screen popup: a plain version written from the SDK's calls.
package com.raldeto.maiysdk.util.xpopup.impl;

import android.content.Context;
import android.view.LayoutInflater;

import com.raldeto.maiysdk.util.xpopup.core.BasePopupView;

/** A popup filling the activity's content, its impl layout inflated into it when first shown. */
public abstract class FullScreenPopupView extends BasePopupView {

    public FullScreenPopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    @Override
    protected void onCreate() {
        LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
    }
}
