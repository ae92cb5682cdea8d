/*
 * Fills the shared plain-page layout with the fixed label 转游. It loads nothing and handles no
 * input, so its view is the same on every creation.
 */
package com.raldeto.maiysdk.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldeto.maiysdk.util.ResourceUtil;

/**
 * Game-transfer child page of the rebate tab.
 */
public class MLAccountTranFagment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_plain_page"), container, false);
        TextView tv_content = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_content"));
        tv_content.setText("转游");
        return rootView;
    }
}
