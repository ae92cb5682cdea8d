/*
 * Wraps a WebView in a titled page: the constructor stores the url, the title and an optional
 * listener. onCreateView applies the title and loads the url. The back arrow decides where the
 * page lives from the hosting activity: in MLLoginActivity it removes itself with a fragment
 * transaction, and anywhere else it pops the drawer panel. After closing, it notifies the
 * listener.
 */
package com.raldeto.maiysdk.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.ui.activity.MLLoginActivity;
import com.raldeto.maiysdk.util.ResourceUtil;

/**
 * A titled page showing one url. Back closes it in whatever holds it (the login screen or the
 * panel), then tells the listener, if one was given.
 */
public class MLWebviewFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private ImageView img_back;
    private TextView tv_title;
    private WebView wv_view;
    private String url;
    private String title;
    /**
     * May be null; the two-argument constructor leaves it unset.
     */
    private OnCallBackListener onCallBackListener;

    public MLWebviewFragment(String url, String title) {
        this(url, title, null);
    }

    public MLWebviewFragment(String url, String title, OnCallBackListener onCallBackListener) {
        this.url = url;
        this.title = title;
        this.onCallBackListener = onCallBackListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_webview"), container, false);
        img_back = rootView.findViewById(ResourceUtil.getId(getActivity(), "img_back"));
        tv_title = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_title"));
        wv_view = rootView.findViewById(ResourceUtil.getId(getActivity(), "wv_view"));
        tv_title.setText(title);
        // Scripts are enabled so pages that build their content with JavaScript render.
        wv_view.getSettings().setJavaScriptEnabled(true);
        // Links open inside the page rather than in a browser.
        wv_view.setWebViewClient(new WebViewClient());
        wv_view.loadUrl(url);
        img_back.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (img_back.getId() == v.getId()) {
            Activity activity = getActivity();
            // Removal depends on the host: in the login activity the fragment is removed directly,
            // and elsewhere the drawer panel drops its last page.
            if (activity instanceof MLLoginActivity) {
                activity.getFragmentManager().beginTransaction().remove(this).commit();
            } else {
                MaiySDKManager.getInstance(activity).drawerPopupView.removeLastFragment();
            }
            if (onCallBackListener != null) {
                // The argument is always null. The call only signals that the page has closed.
                onCallBackListener.callBack(null);
            }
        }
    }
}
