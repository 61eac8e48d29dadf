/*
 * Creates a Retrofit implementation of the given service interface, with bodies converted by Gson
 * and the base URL taken from ServerAPIs.apiUrl() on each call. Its callback executor posts every
 * callback to a handler on the main looper, so enqueued calls report back on the main thread.
 */
package com.jalnelin.tsuiwahar.apis;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services on the same base URL as ServerAPIs. Callbacks run on the main thread.
 */
public class ServiceGenerator {

    public static <S> S createService(Class<S> serviceClass) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(ServerAPIs.apiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(serviceClass);
    }
}
