/*
 * Keeps chat messages in its own list and binds each with text sizes and an icon size that callers
 * can change at run time. Sizes start at 12 dp for the name and 13 dp for the text, converted to
 * px in the constructor. update(float, float, float) replaces them with px values and a scale, and
 * every later bind, including rows appended by update(ListBean), uses the current ones.
 */
package com.raldeto.maiysdk.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldeto.maiysdk.bean.MlChatMessage;
import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.util.DisplayUtil;
import com.raldeto.maiysdk.util.ImageLoaderUtils;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of the floating chat window: sender's icon and name, then the text. The text sizes
 * follow the window's scale through update(float, float, float).
 */
public class MLChatMessageAdapter extends RecyclerView.Adapter<MLChatMessageAdapter.ViewHolder> {
    private static final float NAME_SIZE_DP = 12f;
    private static final float CONTENT_SIZE_DP = 13f;
    private static final float ICON_SIZE_DP = 18f;

    private final List<MlChatMessage.ListBean> mList = new ArrayList<>();
    private Context mContext;
    private float nameSizePx;
    private float contentSizePx;
    /**
     * Multiplier for the 18 dp icon only; the text sizes arrive already scaled, in px.
     */
    private float scale = 1f;

    public MLChatMessageAdapter(Context context, OnCallBackListener onCallBackListener) {
        mContext = context;
        // The sizes are computed after mContext is set, because dp2px needs it.
        nameSizePx = NameTextsize();
        contentSizePx = contentNewSize();
    }

    /**
     * Replaces the messages; null leaves the list empty.
     */
    public void addData(List<MlChatMessage.ListBean> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends one message at the end.
     */
    public void update(MlChatMessage.ListBean bean) {
        mList.add(bean);
        // Only the new last row is announced, so existing rows are not rebound.
        notifyItemInserted(mList.size() - 1);
    }

    /**
     * New text sizes in px and the scale for the icon; every row is bound again.
     */
    public void update(float nameSizePx, float contentSizePx, float scale) {
        this.nameSizePx = nameSizePx;
        this.contentSizePx = contentSizePx;
        this.scale = scale;
        notifyDataSetChanged();
    }

    /**
     * The name's text size in px at scale 1.
     */
    public float NameTextsize() {
        return DisplayUtil.dp2px(mContext, NAME_SIZE_DP);
    }

    /**
     * The message text's size in px at scale 1.
     */
    public float contentNewSize() {
        return DisplayUtil.dp2px(mContext, CONTENT_SIZE_DP);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ResourceUtil.getLayoutId(mContext, "ml_item_chat_message"), parent, false);
        return new ViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MlChatMessage.ListBean bean = mList.get(position);
        // The full-width colon is appended here, so from_nick itself holds only the name.
        holder.tv_name.setText(bean.getFrom_nick() + "：");
        holder.tv_content.setText(bean.getBody());
        // COMPLEX_UNIT_PX keeps the values as pixels; with the default sp unit, the stored px
        // would be scaled by density a second time.
        holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSizePx);
        holder.tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSizePx);
        // An empty icon hides the view, and the else branch makes it visible again for recycled
        // holders.
        if (StringUtil.isEmpty(bean.getIcon())) {
            holder.iv_icon.setVisibility(View.GONE);
        } else {
            holder.iv_icon.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = holder.iv_icon.getLayoutParams();
            // For example, if dp2px gives 54 for 18 dp on a density-3 screen, scale 1.5 gives an
            // 81 px square; Math.round keeps it an int.
            lp.width = lp.height = Math.round(DisplayUtil.dp2px(mContext, ICON_SIZE_DP) * scale);
            holder.iv_icon.setLayoutParams(lp);
            ImageLoaderUtils.displayRound(mContext, holder.iv_icon, bean.getIcon(), ResourceUtil.getMipapId(mContext, "ml_ic_zhan"));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name, tv_content;

        public ViewHolder(@NonNull View view, Context context) {
            super(view);
            iv_icon = view.findViewById(ResourceUtil.getId(context, "iv_icon"));
            tv_name = view.findViewById(ResourceUtil.getId(context, "tv_name"));
            tv_content = view.findViewById(ResourceUtil.getId(context, "tv_content"));
        }
    }
}
