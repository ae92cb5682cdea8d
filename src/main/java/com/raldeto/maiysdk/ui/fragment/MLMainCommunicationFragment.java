/*
 * checkNav does the switching in one child-fragment transaction: it hides every page that exists,
 * then adds the chosen one into fl_frame or shows it, and restyles the two text tabs to match.
 * index records the shown page, so repeating a selection does nothing. The tv_setup icon is passed
 * into the chat page's constructor, and its click opens that page's type dialog.
 */
package com.raldeto.maiysdk.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldeto.maiysdk.net.BasesNoFragment;
import com.raldeto.maiysdk.util.ResourceUtil;

/**
 * The "社区" tab: group chat (first) and the game community, each created on first selection and
 * then only hidden or shown. The chat settings icon follows the chat's in-group events.
 */
public class MLMainCommunicationFragment extends BasesNoFragment implements View.OnClickListener {

    private View rootView;
    TextView tv_chat, tv_community;
    ImageView tv_setup;
    /**
     * Starts at -1, a value no tab has, so initView's first checkNav(0) is not skipped.
     */
    int index = -1;
    //    群聊
    MLChatTeamFragment chatTeamFragment;
    //    游戏社区
    MLGameCommunityFragment gameCommunityFragment;

    @Override
    protected View instantiateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because initView looks up its views from it, so initView needs this
        // method to have run first.
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_main_communication"), container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        tv_chat = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_chat"));
        tv_community = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_community"));
        tv_setup = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_setup"));
        tv_chat.setOnClickListener(this);
        tv_community.setOnClickListener(this);
        tv_setup.setOnClickListener(this);
        checkNav(0);
    }

    private void checkNav(int position) {
        if (index == position) return;
        index = position;
        // Position 0 is chat and 1 is community. For example, checkNav(1) makes tv_community bold
        // in ml_mine_text_01 and tv_chat normal in ml_mine_text_02.
        tv_chat.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity(), position == 0 ? "ml_mine_text_01" : "ml_mine_text_02")));
        tv_community.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity(), position == 1 ? "ml_mine_text_01" : "ml_mine_text_02")));
        tv_chat.setTypeface(position == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        tv_community.setTypeface(position == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Hiding every existing page before showing one keeps at most one page visible without
        // tracking which page was shown last.
        hide(transaction, chatTeamFragment);
        hide(transaction, gameCommunityFragment);
        if (position == 0) {
            if (chatTeamFragment == null) {
                chatTeamFragment = new MLChatTeamFragment(tv_setup);
                transaction.add(ResourceUtil.getId(getActivity(), "fl_frame"), chatTeamFragment);
            } else {
                transaction.show(chatTeamFragment);
            }
        } else {
            if (gameCommunityFragment == null) {
                gameCommunityFragment = new MLGameCommunityFragment();
                transaction.add(ResourceUtil.getId(getActivity(), "fl_frame"), gameCommunityFragment);
            } else {
                transaction.show(gameCommunityFragment);
            }
        }
        transaction.commit();
    }

    private void hide(FragmentTransaction transaction, Fragment fragment) {
        if (fragment != null) transaction.hide(fragment);
    }

    /**
     * 群聊状态：入群显示设置按钮，未入群隐藏
     */
    public void onEventMainThread(String msg) {
        // Any other string is ignored, so the icon keeps its last state.
        if ("Ingroupchat".equals(msg)) {
            tv_setup.setVisibility(View.VISIBLE);
        } else if ("Notingroupchat".equals(msg)) {
            tv_setup.setVisibility(View.GONE);
        }
    }

    public void releaseChatWebViewSurface() {
        // There is nothing to release if the chat page was never created or this fragment was
        // destroyed.
        if (chatTeamFragment != null) {
            chatTeamFragment.releaseWebViewSurface();
        }
    }

    @Override
    public void onClick(View view) {
        if (tv_chat.getId() == view.getId()) {
            checkNav(0);
        } else if (tv_community.getId() == view.getId()) {
            checkNav(1);
        } else if (tv_setup.getId() == view.getId()) {
            // chatTeamFragment exists here because initView's checkNav(0) creates it before any
            // click.
            chatTeamFragment.showTypeDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the references lets the root view and the child pages be collected once this
        // fragment is destroyed.
        rootView = null;
        chatTeamFragment = null;
        gameCommunityFragment = null;
    }
}
