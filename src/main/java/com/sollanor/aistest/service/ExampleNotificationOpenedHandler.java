package com.sollanor.aistest.service;

import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.sollanor.aistest.activity.App;
import com.sollanor.aistest.activity.SplashActivity;
import com.sollanor.aistest.activity.WebViewActivity;
import com.sollanor.aistest.util.ActivityLifecycleHandler;

/**
 * 点击推送：打开消息页面(202)
 */
public class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        App app = App.getApp();
        // While the app runs, WebViewActivity (singleTask) takes it, in onNewIntent when it is alive;
        // else the app starts from the splash.
        Intent intent = new Intent(app, ActivityLifecycleHandler.isApplicationAlive()
                ? WebViewActivity.class : SplashActivity.class);
        intent.putExtra("type", 202);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
