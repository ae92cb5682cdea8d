/*
 * Asks the server to join the user to a team with an empty JSON body, then passes the returned
 * JoinTeamInfo to the view, or reports failure. No loading dialog is shown.
 */
package com.raldeto.maiysdk.ui.presenter;

import com.raldeto.maiysdk.bean.JoinTeamInfo;
import com.raldeto.maiysdk.net.Api;
import com.raldeto.maiysdk.net.BaseResponse;
import com.raldeto.maiysdk.net.RxSubscriber;
import com.raldeto.maiysdk.ui.contract.MLChatTeamContract;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class MLChatTeamPresenter extends MLChatTeamContract.Presenter {
    @Override
    public void joinTeams() {
        // No fields are needed, so the body is just {}.
        JSONObject jsonObject = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        mRxManage.addSubscription(Api.getDefault().joinTeam(body), new RxSubscriber<BaseResponse<JoinTeamInfo>>(mContext, false) {
            @Override
            protected void _onNext(BaseResponse<JoinTeamInfo> baseResponse) {
                // The joined team's tid is what the chat page loads next.
                mView.joinTeamsSuccess(baseResponse.data);
            }

            @Override
            protected void _onError(String message) {
                // The error text is dropped; the view only gets a failure signal.
                mView.joinTeamsFail();
            }
        });
    }
}
