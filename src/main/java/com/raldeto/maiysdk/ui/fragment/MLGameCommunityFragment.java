/*
 * Hosts the game community screen: a horizontal tab strip above a frame "fl" that shows one child
 * list per tab at a time, plus a publish button. Selecting a tab hides every child already
 * created. It then adds that tab's list, made on first use and tagged with the tab position, or
 * shows the existing one. Tab 0 uses titleType 2, tab 1 uses titleType 1 and tab 2 uses titleType
 * 5. mListFragment records every child created or restored, so the hide step reaches all of them.
 */
package com.raldeto.maiysdk.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldeto.maiysdk.bean.GetGameInfo;
import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.net.BasesFragment;
import com.raldeto.maiysdk.net.SPUtils;
import com.raldeto.maiysdk.ui.adapter.CommunityTabAdapter;
import com.raldeto.maiysdk.ui.dialog.JumpGameBoxPublishDialog;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.UploadEventUtil;

import java.util.ArrayList;
import java.util.List;

public class MLGameCommunityFragment extends BasesFragment implements View.OnClickListener {

    private View rootView;
    RecyclerView rv_tab;
    RelativeLayout rl_community_publish;
    CommunityTabAdapter adapterTab;
    /**
     * Shared slot for the current transaction. hideFragments overwrites it for each child before
     * setTabSelection opens its own.
     */
    FragmentTransaction transaction;
    /**
     * Children added or restored so far, in creation order. hideFragments hides every entry.
     */
    List<Fragment> mListFragment = new ArrayList<>();
    //        全部
    MLGameCommunityChildFragment allFragment;
    //    评论
    MLGameCommunityChildFragment commentFragment;
    //    攻略
    MLGameCommunityChildFragment strategyFragment;
    //    建议
    MLGameCommunityChildFragment answersFragment;

    @Override
    protected View instantiateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_game_community"), container, false);
        isPrepared = true;
        isVisible = true;
        isFirstLoad = true;
        return rootView;
    }

    @Override
    protected void initView() {
        initViews();
        initEvent();
        initTab();
//        设置选中，默认选中第一项
        setTabSelection(0);
    }

    private void initViews() {
        rv_tab = rootView.findViewById(ResourceUtil.getId(getActivity(), "rv_tab"));
        rl_community_publish = rootView.findViewById(ResourceUtil.getId(getActivity(), "rl_community_publish"));
        // When the system recreates this page, the child manager has already restored the lists it
        // held, tagged by tab position, while these fields are empty: they are taken back, so that
        // setTabSelection hides them instead of adding new lists on top.
        if (mListFragment.isEmpty()) {
            // Tag "0" holds the tab-0 list, "1" the tab-1 list and "2" the tab-2 list, matching
            // the tags given in setTabSelection.
            strategyFragment = (MLGameCommunityChildFragment) getChildFragmentManager().findFragmentByTag("0");
            commentFragment = (MLGameCommunityChildFragment) getChildFragmentManager().findFragmentByTag("1");
            answersFragment = (MLGameCommunityChildFragment) getChildFragmentManager().findFragmentByTag("2");
            for (Fragment fragment : new Fragment[]{strategyFragment, commentFragment, answersFragment}) {
                if (fragment != null) mListFragment.add(fragment);
            }
        }
    }

    private void initEvent() {
        rl_community_publish.setOnClickListener(this);
    }

    private void initTab() {
        List<String> mListTab = new ArrayList<>();
        mListTab.add("攻略");
        mListTab.add("评论");
//        是否有公告
        GetGameInfo getGameInfo = (GetGameInfo) SPUtils.getSharedObjectData(mContext, "sp_key_getgeneral");
        if (null != getGameInfo && getGameInfo.is_have_announcement) {
            mListTab.add("公告");
        }

//        布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
//        添加
        rv_tab.setLayoutManager(linearLayoutManager);
        adapterTab = new CommunityTabAdapter(mContext, mListTab, new OnCallBackListener() {
            @Override
            public void callBack(Object object) {
                // The adapter passes the tapped position as a boxed int. The child is switched
                // before the event for that position is reported.
                int pos = (int) object;
//                切换fragment
                setTabSelection(pos);
                switch (pos) {
                    case 0:
                        UploadEventUtil.getInstance(mContext).createEvents("C-4-1");
                        break;
                    case 1:
                        UploadEventUtil.getInstance(mContext).createEvents("C-4-3");
                        break;
                    case 2:
                        UploadEventUtil.getInstance(mContext).createEvents("C-4-5");
                        break;
                }
            }
        });
        rv_tab.setAdapter(adapterTab);
    }

    public void setTabSelection(int index) {
//        先隐藏所有fragment
        hideFragments();
        // Opened after hideFragments has committed one transaction per child, so this add or show
        // is a transaction of its own.
        transaction = getChildFragmentManager().beginTransaction();
//        显示当前index所在的fragment
        switch (index) {
            case 0:
                if (strategyFragment == null) {
                    // The tab-0 child is built with titleType 2 and tagged "0", the tag initViews
                    // looks up after recreation.
                    strategyFragment = new MLGameCommunityChildFragment(2);
                    transaction.add(ResourceUtil.getId(mContext, "fl"), strategyFragment, "0");
                    mListFragment.add(strategyFragment);
                } else {
                    transaction.show(strategyFragment);
                }
                break;
            case 1:
                if (commentFragment == null) {
                    // The tab-1 child is built with titleType 1 and tagged "1".
                    commentFragment = new MLGameCommunityChildFragment(1);
                    transaction.add(ResourceUtil.getId(mContext, "fl"), commentFragment, "1");
                    mListFragment.add(commentFragment);
                } else {
                    transaction.show(commentFragment);
                }
                break;
            case 2:
                if (answersFragment == null) {
                    // The tab-2 child is built with titleType 5 and tagged "2".
                    answersFragment = new MLGameCommunityChildFragment(5);
                    transaction.add(ResourceUtil.getId(mContext, "fl"), answersFragment, "2");
                    mListFragment.add(answersFragment);
                } else {
                    transaction.show(answersFragment);
                }
                break;
        }
        // For an index other than 0, 1 or 2, this commits an empty transaction and every child
        // stays hidden.
        transaction.commit();
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void hideFragments() {
        // Hides every child, including the one about to be shown; the transaction that follows in
        // setTabSelection shows it again.
        for (Fragment fragment : mListFragment) {
            transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(fragment).commit();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the publish area is registered with this listener in initEvent. A tap reports an
        // event, then opens the publish dialog.
        if (rl_community_publish.getId() == view.getId()) {
//            上报
            UploadEventUtil.getInstance(mContext).createEvents("C-4-7");
//                调起发布弹窗
            JumpGameBoxPublishDialog dialog = new JumpGameBoxPublishDialog(mContext);
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycling();
    }

    /**
     * Clears references after destruction. mListFragment becomes null, so setTabSelection and
     * hideFragments are not to run after this point.
     */
    private void recycling() {
        rootView = null;
        rv_tab = null;
        adapterTab = null;
        transaction = null;
        mListFragment = null;
        allFragment = null;
        commentFragment = null;
        strategyFragment = null;
        answersFragment = null;
    }
}
