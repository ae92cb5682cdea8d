/*
 * Switches between three child pages, of the types MLMainActivityFragment,
 * MLChangeGameRuleFragment and MLAccountTranFagment, inside the frame "fl_frame", using three text
 * tabs. A tap goes to checkNav, which ignores the tab already selected and resets all three
 * labels. checkNav then asks setTabSelection to hide every created page and add or show the chosen
 * one, highlights that label and reports an event for the tab. Pages are created on first
 * selection and tagged with their index, and initView uses these tags to take back pages the
 * system restored. mListFragment holds every created page, with the most recently shown one kept
 * at its end.
 */
package com.raldeto.maiysdk.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.UploadEventUtil;

import java.util.ArrayList;
import java.util.List;

public class MLMainActivityAndOpenServerFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private TextView tv_activity;
    private TextView tv_openService;
    private TextView tv_hot;
    //        当前选中的tab
    int index = -1;
    FragmentManager childFragmentManager;
    FragmentTransaction transaction;
    List<Fragment> mListFragment = new ArrayList<>();
    //    活动
    MLMainActivityFragment mlMainActivityFragment;
    //    开服
    MLChangeGameRuleFragment mlChangeGameRuleFragment;
    //    转游热
    MLAccountTranFagment mlHotGamesFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and then kept. initView and initEvent still run on every
        // onCreateView, finding the views again and calling checkNav(0), which returns at once if
        // tab 0 is already selected.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_main_coupon"), container, false);
        }
        initView();
        initEvent();
        return rootView;
    }

    private void initView() {
        tv_activity = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_activity"));
        tv_openService = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_openService"));
        tv_hot = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_hot"));
        childFragmentManager = getChildFragmentManager();
        // When the system recreates this page, the child manager has already restored the pages
        // it held, tagged by index, while these fields are empty: they are taken back, so that
        // checkNav hides them instead of adding new pages on top.
        if (mListFragment.isEmpty()) {
            mlMainActivityFragment = (MLMainActivityFragment) childFragmentManager.findFragmentByTag("0");
            mlChangeGameRuleFragment = (MLChangeGameRuleFragment) childFragmentManager.findFragmentByTag("1");
            mlHotGamesFragment = (MLAccountTranFagment) childFragmentManager.findFragmentByTag("2");
            for (Fragment fragment : new Fragment[]{mlMainActivityFragment, mlChangeGameRuleFragment, mlHotGamesFragment}) {
                if (fragment != null) mListFragment.add(fragment);
            }
        }
        // Tab 0 is selected as soon as the view is built, so its page is created and its event
        // reported on first display.
        checkNav(0);
    }

    private void initEvent() {
        tv_activity.setOnClickListener(this);
        tv_openService.setOnClickListener(this);
        tv_hot.setOnClickListener(this);
    }

    public void setTabSelection(int index) {
//        先隐藏所有fragment
        hideFragments();
        transaction = childFragmentManager.beginTransaction();
//        顯示當前index所在的fragment
        switch (index) {
            case 0:
                if (mlMainActivityFragment == null) {
                    mlMainActivityFragment = new MLMainActivityFragment();
                    transaction.add(ResourceUtil.getId(getActivity(), "fl_frame"), mlMainActivityFragment, "0");
                    mListFragment.add(mlMainActivityFragment);
                } else {
                    transaction.show(mlMainActivityFragment);
                    // Moving the shown page to the end keeps mListFragment ordered by last
                    // selection. hideFragments still hides all entries whatever their order.
                    mListFragment.remove(mlMainActivityFragment);
                    mListFragment.add(mlMainActivityFragment);
                }
                break;
            case 1:
                if (mlChangeGameRuleFragment == null) {
                    mlChangeGameRuleFragment = new MLChangeGameRuleFragment();
                    transaction.add(ResourceUtil.getId(getActivity(), "fl_frame"), mlChangeGameRuleFragment, "1");
                    mListFragment.add(mlChangeGameRuleFragment);
                } else {
                    transaction.show(mlChangeGameRuleFragment);
                    // Same move-to-end step for the tab-1 page.
                    mListFragment.remove(mlChangeGameRuleFragment);
                    mListFragment.add(mlChangeGameRuleFragment);
                }
                break;
            case 2:
                if (mlHotGamesFragment == null) {
                    mlHotGamesFragment = new MLAccountTranFagment();
                    transaction.add(ResourceUtil.getId(getActivity(), "fl_frame"), mlHotGamesFragment, "2");
                    mListFragment.add(mlHotGamesFragment);
                } else {
                    transaction.show(mlHotGamesFragment);
                    // Same move-to-end step for the tab-2 page.
                    mListFragment.remove(mlHotGamesFragment);
                    mListFragment.add(mlHotGamesFragment);
                }
                break;
        }
        transaction.commit();
    }

    private void checkNav(int checkPosition) {
        // Selecting the current tab again returns at once: no restyle, no transaction and no
        // event.
        if (index == checkPosition) return;
        index = checkPosition;
//        首先全部至灰色
        tv_activity.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity(), "ml_mine_text_02")));
        tv_openService.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity(), "ml_mine_text_02")));
        tv_hot.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity(), "ml_mine_text_02")));
