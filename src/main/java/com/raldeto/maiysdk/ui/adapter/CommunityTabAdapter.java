/*
 * Keeps one int, selected, as the only selection state. onBindViewHolder derives each row's colour
 * and weight by comparing its position with it, and a tap changes it and rebinds.
 */
package com.raldeto.maiysdk.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.util.ResourceUtil;

import java.util.List;

/**
 * The community tab strip. A tap highlights the tab and reports its position as an Integer.
 */
public class CommunityTabAdapter extends RecyclerView.Adapter<CommunityTabAdapter.ViewHolder> {
    /**
     * The list is kept by reference, not copied, so any change to it needs a notify call from its
     * owner.
     */
    private List<String> mList;
    private Context mContext;
    OnCallBackListener onCallBackListener;
    //    当前选中的tab，默认第一项
    int selected = 0;

    public CommunityTabAdapter(Context context, List<String> list, OnCallBackListener onCallBackListener) {
        mList = list;
        mContext = context;
        this.onCallBackListener = onCallBackListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ResourceUtil.getLayoutId(mContext, "ml_item_community_tab"), parent, false);
        return new ViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.tv_title.setText(mList.get(position));
        // For example, with selected 2, row 2 gets ml_mine_text_01 and bold, and every other row
        // gets ml_mine_text_02 and normal. Both styles are set on each bind because rows are
        // recycled.
        boolean checked = position == selected;
        holder.tv_title.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, checked ? "ml_mine_text_01" : "ml_mine_text_02")));
        holder.tv_title.setTypeface(checked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                // notifyDataSetChanged rebinds all rows, which clears the old highlight without
                // remembering which row had it. The callback runs after selected is already
                // stored.
                notifyDataSetChanged();
                onCallBackListener.callBack(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;

        public ViewHolder(@NonNull View view, Context context) {
            super(view);
            tv_title = view.findViewById(ResourceUtil.getId(context, "tv_title"));
        }
    }
}
