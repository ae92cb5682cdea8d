/*
 * Builds the one shared Retrofit ApiService lazily on first use. Its base URL is chosen from the
 * game's activity, and an OkHttp interceptor stamps the current login token on each request.
 */
package com.raldeto.maiysdk.net;

import android.content.Context;

import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.util.Util;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit service on the settings' API host. Each request carries the logged-in token.
 */
public class Api {
    private static ApiService apiService;

    public static synchronized ApiService getDefault() {
        if (apiService == null) {
            // init sets the activity before its first request, so on that path this is the game's
            // activity.
            Context context = MaiySDKManager.getInstance().getActivity();
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        // Read per request rather than once, so a login saved after the service is
                        // built still applies. A missing token is sent as an empty header.
                        String token = DataUtil.getToken(MaiySDKManager.getInstance().getActivity());
                        Request request = chain.request().newBuilder()
                                .header("token", token == null ? "" : token)
                                .build();
                        return chain.proceed(request);
                    })
                    .build();
            apiService = new Retrofit.Builder()
                    .baseUrl(Util.getApi(context))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }
}
