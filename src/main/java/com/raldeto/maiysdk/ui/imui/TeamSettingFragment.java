/*
 * Builds a team-settings page whose exit entry asks the server to remove the user from team tid.
 * On success it posts the string 退出群聊 on EventBus and closes the page. On failure it shows the
 * server's message as a toast and stays. mRxManage holds the request's subscription and is cleared
 * in onDestroy.
 */
package com.raldeto.maiysdk.ui.imui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.net.Api;
import com.raldeto.maiysdk.net.BaseResponse;
import com.raldeto.maiysdk.net.RxManager;
import com.raldeto.maiysdk.net.RxSubscriber;
import com.raldeto.maiysdk.util.OnNoDoubleClickListener;
import com.raldeto.maiysdk.util.ResourceUtil;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Team settings: 退出群聊 leaves the team on the server, tells the chat page ("退出群聊") and closes.
 */
public class TeamSettingFragment extends Fragment implements View.OnClickListener {
    private final String tid;
    /**
     * Collects this page's network subscriptions so onDestroy can clear them together.
     */
    private final RxManager mRxManage = new RxManager();

    public TeamSettingFragment(String tid) {
        this.tid = tid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_titled_page"), container, false);
        TextView tv_title = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_title"));
        tv_title.setText("群设置");
        rootView.findViewById(ResourceUtil.getId(getActivity(), "img_back")).setOnClickListener(this);
        View content = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_team_setting"), rootView, false);
        // The exit entry uses OnNoDoubleClickListener rather than a plain listener, to guard
        // against repeated taps.
        content.findViewById(ResourceUtil.getId(getActivity(), "tv_exit_team")).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                leaveTeam();
            }
        });
        rootView.addView(content);
        return rootView;
    }

    private void leaveTeam() {
        // Sends {"tid": tid}. A put failure is swallowed, leaving the body as {}.
        JSONObject json = new JSONObject();
        try {
            json.put("tid", tid);
        } catch (Exception ignored) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // The false flag matches the presenters' quiet requests, so no loading dialog is shown
        // while leaving.
        mRxManage.addSubscription(Api.getDefault().leaveTeam(body), new RxSubscriber<BaseResponse<Object>>(getActivity(), false) {
            @Override
            protected void _onNext(BaseResponse<Object> response) {
                // Subscribers react to this exact string, so changing it breaks the chat page's
                // handling. The event is posted before the page closes.
                EventBus.getDefault().post("退出群聊");
                MaiySDKManager.getInstance(getActivity()).drawerPopupView.removeLastFragment();
            }

            @Override
            protected void _onError(String message) {
                // The page stays open so the user can try again.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pending subscriptions are cleared before the base class tears the fragment down.
        mRxManage.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The title bar's back arrow only closes the page. Leaving the team happens solely through
        // the exit entry.
        MaiySDKManager.getInstance(getActivity()).drawerPopupView.removeLastFragment();
    }
}
