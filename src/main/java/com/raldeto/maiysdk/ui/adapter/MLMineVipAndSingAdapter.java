/*
 * Shows a list of CardListInfo entries as rows with an icon, a name and an optional tips label,
 * and reports the tapped row's position to an OnCallBackListener. The row layout and its view IDs
 * are looked up by resource name through ResourceUtil, not through generated R constants.
 */
package com.raldeto.maiysdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldeto.maiysdk.bean.CardListInfo;
import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.util.DisplayUtil;
import com.raldeto.maiysdk.util.ImageLoaderUtils;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MLMineVipAndSingAdapter extends RecyclerView.Adapter<MLMineVipAndSingAdapter.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list, held by reference, so a
     * null list argument makes getItemCount throw.
     */
    private List<CardListInfo> mList = new ArrayList<>();
    private Context mContext;
    OnCallBackListener onCallBackListener;
    public MLMineVipAndSingAdapter(Context context, List<CardListInfo> list,OnCallBackListener onCallBackListener) {
        mList=list;
        mContext=context;
        this.onCallBackListener=onCallBackListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ResourceUtil.getLayoutId(mContext, "ml_item_mime_vip_sing"), parent, false);
        return new ViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        CardListInfo bean=mList.get(position);
        // Both branches set visibility because holders are recycled: a row without tips must hide
        // a label that an earlier row may have made visible.
        if(StringUtil.isEmpty(bean.getTips())){
            holder.tv_state.setVisibility(View.GONE);
        }else{
            holder.tv_state.setVisibility(View.VISIBLE);
            holder.tv_state.setText(bean.getTips());
        }
        holder.tv_title.setText(bean.getName());
        ImageLoaderUtils.displayRounds(mContext,holder.iv_icon,bean.getIcon(), ResourceUtil.getMipapId(mContext,"ml_ic_zhan"), DisplayUtil.dip2px(mContext,8.0F));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when the row was bound, not the holder's current
                // adapter position.
                onCallBackListener.callBack(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field hides the inherited itemView. In onBindViewHolder, holder.itemView is
         * therefore the RelativeLayout with ID "itemView" inside the row layout, and the click
         * listener is attached to it rather than to the root view.
         */
        RelativeLayout itemView;
        ImageView iv_icon;
        TextView tv_title,tv_state;

        public ViewHolder(@NonNull View view, Context context) {
            super(view);
            itemView=view.findViewById(ResourceUtil.getId(context, "itemView"));
            iv_icon=view.findViewById(ResourceUtil.getId(context, "iv_icon"));
            tv_title=view.findViewById(ResourceUtil.getId(context, "tv_title"));
            tv_state=view.findViewById(ResourceUtil.getId(context, "tv_state"));
        }
    }


}
