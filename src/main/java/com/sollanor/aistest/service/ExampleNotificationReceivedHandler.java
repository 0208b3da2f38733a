/*
 * Turns every received push into a PushMessageEvent on the default EventBus. The notification
 * itself is not passed on, so subscribers only learn that something arrived.
 */
package com.sollanor.aistest.service;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.sollanor.aistest.event.PushMessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 收到推送：通知Web页面刷新消息
 */
public class ExampleNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        EventBus.getDefault().post(new PushMessageEvent());
    }
}
