/*
 * Process-wide relay that forwards notification events from the listener service to one registered
 * NotifyListener. Events that arrive while no listener is set are dropped.
 */
package com.brivitia.anssyhealthring.utils;

import android.service.notification.StatusBarNotification;

/**
 * 把NotifyService收到的通知交给监听者
 */
public class NotifyHelper {

    private static NotifyHelper instance;
    /**
     * Only one listener is held; setting a new one replaces the old one, and passing null stops
     * delivery.
     */
    private NotifyListener notifyListener;

    public static synchronized NotifyHelper getInstance() {
        if (instance == null) {
            instance = new NotifyHelper();
        }
        return instance;
    }

    public void setNotifyListener(NotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    public void onReceive(int type, StatusBarNotification sbn) {
        if (notifyListener != null) {
            notifyListener.onReceiveMessage(type, sbn);
        }
    }

    public void onRemoved(int type) {
        if (notifyListener != null) {
            notifyListener.onRemovedMessage(type);
        }
    }
}
