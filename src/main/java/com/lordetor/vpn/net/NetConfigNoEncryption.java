/*
 * Caches one Retrofit instance for unencrypted HTTP calls. getRetrofitBuilder lazily creates a
 * builder with a Gson converter and an OkHttp client. The client has 10-second read, connect and
 * write timeouts and retries on connection failure. getRetrofit builds from that builder once, and
 * create returns service proxies such as API.User. refreshToken drops both cached objects so the
 * next create rebuilds them.
 */
package com.lordetor.vpn.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络不加密工具类
 */

public class NetConfigNoEncryption {
    private final static String BASEURL="http://api.vpnservice.example";
    private static Retrofit retrofit;
    private static Retrofit.Builder builder;

    public static Retrofit.Builder getRetrofitBuilder() {
        if (builder == null) {
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .create();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.e("OkHttp", ": "+message);
                }
            });
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder
                    .readTimeout(10000, TimeUnit.MILLISECONDS)
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true);

            OkHttpClient httpClient = httpClientBuilder.build();
            builder = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient)
                    .baseUrl(BASEURL);
        }
        return builder;
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = getRetrofitBuilder().build();
        }
        return retrofit;
    }

    public static <T> T create(Class<T> baseApi) {
        return getRetrofit().create(baseApi);
    }

    /**
     * It clears only when retrofit has been built; a builder obtained without building retrofit is
     * kept.
     */
    public static void refreshToken() {
        if (retrofit != null) {
            retrofit = null;
            builder = null;
        }
    }
}
