/*
 * The one OkHttp client the app's Retrofit services share, so they reuse its connection pool and
 * threads.
 */
package com.evrivel.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseHttp {
    private static OkHttpClient mOkHttpClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
        return mOkHttpClient;
    }
}
