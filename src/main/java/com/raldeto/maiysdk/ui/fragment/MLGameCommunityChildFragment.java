/*
 * Shows one paged list of game community posts of a single kind, chosen by titleType, with
 * pull-to-refresh and load-more. initView finds the views, builds the adapter and listeners, then
 * asks the presenter for the first page with a dialog. Results come back through
 * getCommunitySuccess or getCommunityFail. The shared Pagination object holds the page to request:
 * refresh resets it to 1, load-more raises it, and a failure sets it back to the last page
 * received. Tapping a post reports an event for some types and opens the post's detail page
 * through JumpGameBoxUtil.
 */
package com.raldeto.maiysdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldeto.maiysdk.bean.GameCommunityBean;
import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.net.BasesFragment;
import com.raldeto.maiysdk.net.Pagination;
import com.raldeto.maiysdk.ui.adapter.GameCommunityAdapter;
import com.raldeto.maiysdk.ui.contract.GameCommunityChildContract;
import com.raldeto.maiysdk.ui.presenter.GameCommunityChildPresenter;
import com.raldeto.maiysdk.util.DeviceUtil;
import com.raldeto.maiysdk.util.JumpGameBoxUtil;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.UploadEventUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;

public class MLGameCommunityChildFragment extends BasesFragment<GameCommunityChildPresenter> implements GameCommunityChildContract.View {

    private View rootView;
    SmartRefreshLayout srl;
    RecyclerView rv;
    LinearLayout ll_noData;
    TextView tv_noData;
    //    我是那个需要的title
    private int titleType = 2;
    /**
     * Request paging state passed to every getCommunity call; only its page field is changed in
     * this class, and the page size stays 20.
     */
    Pagination page;
    /**
     * Last response received. Load-more reads its pagination to decide whether more pages exist,
     * and it stays null until the first success.
     */
    GameCommunityBean baseBean;
    GameCommunityAdapter adapter;

    /**
     * Used when the system recreates the page; titleType then comes back from the arguments.
     */
    public MLGameCommunityChildFragment() {
        this(2);
    }

    /**
     * Paging starts at page 1 with 20 items per page. This one Pagination object goes with every
     * request, so refresh and load-more change it in place. titleType is also kept in the
     * arguments, which the system saves with the page.
     */
    public MLGameCommunityChildFragment(int titleType) {
//        因为攻略建议评论其实是同一个界面 3中
        this.titleType = titleType;
        page = new Pagination(1, 20);
        Bundle arguments = new Bundle();
        arguments.putInt("titleType", titleType);
        setArguments(arguments);
    }

