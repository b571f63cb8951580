/*
 * Adapts Retrofit's Callback into two hooks: response gets replies that are not status 500 and
 * have a non-null body, and failure gets everything else.
 */
package com.lordetor.vpn.net;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CustomCallBack<T> implements Callback<T> {
    public abstract void response(Response<T> response);
    public abstract void failure(Throwable throwable);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.raw().code() == 500) {
            failure(new Throwable("500"));
        } else if (response.body() == null) {
            // A null body, as Retrofit gives for non-2xx replies, is reported with the same "500"
            // message as a real 500.
            failure(new Throwable("500"));
        } else {
            response(response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        t.printStackTrace();
        failure(t);
    }
}
