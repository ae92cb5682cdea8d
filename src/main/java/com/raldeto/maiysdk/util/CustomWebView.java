/*
 * A WebView subclass that adds no behaviour of its own; its three constructors pass straight to
 * WebView's.
 */
package com.raldeto.maiysdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The group chat page's web view, declared in ml_fragment_chatteam.
 */
public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        super(context);
    }

    /**
     * This constructor is the one used when the view is inflated from a layout file with
     * attributes.
     */
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
