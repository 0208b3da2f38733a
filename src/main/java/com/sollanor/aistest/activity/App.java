/*
 * Keeps a process-wide singleton of the application and a list of open activities, so any screen
 * can reach the app object and Exit can finish every tracked activity at once. onCreate sets the
 * singleton first, then initializes the OkHttp client, registers activity lifecycle callbacks, and
 * configures OneSignal push with the example opened and received handlers. Activities are expected
 * to call AddActivity when created and RemoveActivity when destroyed, as SplashActivity does.
 */
package com.sollanor.aistest.activity;

import android.app.Activity;
import android.app.Application;

import com.onesignal.OneSignal;
import com.sollanor.aistest.okhttp.OkHttpUtils;
import com.sollanor.aistest.service.ExampleNotificationOpenedHandler;
import com.sollanor.aistest.service.ExampleNotificationReceivedHandler;
import com.sollanor.aistest.util.ActivityLifecycleHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的Application
 */
public class App extends Application {

    /**
     * Null until onCreate runs, so getApp must not be used before the application is created.
     */
    private static App INSTANCE;
    public static final String TAG = "==App==";

    /**
     * Only holds activities that registered themselves through AddActivity, and entries stay until
     * RemoveActivity is called.
     */
    private List<Activity> mActivitys = new ArrayList<Activity>();

    public static App getApp() {
        return INSTANCE;
    }

    public void AddActivity(Activity self) {
        mActivitys.add(self);
    }

    public void RemoveActivity(Activity self) {
        mActivitys.remove(self);
    }

    /**
     * If finishing any activity throws, the process is ended with System.exit instead; in both
     * cases the finally block calls onLowMemory to request a garbage collection.
     */
    public void Exit() {
        try {
            for (Activity activity : mActivitys) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            System.exit(0);
        } finally {
            onLowMemory();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other initialization so that code triggered during startup can already
        // reach the app through getApp.
        INSTANCE = this;
        OkHttpUtils.initClient(null);
        registerActivityLifecycleCallbacks(new ActivityLifecycleHandler());
        // Location is not prompted, in-focus pushes appear as system notifications, and the device
        // is unsubscribed when the user turns notifications off.
        OneSignal.startInit(this)
                .autoPromptLocation(false)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new ExampleNotificationOpenedHandler())
                .setNotificationReceivedHandler(new ExampleNotificationReceivedHandler())
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }
}
