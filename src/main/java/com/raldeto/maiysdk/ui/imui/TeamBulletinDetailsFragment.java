/*
 * Shows one team bulletin in full inside the shared titled page. The bulletin passed to the
 * constructor fills a bulletin row layout that is appended under the title bar, and the back arrow
 * pops the drawer panel.
 */
package com.raldeto.maiysdk.ui.imui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.bean.TeamBulletinInfo;
import com.raldeto.maiysdk.util.ResourceUtil;

/**
 * One team bulletin: its title and its whole content.
 */
public class TeamBulletinDetailsFragment extends Fragment implements View.OnClickListener {
    private final TeamBulletinInfo.AnnouncementBean.ListBean bulletin;

    public TeamBulletinDetailsFragment(TeamBulletinInfo.AnnouncementBean.ListBean bulletin, boolean isShowDialog) {
        this.bulletin = bulletin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cast to ViewGroup so the bulletin content can be added as a child.
        ViewGroup rootView = (ViewGroup) inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_titled_page"), container, false);
        TextView tv_title = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_title"));
        tv_title.setText("群公告");
        rootView.findViewById(ResourceUtil.getId(getActivity(), "img_back")).setOnClickListener(this);
        // The bulletin row layout below the title bar, showing the content in full.
        View content = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_item_team_bulletin"), rootView, false);
        ((TextView) content.findViewById(ResourceUtil.getId(getActivity(), "tv_bulletin_title"))).setText(bulletin.getTitle());
        ((TextView) content.findViewById(ResourceUtil.getId(getActivity(), "tv_bulletin_content"))).setText(bulletin.getContent());
        // Added without layout params, so the inflated row keeps the params it got from the root.
        rootView.addView(content);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Back closes this page by removing the drawer's last page.
        MaiySDKManager.getInstance(getActivity()).drawerPopupView.removeLastFragment();
    }
}
