/*
 * Wraps the group chat network calls. Each method builds a JSON request body, sends it through
 * Api.getDefault() and registers the subscription with one shared RxManager. It then maps success
 * and failure onto the caller's callback or a Toast. A single lazily created instance is shared.
 * The most recent non-null context given to getInstance is used by the subscribers and toasts of
 * getMemberInfo, getClusterInfo, getClusterMsg and sendMsg, so a context must be passed to
 * getInstance before those run.
 */
package com.raldeto.maiysdk.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.raldeto.maiysdk.bean.MemberInfo;
import com.raldeto.maiysdk.bean.MlChatMessage;
import com.raldeto.maiysdk.bean.TeamBulletinInfo;
import com.raldeto.maiysdk.interfaces.MemberInfoCallBack;
import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.net.Api;
import com.raldeto.maiysdk.net.BaseResponse;
import com.raldeto.maiysdk.net.RxManager;
import com.raldeto.maiysdk.net.RxSubscriber;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Group chat requests made outside a presenter. Every callback runs on the main thread.
 */
public class DataRequestUtil {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DataRequestUtil instance;
    /**
     * Holds every subscription made by this class for as long as the singleton lives.
     */
    private final RxManager mRxManage = new RxManager();
    /**
     * Replaced on each getInstance call that passes a non-null context; a null argument keeps the
     * previous one.
     */
    private Context mContext;

    public static DataRequestUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DataRequestUtil();
        }
        if (context != null) {
            instance.mContext = context;
        }
        return instance;
    }

    /**
     * The user's chat account and whether they joined the team; null on failure.
     */
    public void getMemberInfo(final MemberInfoCallBack callBack) {
        // The body is an empty JSON object, "{}". The false matches the isShowDialog flag that
        // getClusterInfo passes through, so no dialog is requested here.
        mRxManage.addSubscription(Api.getDefault().getMemberInfo(body(new JSONObject())), new RxSubscriber<BaseResponse<MemberInfo>>(mContext, false) {
            @Override
            protected void _onNext(BaseResponse<MemberInfo> response) {
                // response.data is handed over as is.
                callBack.getCallBack(response.data);
            }

            @Override
            protected void _onError(String message) {
                // Callers tell a failure apart from a success only by this null.
                callBack.getCallBack(null);
            }
        });
    }

    /**
     * The team's gift code and bulletins (TeamBulletinInfo); null on failure.
     */
    public void getClusterInfo(String tid, boolean isShowDialog, final OnCallBackListener callBack) {
        // The body is {"tid": tid}, and isShowDialog goes to the subscriber unchanged.
        mRxManage.addSubscription(Api.getDefault().getClusterInfo(body(tidJson(tid))), new RxSubscriber<BaseResponse<TeamBulletinInfo>>(mContext, isShowDialog) {
            @Override
            protected void _onNext(BaseResponse<TeamBulletinInfo> response) {
                callBack.callBack(response.data);
            }

            @Override
            protected void _onError(String message) {
                callBack.callBack(null);
            }
        });
    }

    /**
     * The team's recent messages (MlChatMessage); a failure only shows its reason.
     */
    public void getClusterMsg(String tid, final OnCallBackListener callBack) {
        mRxManage.addSubscription(Api.getDefault().getClusterMsg(body(tidJson(tid))), new RxSubscriber<BaseResponse<MlChatMessage>>(mContext, false) {
            @Override
            protected void _onNext(BaseResponse<MlChatMessage> response) {
                callBack.callBack(response.data);
            }

            @Override
            protected void _onError(String message) {
                // On failure the callback is never called, so a caller waiting on it gets nothing;
                // only a short Toast with the stored context appears.
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a text to the team; the callback runs only when the server took it, a failure shows its reason.
     */
    public void sendMsg(String tid, String text, final OnCallBackListener callBack) {
        // The body becomes {"tid": tid, "text": text}.
        JSONObject json = tidJson(tid);
        try {
            json.put("text", text);
        } catch (Exception ignored) {
        }
        mRxManage.addSubscription(Api.getDefault().sendMsg(body(json)), new RxSubscriber<BaseResponse<Object>>(mContext, false) {
            @Override
            protected void _onNext(BaseResponse<Object> response) {
                callBack.callBack(response.data);
            }

            @Override
            protected void _onError(String message) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports the device to the server once the panel opens; the answer is not used.
     */
    public void requestUnid(Activity activity) {
        // Uses the given activity, not the stored context, for the subscriber; both outcomes are
        // dropped.
        mRxManage.addSubscription(Api.getDefault().requestUnid(body(new JSONObject())), new RxSubscriber<BaseResponse<Object>>(activity, false) {
            @Override
            protected void _onNext(BaseResponse<Object> response) {
            }

            @Override
            protected void _onError(String message) {
            }
        });
    }

    /**
     * With a null tid, JSONObject.put removes the key, so the result is "{}".
     */
    private static JSONObject tidJson(String tid) {
        JSONObject json = new JSONObject();
        try {
            json.put("tid", tid);
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * Serialises the JSON as a UTF-8 JSON request body; every request in this class is built here.
     */
    private static RequestBody body(JSONObject json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
    }
}
