/*
 * Reads the custom menu saved by DataUtil, puts its title above a WebView and loads its URL there.
 * JavaScript is enabled and a plain WebViewClient is set, so links followed in the page load
 * inside this WebView instead of leaving for a browser.
 */
package com.raldeto.maiysdk.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.raldeto.maiysdk.bean.GetGameInfo;
import com.raldeto.maiysdk.net.DataUtil;
import com.raldeto.maiysdk.util.ResourceUtil;

/**
 * The custom menu tab: the page the game info's diy_menu names, under its title. The panel only
 * adds this tab when that menu exists.
 */
public class MLDiyTabFragment extends Fragment {
    private View rootView;
    private TextView tv_title;
    private WebView wv_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_diy_tab"), container, false);
        tv_title = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_title"));
        wv_view = rootView.findViewById(ResourceUtil.getId(getActivity(), "wv_view"));
        // diyMenu is used without a null check, so this fragment relies on the menu having been
        // saved.
        GetGameInfo.DiyMenuBean diyMenu = DataUtil.getDiyMenu(getActivity());
        tv_title.setText(diyMenu.getTitle());
        wv_view.getSettings().setJavaScriptEnabled(true);
        wv_view.setWebViewClient(new WebViewClient());
        wv_view.loadUrl(diyMenu.getUrl());
        return rootView;
    }
}
