package com.raldeto.maiysdk.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ImageView;

import com.gmspace.gminputdetection.GmtTool;
import com.raldeto.maiysdk.bean.GetGameInfo;
import com.raldeto.maiysdk.net.Api;
import com.raldeto.maiysdk.net.BaseResponse;
import com.raldeto.maiysdk.net.RxManager;
import com.raldeto.maiysdk.net.RxSubscriber;
import com.raldeto.maiysdk.net.SPUtils;
import com.raldeto.maiysdk.ui.activity.MLLoginActivity;
import com.raldeto.maiysdk.util.DeviceUtil;
import com.raldeto.maiysdk.util.DisplayUtil;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.window.EasyWindow;
import com.raldeto.maiysdk.util.window.OnWindowViewClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * What the game calls: init with its activity, then login. After a login the float ball shows over
 * the game; a tap on it opens the panel (drawerPopupView), which is made once and then only
 * hidden and shown again.
 */
public class MaiySDKManager {
    private static final String FLOAT_BALL_TAG = "MaiySDKFloatBall";
    private static MaiySDKManager instance;
    private Activity activity;
    private EasyWindow<?> floatBall;
    private RxManager rxManager = new RxManager();
    public MLMainActivityPopManager drawerPopupView;
    /**
     * Set by the panel when it has opened.
     */
    public boolean isOpen;

    public static synchronized MaiySDKManager getInstance() {
        if (instance == null) {
            instance = new MaiySDKManager();
        }
        return instance;
    }

    /**
     * The same single manager; the context is not kept (init keeps the game's activity).
     */
    public static MaiySDKManager getInstance(Context context) {
        return getInstance();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Keeps the game's activity and saves the game's info under "sp_key_getgeneral".
     */
    public void init(Activity activity) {
        this.activity = activity;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("game_id", DeviceUtil.getGameId(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        rxManager.addSubscription(Api.getDefault().getGameInfo(body), new RxSubscriber<BaseResponse<GetGameInfo>>(activity, false) {
            @Override
            protected void _onNext(BaseResponse<GetGameInfo> baseResponse) {
                SPUtils.setSharedObjectData(activity, "sp_key_getgeneral", baseResponse.data);
            }

            @Override
            protected void _onError(String message) {
            }
        });
    }

    public void login() {
        activity.startActivity(new Intent(activity, MLLoginActivity.class));
    }

    public void showFloatballs() {
        if (floatBall == null) {
            floatBall = EasyWindow.with(activity)
                    .setContentView(ResourceUtil.getLayoutId(activity, "ml_window_floatball"))
                    .setWindowTag(FLOAT_BALL_TAG)
                    .setWindowLocation(Gravity.START | Gravity.TOP, 0, DisplayUtil.dip2px(activity, 120))
                    .setOnClickListenerByView(ResourceUtil.getId(activity, "img_floatball"), new OnWindowViewClickListener<ImageView>() {
                        @Override
                        public void onClick(EasyWindow<?> easyWindow, ImageView view) {
                            openPanel();
                        }
                    });
        }
        floatBall.show();
    }

    public void hideFloatballs() {
        if (floatBall != null) {
            floatBall.cancel();
        }
    }

    private void openPanel() {
        if (drawerPopupView == null) {
            drawerPopupView = MLMainActivityPopManager.newInstance();
            drawerPopupView.show(activity.getFragmentManager(), "MLMainActivityPopManager");
            // Later openings go through showDialog, which does the same two steps.
            GmtTool.stopMonitor();
            hideFloatballs();
        } else {
            drawerPopupView.showDialog();
        }
    }
}
