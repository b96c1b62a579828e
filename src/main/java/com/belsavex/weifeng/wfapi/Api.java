/*
 * Provides one shared ApiService proxy, created lazily from the Retrofit instance that the base
 * class builds for a fixed versioned base URL.
 */
package com.belsavex.weifeng.wfapi;

import com.example.baselibrary.retrofit.BaseApi;

import okhttp3.OkHttpClient;

public class Api extends BaseApi {

    public static ApiService getWfApiInstance() {
        return ApiHolder.wfApi;
    }

    /**
     * The JVM initialises these fields on the first getWfApiInstance call, so the proxy is built
     * lazily and only once, without explicit locking.
     */
    private static class ApiHolder {
        private static Api api = new Api();
        private static final ApiService wfApi = api.initRetrofit("http://192.168.1.110/v1/")
                .create(ApiService.class);
        private ApiHolder() {
        }
    }

    @Override
    protected OkHttpClient setClient() {
        return null;
    }
}
