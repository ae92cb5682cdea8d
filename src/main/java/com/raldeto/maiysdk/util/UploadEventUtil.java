/*
 * Sends event codes to the server as {"code": code} through one lazily created, synchronized
 * singleton and its RxManager. Responses and errors are both ignored, so a report that fails is
 * not retried or surfaced.
 */
package com.raldeto.maiysdk.util;

import android.content.Context;

import com.raldeto.maiysdk.net.Api;
import com.raldeto.maiysdk.net.BaseResponse;
import com.raldeto.maiysdk.net.RxManager;
import com.raldeto.maiysdk.net.RxSubscriber;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Reports the user's actions to the server by their event codes.
 */
public class UploadEventUtil {
    private static UploadEventUtil instance;
    private final Context mContext;
    private final RxManager mRxManage = new RxManager();

    private UploadEventUtil(Context context) {
        // The application context is kept, so an activity passed in is not held. Contexts passed
        // on later getInstance calls are ignored.
        mContext = context.getApplicationContext();
    }

    public static synchronized UploadEventUtil getInstance(Context context) {
        if (instance == null) {
            instance = new UploadEventUtil(context);
        }
        return instance;
    }

    public void createEvents(String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
        } catch (Exception ignored) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // false is the same flag DataRequestUtil passes when it shows no dialog.
        mRxManage.addSubscription(Api.getDefault().createEvents(body), new RxSubscriber<BaseResponse<Object>>(mContext, false) {
            @Override
            protected void _onNext(BaseResponse<Object> baseResponse) {
            }

            @Override
            protected void _onError(String message) {
            }
        });
    }
}
