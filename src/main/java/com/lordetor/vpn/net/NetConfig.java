package com.lordetor.vpn.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordetor.vpn.utils.DES;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络加密工具类: NetConfigNoEncryption plus an interceptor that sends each request body
 * DES-encrypted (Base64 text) and decrypts each answer back to JSON.
 */

public class NetConfig {
    private final static String BASEURL="http://api.vpnservice.example";
    private final static MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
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
                    .retryOnConnectionFailure(true)
                    .addInterceptor(encryption);

            OkHttpClient httpClient = httpClientBuilder.build();
            builder = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient)
                    .baseUrl(BASEURL);
        }
        return builder;
    }

    /**
     * The JSON body goes out as DES.encrypt(json); an answer that is not readable with the key
     * fails the call like a network error.
     */
    private static final Interceptor encryption = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            okhttp3.Request request = chain.request();
            if (request.body() != null) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                String text = DES.encrypt(buffer.readUtf8());
                if (text == null) {
                    throw new IOException("DES encrypt failed");
                }
                request = request.newBuilder().method(request.method(), RequestBody.create(TEXT, text)).build();
            }
            Response response = chain.proceed(request);
            if (!response.isSuccessful() || response.body() == null) {
                return response;
            }
            String json = DES.decrypt(response.body().string());
            if (json == null) {
                throw new IOException("DES decrypt failed");
            }
            return response.newBuilder().body(ResponseBody.create(JSON, json)).build();
        }
    };

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = getRetrofitBuilder().build();
        }
        return retrofit;
    }

    public static <T> T create(Class<T> baseApi) {
        return getRetrofit().create(baseApi);
    }

    public static void refreshToken() {
        if (retrofit != null) {
            retrofit = null;
            builder = null;
        }
    }
}
