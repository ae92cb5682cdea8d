/*
 * Draws the nav rows from a NavBean list kept by reference. selected is the only selection state:
 * the constructor sets it from the list, binds compare against it, and updata moves it, rebinding
 * just the old and new rows. Row padding depends on the landscape flag.
 */
package com.raldeto.maiysdk.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldeto.maiysdk.bean.NavBean;
import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.util.DisplayUtil;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.SetThemeColorUtil;

import java.util.List;

/**
 * The panel's nav bar: one row per NavBean, icon by type, the selected row's name in the theme
 * colour. A tap reports the adapter position; the caller moves the highlight with updata.
 */
public class MLMainNavAdapter extends RecyclerView.Adapter<MLMainNavAdapter.ViewHolder> {
    /**
     * Indexed by NavBean type: 0 mine, 1 diy, 2 welfare, 3 community, 4 rebate. A type outside 0
     * to 4 throws ArrayIndexOutOfBoundsException in onBindViewHolder.
     */
    private static final String[] ICONS = {"ml_nav_mine", "ml_nav_diy", "ml_nav_welfare", "ml_nav_community", "ml_nav_rebate"};
    private List<NavBean> mList;
    private Context mContext;
    private boolean landscape;
    private int selected;
    OnCallBackListener onCallBackListener;

    public MLMainNavAdapter(Context context, List<NavBean> list, boolean landscape, OnCallBackListener onCallBackListener) {
        mList = list;
        mContext = context;
        this.landscape = landscape;
        this.onCallBackListener = onCallBackListener;
        // The panel opens on the welfare tab, so its entry starts highlighted.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType() == 2) {
                selected = i;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ResourceUtil.getLayoutId(mContext, "ml_item_main_nav"), parent, false);
        // The landscape column spaces its rows further apart than the portrait bar.
        int padding = DisplayUtil.dip2px(mContext, landscape ? 14 : 6);
        view.setPadding(0, padding, 0, padding);
        return new ViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        NavBean bean = mList.get(position);
        holder.tv_name.setText(bean.getName());
        holder.iv_icon.setImageResource(ResourceUtil.getMipapId(mContext, ICONS[bean.getType()]));
        if (position == selected) {
            // Color.parseColor needs a string such as #RRGGBB or #AARRGGBB, or a colour name, and
            // throws IllegalArgumentException otherwise.
            holder.tv_name.setTextColor(Color.parseColor(SetThemeColorUtil.getThemeColorStr(mContext)));
        } else {
            holder.tv_name.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "ml_mine_text_02")));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current position rather than the bound one.
                // It is RecyclerView.NO_POSITION (-1) while the row is being removed or is not yet
                // laid out.
                onCallBackListener.callBack(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Moves the highlight; only the two rows concerned are rebound.
     */
    public void updata(int position) {
        int old = selected;
        selected = position;
        // Passing the position that is already selected notifies that row twice, which just
        // rebinds it.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;

        public ViewHolder(@NonNull View view, Context context) {
            super(view);
            iv_icon = view.findViewById(ResourceUtil.getId(context, "iv_icon"));
            tv_name = view.findViewById(ResourceUtil.getId(context, "tv_name"));
        }
    }
}
