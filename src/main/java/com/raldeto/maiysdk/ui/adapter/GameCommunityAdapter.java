/*
 * Lists community posts held in the adapter's own list: addData replaces the rows for a first
 * page, and addDataAll appends the rows of later pages. Each of them is followed by a full rebind.
 * Each row shows an optional title above the content, and its click listener hands over the bean
 * bound last.
 */
package com.raldeto.maiysdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldeto.maiysdk.bean.GameCommunityBean;
import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of one community type. A tap reports the clicked CommunityListBean.
 */
public class GameCommunityAdapter extends RecyclerView.Adapter<GameCommunityAdapter.ViewHolder> {
    /**
     * Owned by the adapter; incoming lists are copied in, so callers may reuse or clear their own
     * lists afterwards.
     */
    private List<GameCommunityBean.CommunityListBean> mList = new ArrayList<>();
    private Context mContext;
    OnCallBackListener onCallBackListener;

    public GameCommunityAdapter(Context context, int titleType, OnCallBackListener onCallBackListener) {
        mContext = context;
        this.onCallBackListener = onCallBackListener;
    }

    /**
     * Replaces the rows (page 1).
     */
    public void addData(List<GameCommunityBean.CommunityListBean> list) {
        mList.clear();
        // A null page just empties the list, which shows as no rows.
        if (list != null) mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends the rows of a later page.
     */
    public void addDataAll(List<GameCommunityBean.CommunityListBean> list) {
        // A null page adds nothing but still rebinds, so the shown rows stay the same.
        if (list != null) mList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ResourceUtil.getLayoutId(mContext, "ml_item_game_community"), parent, false);
        return new ViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final GameCommunityBean.CommunityListBean bean = mList.get(position);
        // Comments often have no title; an empty one is hidden.
        if (StringUtil.isEmpty(bean.getTitle())) {
            holder.tv_title.setVisibility(View.GONE);
        } else {
            // Visibility is set back to VISIBLE because a recycled holder may come from a row
            // whose title was hidden.
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setText(bean.getTitle());
        }
        holder.tv_content.setText(bean.getContent());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bean is captured at bind time, so the tap reports the post this holder was last
                // bound to.
                onCallBackListener.callBack(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_content;

        public ViewHolder(@NonNull View view, Context context) {
            super(view);
            tv_title = view.findViewById(ResourceUtil.getId(context, "tv_title"));
            tv_content = view.findViewById(ResourceUtil.getId(context, "tv_content"));
        }
    }
}
