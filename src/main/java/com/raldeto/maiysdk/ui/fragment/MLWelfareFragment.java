/*
 * Shows three child-tab labels and, under them, the welfare items for the chosen tab, all from one
 * response fetched through MLActiveWelfarePresenter. initView binds the views, draws the current
 * tab and requests the data. Success or failure stores the result in baseBean and redraws.
 * Switching tabs only refilters baseBean by each item's tab number, so it needs no new request.
 */
package com.raldeto.maiysdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldeto.maiysdk.bean.ActiveWelfareBean;
import com.raldeto.maiysdk.net.BasesNoFragment;
import com.raldeto.maiysdk.ui.contract.MLActiveWelfareContract;
import com.raldeto.maiysdk.ui.presenter.MLActiveWelfarePresenter;
import com.raldeto.maiysdk.util.DisplayUtil;
import com.raldeto.maiysdk.util.ResourceUtil;

/**
 * The "福利" tab: three child tabs (0 游戏签到, 1 自动领抵用券, 2 领金币), each listing the welfare
 * items the server gives for it.
 */
public class MLWelfareFragment extends BasesNoFragment<MLActiveWelfarePresenter> implements MLActiveWelfareContract.View, View.OnClickListener {

    private View rootView;
    TextView tv_sign, tv_voucher, tv_coin;
    LinearLayout ll_list;
    /**
     * The last response. It is null before the first answer and after a failure, and either case
     * shows an empty list.
     */
    ActiveWelfareBean baseBean;
    // The chosen child tab; kept when chosen before the view exists.
    int childTab = 0;

    @Override
    protected View instantiateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_welfare"), container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        tv_sign = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_sign"));
        tv_voucher = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_voucher"));
        tv_coin = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_coin"));
        ll_list = rootView.findViewById(ResourceUtil.getId(getActivity(), "ll_list"));
        tv_sign.setOnClickListener(this);
        tv_voucher.setOnClickListener(this);
        tv_coin.setOnClickListener(this);
        // Draws whatever childTab already holds, including an index chosen through selectChildTab
        // before the view existed.
        showChildTab();
        mPresenter.getActiveWelfare();
    }

    /**
     * A null ll_list means initView has not run yet. In that case only the index is stored, and
     * initView draws it later.
     */
    public void selectChildTab(int index) {
        childTab = index;
        if (ll_list != null) {
            showChildTab();
        }
    }

    /**
     * Highlights the chosen child tab and lists the items that belong to it.
     */
    private void showChildTab() {
        TextView[] tabs = {tv_sign, tv_voucher, tv_coin};
        for (int i = 0; i < tabs.length; i++) {
            // The chosen label gets colour ml_mine_text_01 and the others get ml_mine_text_02. For
            // example, childTab 1 highlights only tv_voucher, and an index outside 0 to 2
            // highlights none.
            tabs[i].setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity(), i == childTab ? "ml_mine_text_01" : "ml_mine_text_02")));
        }
        // Rows are cleared before the null check, so missing data leaves an empty list rather than
        // the previous tab's rows.
        ll_list.removeAllViews();
        if (baseBean == null || baseBean.getList() == null) return;
        for (ActiveWelfareBean.ListBean item : baseBean.getList()) {
            // Each item is matched by its tab number. For example, items with tabs 0, 2, 0 and
            // childTab 0 give two rows.
            if (item.getTab() == childTab) {
                TextView tv = new TextView(getActivity());
                tv.setText(item.getTitle());
                tv.setTextSize(15);
                // Adds 10dp above and below each row, converted to pixels for the screen density.
                tv.setPadding(0, DisplayUtil.dip2px(getActivity(), 10), 0, DisplayUtil.dip2px(getActivity(), 10));
                ll_list.addView(tv);
            }
        }
    }

    @Override
    public void getActiveWelfareSuccess(ActiveWelfareBean bean) {
        baseBean = bean;
        showChildTab();
    }

    @Override
    public void getActiveWelfareFail() {
        // Dropping the old data means a failed reload shows an empty list instead of stale items.
        baseBean = null;
        showChildTab();
    }

    @Override
    public void onClick(View v) {
        if (tv_sign.getId() == v.getId()) {
            selectChildTab(0);
        } else if (tv_voucher.getId() == v.getId()) {
            selectChildTab(1);
        } else if (tv_coin.getId() == v.getId()) {
            selectChildTab(2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
        tv_sign = null;
        tv_voucher = null;
        tv_coin = null;
        ll_list = null;
    }
}
