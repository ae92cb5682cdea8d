/*
 * Fetches one page of game-community posts. It builds a JSON body from the type, the game id and
 * the pagination's page and count, posts it through Api, and reports the response data or a
 * failure to the view. isDialog is handed to RxSubscriber to choose whether a loading dialog
 * shows.
 */
package com.raldeto.maiysdk.ui.presenter;

import com.raldeto.maiysdk.bean.GameCommunityBean;
import com.raldeto.maiysdk.net.Api;
import com.raldeto.maiysdk.net.BaseResponse;
import com.raldeto.maiysdk.net.Pagination;
import com.raldeto.maiysdk.net.RxSubscriber;
import com.raldeto.maiysdk.ui.contract.GameCommunityChildContract;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCommunityChildPresenter extends GameCommunityChildContract.Presenter {
    @Override
    public void getCommunity(int type, String gameId, Pagination pagination, boolean isDialog) {
        JSONObject jsonObject = new JSONObject();
        try {
            // {"type","game_id","pagination":{"page","count"}}
            JSONObject page = new JSONObject();
            // For example, page 2 with count 10 sends {"page":2,"count":10} nested under
            // "pagination".
            page.put("page", pagination.page);
            page.put("count", pagination.count);
            jsonObject.put("type", type);
            jsonObject.put("game_id", gameId);
            jsonObject.put("pagination", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON string becomes a UTF-8 application/json request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        mRxManage.addSubscription(Api.getDefault().getCommunity(body), new RxSubscriber<BaseResponse<GameCommunityBean>>(mContext, isDialog) {
            @Override
            protected void _onNext(BaseResponse<GameCommunityBean> baseResponse) {
                // Only the data part of the response reaches the view.
                mView.getCommunitySuccess(baseResponse.data);
            }

            @Override
            protected void _onError(String message) {
                // The error message is not passed on; the view learns only that the request
                // failed.
                mView.getCommunityFail();
            }
        });
    }
}
