/*
 * Builds a titled page whose heading depends only on the type string passed in: "4" gives 活动详情,
 * and any other value, including "0" or null, gives 攻略详情. The back arrow asks the SDK manager's
 * drawerPopupView to remove its last fragment.
 */
package com.raldeto.maiysdk.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.util.ResourceUtil;

/**
 * Details of an activity (type "4") or a strategy (type "0") that the group chat links to.
 */
public class MLActivityDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * type is the only constructor argument kept, and the title is all it drives.
     */
    private final String type;

    public MLActivityDetailsFragment(int position, String type, String id) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_titled_page"), container, false);
        TextView tv_title = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_title"));
        tv_title.setText("4".equals(type) ? "活动详情" : "攻略详情");
        rootView.findViewById(ResourceUtil.getId(getActivity(), "img_back")).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        MaiySDKManager.getInstance(getActivity()).drawerPopupView.removeLastFragment();
    }
}
