/*
 * Lists a team's bulletins on a titled page. onCreateView builds a RecyclerView in code, appends
 * it to the root and asks DataRequestUtil for the team info of tid. The callback copies the
 * announcement list into mList, which the inner adapter reads for its count and rows. Tapping a
 * row pushes a TeamBulletinDetailsFragment for that bulletin onto the drawer panel. rv_bulletin is
 * nulled in onDestroyView, and the callback checks it, so a response arriving after the view is
 * gone is ignored.
 */
package com.raldeto.maiysdk.ui.imui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.bean.TeamBulletinInfo;
import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.util.DataRequestUtil;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.widget.MLRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The team's bulletins in the order the server sends them; a tap opens one.
 */
public class TeamBulletinFragment extends Fragment implements View.OnClickListener {
    private final String tid;
    /**
     * Passed straight to getClusterInfo to control its request behaviour.
     */
    private final boolean isShowDialog;
    /**
     * Shared by the response callback and the adapter. It stays the same object, so the adapter
     * always reads the current contents.
     */
    private final List<TeamBulletinInfo.AnnouncementBean.ListBean> mList = new ArrayList<>();
    private RecyclerView rv_bulletin;

    public TeamBulletinFragment(String tid, boolean isShowDialog) {
        this.tid = tid;
        this.isShowDialog = isShowDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_titled_page"), container, false);
        TextView tv_title = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_title"));
        tv_title.setText("群公告");
        rootView.findViewById(ResourceUtil.getId(getActivity(), "img_back")).setOnClickListener(this);
        // The list is created in code rather than found in the layout, then added below the title
        // bar.
        rv_bulletin = MLRecyclerView.create(getActivity());
        rv_bulletin.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rv_bulletin.setAdapter(new BulletinAdapter(getActivity()));
        rootView.addView(rv_bulletin, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DataRequestUtil.getInstance(getActivity()).getClusterInfo(tid, isShowDialog, new OnCallBackListener() {
            @Override
            public void callBack(Object object) {
                TeamBulletinInfo info = (TeamBulletinInfo) object;
                // If any level is missing (no info, no announcement, no list), or the view is
                // gone, the rows already shown stay untouched.
                if (info == null || info.getAnnouncement() == null || info.getAnnouncement().getList() == null || rv_bulletin == null) {
                    return;
                }
                // The list is replaced wholesale, so bulletins show in the order the server lists
                // them.
                mList.clear();
                mList.addAll(info.getAnnouncement().getList());
                rv_bulletin.getAdapter().notifyDataSetChanged();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rv_bulletin = null;
    }

    @Override
    public void onClick(View v) {
        MaiySDKManager.getInstance(getActivity()).drawerPopupView.removeLastFragment();
    }

    /**
     * An inner, non-static class so it can read mList and call getActivity for row taps.
     */
    private class BulletinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context mContext;

        BulletinAdapter(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    ResourceUtil.getLayoutId(mContext, "ml_item_team_bulletin"), parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to
            // hold the row view.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final TeamBulletinInfo.AnnouncementBean.ListBean bean = mList.get(position);
            // The holder stores no view fields, so both text views are looked up on every bind.
            TextView tv_bulletin_title = holder.itemView.findViewById(ResourceUtil.getId(mContext, "tv_bulletin_title"));
            TextView tv_bulletin_content = holder.itemView.findViewById(ResourceUtil.getId(mContext, "tv_bulletin_content"));
            tv_bulletin_title.setText(bean.getTitle());
            // The list shows two lines of the content; the details page shows all of it.
            tv_bulletin_content.setMaxLines(2);
            tv_bulletin_content.setEllipsize(TextUtils.TruncateAt.END);
            tv_bulletin_content.setText(bean.getContent());
            // The listener is set on every bind so a recycled row opens the bulletin it currently
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details page is opened with isShowDialog false.
                    MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(new TeamBulletinDetailsFragment(bean, false));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }
}
