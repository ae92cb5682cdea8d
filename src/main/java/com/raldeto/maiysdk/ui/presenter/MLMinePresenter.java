/*
 * Fetches the mine-tab data with an empty JSON body and passes the MineBean in the response to the
 * view, or tells the view the request failed.
 */
package com.raldeto.maiysdk.ui.presenter;

import com.raldeto.maiysdk.bean.MineBean;
import com.raldeto.maiysdk.net.Api;
import com.raldeto.maiysdk.net.BaseResponse;
import com.raldeto.maiysdk.net.RxSubscriber;
import com.raldeto.maiysdk.ui.contract.MLMineContract;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class MLMinePresenter extends MLMineContract.Presenter {
    @Override
    public void requestData() {
        // No parameters are sent; the body is {}.
        JSONObject jsonObject = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // No loading dialog: the mine tab and the settings page reload quietly each time they show.
        mRxManage.addSubscription(Api.getDefault().getMineInfo(body), new RxSubscriber<BaseResponse<MineBean>>(mContext, false) {
            @Override
            protected void _onNext(BaseResponse<MineBean> baseResponse) {
                // The view receives only the data part, which it uses to refill its card list and
                // keep the mobile number.
                mView.requestDataSuccess(baseResponse.data);
            }

            @Override
            protected void _onError(String message) {
                // The message is discarded, and the view keeps whatever it last showed.
                mView.requestDataFail();
            }
        });
    }
}
