/*
 * Shows the signed-in user's name, a settings button and a vertical list of cards fetched through
 * MLMinePresenter, and opens further pages in the drawer panel reached through MaiySDKManager.
 * initView reads rootView, so it depends on instantiateView having inflated the layout first. It
 * binds the views, gives the adapter mList and starts the first request. Each successful response
 * refills mList in place and refreshes the adapter. The mobile number from the latest response is
 * what the settings page receives.
 */
package com.raldeto.maiysdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.bean.CardListInfo;
import com.raldeto.maiysdk.bean.MineBean;
import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.net.BasesNoFragment;
import com.raldeto.maiysdk.net.DataUtil;
import com.raldeto.maiysdk.ui.adapter.MLMineVipAndSingAdapter;
import com.raldeto.maiysdk.ui.contract.MLMineContract;
import com.raldeto.maiysdk.ui.presenter.MLMinePresenter;
import com.raldeto.maiysdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The "我的" tab: the user's name, a settings button and the cards the server lists for the user.
 */
public class MLMainMineFragment extends BasesNoFragment<MLMinePresenter> implements MLMineContract.View, View.OnClickListener {

    private View rootView;
    TextView tv_userName, tv_setting;
    RecyclerView rv;
    MLMineVipAndSingAdapter adapter;
    // The adapter keeps this list by reference; it is refilled on each response.
    List<CardListInfo> mList = new ArrayList<>();
    /**
     * Null until the first successful response, so a settings tap before then hands null to
     * MLSetUpFragment.
     */
    String mobile;

    @Override
    protected View instantiateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_main_mine"), container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        tv_userName = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_userName"));
        tv_setting = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_setting"));
        rv = rootView.findViewById(ResourceUtil.getId(getActivity(), "rv"));
        tv_userName.setText(DataUtil.getUserName(mContext));
        tv_setting.setOnClickListener(this);
        rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter reports a tap as the row position boxed in an Object. The callback casts it
        // back to int and indexes mList, so adapter positions must match mList's order.
        adapter = new MLMineVipAndSingAdapter(mContext, mList, new OnCallBackListener() {
            @Override
            public void callBack(Object object) {
                CardListInfo card = mList.get((int) object);
                MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(new MLWebviewFragment(card.getUrl(), card.getName()));
            }
        });
        rv.setAdapter(adapter);
        // The first load starts here. Later loads come through requestData when the tab is shown
        // again.
        requestData();
    }

    /**
     * Called again by the panel each time the tab is shown.
     */
    public void requestData() {
        mPresenter.requestData();
    }

    @Override
    public void requestDataSuccess(MineBean mineBean) {
        mobile = mineBean.getMobile();
        // Refilling rather than assigning a new list keeps the adapter's reference valid. A
        // response with a null card_list therefore shows no cards at all, not the previous ones.
        mList.clear();
        if (mineBean.getCard_list() != null) {
            mList.addAll(mineBean.getCard_list());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * On failure the last cards stay.
     */
    @Override
    public void requestDataFail() {

    }

    @Override
    public void onClick(View v) {
        if (tv_setting.getId() == v.getId()) {
            // The mobile held at tap time is passed on. It may be stale if a newer request has not
            // answered yet.
            MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(new MLSetUpFragment(mobile));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views and the adapter are released so the destroyed layout is not kept alive by these
        // fields.
        rootView = null;
        tv_userName = null;
        tv_setting = null;
        rv = null;
        adapter = null;
    }
}
