package com.raldeto.maiysdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads network images into ImageViews: the placeholder at once, then the image fetched off the
 * main thread and set rounded on it. A failed load keeps the placeholder.
 */
public class ImageLoaderUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The image as a circle.
     */
    public static void displayRound(Context context, ImageView imageView, String url, int placeholder) {
        load(context, imageView, url, placeholder, -1);
    }

    /**
     * The image with corners of radius px.
     */
    public static void displayRounds(Context context, ImageView imageView, String url, int placeholder, int radius) {
        load(context, imageView, url, placeholder, radius);
    }

    private static void load(final Context context, final ImageView imageView, final String url, int placeholder, final int radius) {
        imageView.setImageResource(placeholder);
        // The tag marks the latest request, so a recycled row never gets an older row's image.
        imageView.setTag(url);
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) return;
        client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                response.close();
                if (bitmap == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(imageView.getTag())) return;
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        if (radius < 0) {
                            drawable.setCircular(true);
                        } else {
                            drawable.setCornerRadius(radius);
                        }
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
        });
    }
}
