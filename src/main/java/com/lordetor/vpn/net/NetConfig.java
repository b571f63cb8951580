package com.lordetor.vpn.net;

import com.lordetor.vpn.utils.DES;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import retrofit2.Retrofit;

/**
 * 网络加密工具类: NetConfigNoEncryption's Retrofit (base URL, Gson, timeouts) plus an
 * interceptor that sends each request body DES-encrypted (Base64 text) and decrypts each answer
 * back to JSON.
 */

public class NetConfig {
    private final static MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static Retrofit retrofit;

    /**
     * The JSON body goes out as DES.encrypt(json); an answer that is not readable with the key
     * fails the call like a network error.
     */
    private static final Interceptor encryption = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            okhttp3.Request request = chain.request();
            // Requests without a body, such as GET, pass through unencrypted.
            if (request.body() != null) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                // The whole body is read as UTF-8 text and then replaced by its encrypted form.
                String text = DES.encrypt(buffer.readUtf8());
                if (text == null) {
                    throw new IOException("DES encrypt failed");
                }
                // The method is kept; only the body and its content type change.
                request = request.newBuilder().method(request.method(), RequestBody.create(TEXT, text)).build();
            }
            Response response = chain.proceed(request);
            // Error statuses and empty answers are returned as they are, without decrypting.
            if (!response.isSuccessful() || response.body() == null) {
                return response;
            }
            // string() reads and closes the body, so a new body has to be built from json.
            String json = DES.decrypt(response.body().string());
            if (json == null) {
                throw new IOException("DES decrypt failed");
            }
            // Labelled as JSON so the Gson converter reads the decrypted text.
            return response.newBuilder().body(ResponseBody.create(JSON, json)).build();
        }
    };

    public static Retrofit getRetrofit() {
        // Built lazily on first use, then reused.
        if (retrofit == null) {
            Retrofit plain = NetConfigNoEncryption.getRetrofit();
            // newBuilder leaves the plain client as it is. The interceptor is added last, so
            // interceptors added earlier see the unencrypted request and the decrypted answer.
            OkHttpClient client = ((OkHttpClient) plain.callFactory()).newBuilder()
                    .addInterceptor(encryption)
                    .build();
            retrofit = plain.newBuilder().client(client).build();
        }
        return retrofit;
    }

    public static <T> T create(Class<T> baseApi) {
        return getRetrofit().create(baseApi);
    }
}
