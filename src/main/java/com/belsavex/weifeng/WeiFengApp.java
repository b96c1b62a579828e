/*
 * Holds the process-wide application instance and sets up shared services at start. onCreate
 * stores the instance for getInstance(), replaces the SERIF default font, and initializes and
 * configures the BleManager singleton that HomeActivity uses. getInstance() returns null until
 * onCreate has run, and the lifecycle callbacks only log before deferring to the base class.
 */
package com.belsavex.weifeng;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.clj.fastble.BleManager;
import com.belsavex.weifeng.activity.tracking.CameraSpecs;
import com.belsavex.weifeng.constant.AppPreference;
import com.belsavex.weifeng.utils.FontsOverride;
import com.belsavex.weifeng.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * WeiFeng应用类
 */
public class WeiFengApp extends Application implements Thread.UncaughtExceptionHandler {

    private static WeiFengApp weiFengApp;

    public static final String TAG = WeiFengApp.class.getSimpleName();
    public final List<CameraSpecs> specs = new ArrayList<>();

    public AppPreference preference = new AppPreference();
    public boolean changedPreferences = false;

    public static synchronized WeiFengApp getInstance() {
        return weiFengApp;
    }

/**
 * BleManager is initialized before it is configured. The settings cover every later connect:
 * reconnect count 0 with a 5000 ms interval, a 10000 ms connect timeout and a 5000 ms operation
 * timeout.
 */
@Override
    public void onCreate() {
        super.onCreate();
        //保存应用实例
        weiFengApp = this;

        //设置默认字体
        FontsOverride.setDefaultFont(this, "SERIF", "font/Helvetica_LT_35_Thin.ttf");

        //初始化蓝牙
        BleManager.getInstance().init(this);

        //配置BLE管理器
        BleManager.getInstance()
                .enableLog(false)
                .setReConnectCount(0, 5000)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, which happens before
        // onCreate runs.
        MultiDex.install(this);
    }

    //实现uncaughtException 接口
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Only prints a fixed message; the thread and throwable are not recorded.
        System.out.println("uncaughtException捕获到一个崩溃异常");
    }

    @Override
    public void onTerminate() {
        LogUtils.w(TAG, "onTerminate");
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        LogUtils.w(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtils.w(TAG, "onTrimMemory");
        super.onTrimMemory(level);
    }

}
