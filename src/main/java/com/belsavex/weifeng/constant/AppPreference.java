package com.belsavex.weifeng.constant;

/**
 * The application's preference holder (WeiFengApp.preference); nothing reads it yet.
 */
public class AppPreference {
}
