/*
 * Sets only the heading 修改密码 on the shared titled-page layout. The back arrow's click goes to the
 * SDK manager's drawerPopupView.removeLastFragment rather than to this fragment's own
 * FragmentManager.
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
 * Change-password page of the settings. A title bar whose back arrow closes the page.
 */
public class MLChangePasswordFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_titled_page"), container, false);
        TextView tv_title = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_title"));
        tv_title.setText("修改密码");
        rootView.findViewById(ResourceUtil.getId(getActivity(), "img_back")).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // getInstance is given getActivity(), so the click has to come while the fragment is
        // attached.
        MaiySDKManager.getInstance(getActivity()).drawerPopupView.removeLastFragment();
    }
}