    @Override
    protected View instantiateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleType = getArguments().getInt("titleType");
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_game_community_child"), container, false);
        isPrepared = true;
        isVisible = true;
        isFirstLoad = true;
        return rootView;
    }

    @Override
    protected void initView() {
        initViews();
        initList();
        toRefresh();
        // Only this first request passes true for the dialog; the requests made by refresh and
        // load-more pass false.
        loadData(true);
    }

    private void initViews() {
        srl = rootView.findViewById(ResourceUtil.getId(getActivity(), "srl"));
        rv = rootView.findViewById(ResourceUtil.getId(getActivity(), "rv"));
        ll_noData = rootView.findViewById(ResourceUtil.getId(getActivity(), "ll_noData"));
        tv_noData = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_noData"));
        // Picks the empty-list message by type: 1 comments, 2 strategy guides, 3 questions, 5
        // suggestions. Any other value, such as 4, gets the generic text.
        switch (titleType) {
            case 1:
                tv_noData.setText("暂无评论，抢个沙发哦！");
                break;
            case 2:
                tv_noData.setText("暂无攻略，抢个沙发哦！");
                break;
            case 3:
                tv_noData.setText("暂无问答，抢个沙发哦！");
                break;
            case 5:
                tv_noData.setText("暂无建议，抢个沙发哦！");
                break;
            default:
                tv_noData.setText("暂无数据，抢个沙发哦！");
                break;
        }
    }

    private void initList() {
//        布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
//        添加
        rv.setLayoutManager(linearLayoutManager);
        // The adapter hands the tapped item to this callback as an Object, which is cast to
        // CommunityListBean below.
        adapter = new GameCommunityAdapter(getActivity(), titleType, new OnCallBackListener() {
            @Override
            public void callBack(Object object) {
//                上报
                switch (titleType) {
                    case 1:
                        UploadEventUtil.getInstance(mContext).createEvents("C-4-4");
                        break;
                    case 2:
                        UploadEventUtil.getInstance(mContext).createEvents("C-4-2");
                        break;
                    case 5:
                        UploadEventUtil.getInstance(mContext).createEvents("C-4-6");
                        break;
                }
                GameCommunityBean.CommunityListBean bean = (GameCommunityBean.CommunityListBean) object;
                // 评论
                HashMap<String, Object> map = new HashMap<>();
                // The detail page receives the post's own tag id as titleType, not this list's
                // titleType.
                map.put("titleType", bean.getTagid());
                map.put("id", bean.getId());
                // communityId is the current game's id from DeviceUtil, the same value that
                // loadData sends.
                map.put("communityId", DeviceUtil.getGameId(mContext));
                map.put("circles_type", "game");
                JumpGameBoxUtil.jumpGameBox(getActivity(), "comment_details", "com.gznb.game.ui.manager.activity.CommunityDetails", map);
            }
        });
        rv.setAdapter(adapter);
    }

    private void toRefresh() {
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page 1. finishRefresh runs right after the request is sent,
                // not when the answer arrives.
                page.page = 1;
                loadData(false);
                refreshlayout.finishRefresh();
            }
        });
        srl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                try {
                    // The end is reached once the items up to the last received page cover the
                    // total. Example: page 2 of 20 with total 45 gives 40 < 45, so page 3 is
                    // requested; with total 40, 40 >= 40 stops loading and shows no more data.
                    if (baseBean.getPagination().getCurrentPage() * baseBean.getPagination().getPerPage() >= baseBean.getPagination().getTotalCount()) {
                        srl.finishLoadMoreWithNoMoreData();
                    } else {
                        page.page += 1;
                        loadData(false);
                        refreshlayout.finishLoadMore(true);
                    }
                } catch (Exception e) {
                    // Also reached while baseBean is still null because no page has arrived yet.
                    // The footer closes as failed and page stays unchanged.
                    srl.finishLoadMore(false);
                }
            }
        });
    }

    public void loadData(boolean isDialog) {
        // Every request reads page as it stands at call time, so callers set page.page before
        // calling.
        mPresenter.getCommunity(titleType, DeviceUtil.getGameId(mContext), page, isDialog);
    }

    @Override
    public void getCommunitySuccess(GameCommunityBean baseBean) {
        this.baseBean = baseBean;
        // A total of 0 replaces the list with the empty view; any other total shows the list.
        if (baseBean.getPagination().getTotalCount() == 0) {
            ll_noData.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        } else {
            ll_noData.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
        }
        // The choice follows the page the server reports, not page.page. Page 1 goes to addData
        // and every later page goes to addDataAll.
        if (1 == this.baseBean.getPagination().getCurrentPage()) {
            adapter.addData(this.baseBean.getCommunity_list());
        } else {
            adapter.addDataAll(this.baseBean.getCommunity_list());
        }
    }

    @Override
    public void getCommunityFail() {
        // The next load-more follows the last page that arrived, so a failed page is asked again.
        page.page = baseBean == null ? 1 : baseBean.getPagination().getCurrentPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base class's onDestroy, so the view and data references are dropped last.
        recycling();
    }

    /**
     * Drops the views, the adapter and the last response. page and titleType are kept.
     */
    private void recycling() {
        rootView = null;
        srl = null;
        rv = null;
        ll_noData = null;
        tv_noData = null;
        baseBean = null;
        adapter = null;
    }
}
