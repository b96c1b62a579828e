package com.example.baselibrary.retrofit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Base of the app's web APIs: builds Retrofit for a base URL with the subclass's client.
 */
public abstract class BaseApi {

    /**
     * Uses the client from setClient, or a default OkHttpClient when that returns null.
     */
    public Retrofit initRetrofit(String baseUrl) {
        OkHttpClient client = setClient();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client != null ? client : new OkHttpClient())
                .build();
    }

    protected abstract OkHttpClient setClient();
}
