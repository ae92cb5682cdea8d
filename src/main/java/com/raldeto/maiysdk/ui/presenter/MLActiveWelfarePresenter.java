/*
 * Fetches active-welfare data for the MLActiveWelfareContract view. The code posts an empty JSON
 * body through Api.getDefault(), registers the call with mRxManage, and forwards either the
 * response's data or a failure signal to mView.
 */
package com.raldeto.maiysdk.ui.presenter;

import com.raldeto.maiysdk.bean.ActiveWelfareBean;
import com.raldeto.maiysdk.net.Api;
import com.raldeto.maiysdk.net.BaseResponse;
import com.raldeto.maiysdk.net.RxSubscriber;
import com.raldeto.maiysdk.ui.contract.MLActiveWelfareContract;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class MLActiveWelfarePresenter extends MLActiveWelfareContract.Presenter {
    /**
     * The no-argument form always passes true, so the loading dialog is shown.
     */
    @Override
    public void getActiveWelfare() {
        getActiveWelfare(true);
    }

    public void getActiveWelfare(boolean isShowDialog) {
        JSONObject jsonObject = new JSONObject();
        // The body is always the empty object "{}", sent as UTF-8 JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        mRxManage.addSubscription(Api.getDefault().getActiveWelfare(body), new RxSubscriber<BaseResponse<ActiveWelfareBean>>(mContext, isShowDialog) {
            @Override
            protected void _onNext(BaseResponse<ActiveWelfareBean> baseResponse) {
                mView.getActiveWelfareSuccess(baseResponse.data);
            }

            @Override
            protected void _onError(String message) {
                // The error message is discarded; the view only learns that the call failed.
                mView.getActiveWelfareFail();
            }
        });
    }
}
