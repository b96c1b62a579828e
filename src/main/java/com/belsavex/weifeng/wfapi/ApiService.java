package com.belsavex.weifeng.wfapi;

/**
 * The web API's Retrofit service; the app calls none of its requests yet.
 */
public interface ApiService {
}