//        首先全部至不粗体
        tv_activity.setTypeface(Typeface.DEFAULT);
        tv_openService.setTypeface(Typeface.DEFAULT);
        tv_hot.setTypeface(Typeface.DEFAULT);
//        首先全部至正常大小
        tv_activity.setTextSize(16);
        tv_openService.setTextSize(16);
        tv_hot.setTextSize(16);
        // The page is switched first; the event and the highlight for the new index follow.
        setTabSelection(checkPosition);
        switch (index) {
            // Each case pairs one label with its own event string; only the chosen label gets
            // color ml_mine_text_01, bold type and the larger size.
            case 0:
//                上报
                UploadEventUtil.getInstance(getActivity()).createEvents("E-2-1");
                tv_activity.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity(), "ml_mine_text_01")));
//                加粗并增加size
                tv_activity.setTypeface(Typeface.DEFAULT_BOLD);
                tv_activity.setTextSize(17);
                break;
            case 1:
//                上报
                UploadEventUtil.getInstance(getActivity()).createEvents("E-3-1");
                tv_openService.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity(), "ml_mine_text_01")));
//                加粗并增加size
                tv_openService.setTypeface(Typeface.DEFAULT_BOLD);
                tv_openService.setTextSize(17);
                break;
            case 2:
//                上报
                UploadEventUtil.getInstance(getActivity()).createEvents("B-22");
                tv_hot.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity(), "ml_mine_text_01")));
//                加粗并增加size
                tv_hot.setTypeface(Typeface.DEFAULT_BOLD);
                tv_hot.setTextSize(17);
                break;
        }
    }


    /**
     * 清除掉所有的选中状态。
     */
    public void hideFragments() {
        // Each page is hidden in its own committed transaction. The page about to be shown is
        // hidden too, and setTabSelection's transaction shows it again.
        for (Fragment fragment : mListFragment) {
            transaction = childFragmentManager.beginTransaction();
            transaction.hide(fragment).commit();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the three tab labels are registered with this listener. Each one maps to its index
        // for checkNav.
        if (tv_activity.getId() == view.getId()) {
            checkNav(0);
        } else if (tv_openService.getId() == view.getId()) {
            checkNav(1);
        } else if (tv_hot.getId() == view.getId()) {
            checkNav(2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycling();
    }

    /**
     * Clears the view references and mListFragment after destruction. The page fields, index and
     * childFragmentManager are kept.
     */
    private void recycling() {
        rootView = null;
        tv_activity = null;
        tv_openService = null;
        tv_hot = null;
        mListFragment = null;
    }
}
