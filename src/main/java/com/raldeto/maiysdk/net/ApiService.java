/*
 * Retrofit endpoints on the API base URL. Each is a POST with a JSON RequestBody and yields an
 * RxJava 1 Observable of the BaseResponse envelope, run through RxManager as init does.
 */
package com.raldeto.maiysdk.net;

import com.raldeto.maiysdk.bean.ActiveWelfareBean;
import com.raldeto.maiysdk.bean.GameCommunityBean;
import com.raldeto.maiysdk.bean.GetGameInfo;
import com.raldeto.maiysdk.bean.JoinTeamInfo;
import com.raldeto.maiysdk.bean.MemberInfo;
import com.raldeto.maiysdk.bean.MineBean;
import com.raldeto.maiysdk.bean.MlChatMessage;
import com.raldeto.maiysdk.bean.TeamBulletinInfo;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The platform server's requests; each takes a JSON body.
 */
public interface ApiService {
    /**
     * The data map has the shape that DataUtil.saveLogin stores.
     */
    @POST("login")
    Observable<BaseResponse<Map<String, String>>> login(@Body RequestBody body);

    /**
     * init sends game_id here and saves the data under sp_key_getgeneral.
     */
    @POST("getGameInfo")
    Observable<BaseResponse<GetGameInfo>> getGameInfo(@Body RequestBody body);

    @POST("getMineInfo")
    Observable<BaseResponse<MineBean>> getMineInfo(@Body RequestBody body);

    @POST("getActiveWelfare")
    Observable<BaseResponse<ActiveWelfareBean>> getActiveWelfare(@Body RequestBody body);

    @POST("getCommunity")
    Observable<BaseResponse<GameCommunityBean>> getCommunity(@Body RequestBody body);

    @POST("getMemberInfo")
    Observable<BaseResponse<MemberInfo>> getMemberInfo(@Body RequestBody body);

    @POST("joinTeam")
    Observable<BaseResponse<JoinTeamInfo>> joinTeam(@Body RequestBody body);

    /**
     * Object-typed calls leave the data shape to Gson, which yields maps or lists for JSON objects
     * or arrays.
     */
    @POST("leaveTeam")
    Observable<BaseResponse<Object>> leaveTeam(@Body RequestBody body);

    /**
     * Returns the team's announcements as TeamBulletinInfo.
     */
    @POST("getClusterInfo")
    Observable<BaseResponse<TeamBulletinInfo>> getClusterInfo(@Body RequestBody body);

    @POST("getClusterMsg")
    Observable<BaseResponse<MlChatMessage>> getClusterMsg(@Body RequestBody body);

    @POST("sendMsg")
    Observable<BaseResponse<Object>> sendMsg(@Body RequestBody body);

    @POST("unid")
    Observable<BaseResponse<Object>> requestUnid(@Body RequestBody body);

    @POST("createEvents")
    Observable<BaseResponse<Object>> createEvents(@Body RequestBody body);
}
