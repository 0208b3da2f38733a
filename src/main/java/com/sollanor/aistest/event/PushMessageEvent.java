package com.sollanor.aistest.event;

/**
 * 收到推送消息的事件
 */
public class PushMessageEvent {
}
