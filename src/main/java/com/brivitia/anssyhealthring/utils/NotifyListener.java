/*
 * Callback pair a screen implements to react when a tracked notification is posted or removed.
 */
package com.brivitia.anssyhealthring.utils;

import android.service.notification.StatusBarNotification;

/**
 * type: 0 短信, 1 电话, 2 QQ, 3 微信, 4 微博
 */
public interface NotifyListener {

    void onReceiveMessage(int type, StatusBarNotification sbn);

    void onRemovedMessage(int type);
}
