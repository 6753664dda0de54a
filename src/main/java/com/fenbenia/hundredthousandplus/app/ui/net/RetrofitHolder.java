/*
 * Mutable holder that pairs a Retrofit instance with an OkHttpClient. Both fields are public and
 * also reachable through getters and setters. Both start as null, and nothing here links one field
 * to the other.
 */
package com.fenbenia.hundredthousandplus.app.ui.net;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitHolder {
    public Retrofit retrofit;
    public OkHttpClient okHttpClient;

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    /**
     * The output is labeled SwjRetrofit, not with the class name.
     */
    @Override
    public String toString() {
        return "SwjRetrofit{" +
                "retrofit=" + retrofit +
                ", okHttpClient=" + okHttpClient +
                '}';
    }
}
