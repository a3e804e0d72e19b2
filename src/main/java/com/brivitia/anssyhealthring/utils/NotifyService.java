/*
 * Notification listener that classifies each posted or removed status-bar notification by its
 * package. It passes only recognized kinds to NotifyHelper.
 */
package com.brivitia.anssyhealthring.utils;

import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * 通知监听: 短信 0, 电话 1, QQ 2, 微信 3, 微博 4, 其他忽略
 */
public class NotifyService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        int type = getType(sbn.getPackageName());
        if (type >= 0) {
            NotifyHelper.getInstance().onReceive(type, sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removal forwards only the type, not the notification itself.
        int type = getType(sbn.getPackageName());
        if (type >= 0) {
            NotifyHelper.getInstance().onRemoved(type);
        }
    }

    private int getType(String pkg) {
        // Order matters here: the SMS checks run first, so a package that matches both SMS and
        // call substrings counts as SMS. The later entries are exact package matches.
        if (pkg.equals(Telephony.Sms.getDefaultSmsPackage(this)) || pkg.contains("mms") || pkg.contains("messaging")) {
            return 0;
        } else if (pkg.contains("dialer") || pkg.contains("telecom") || pkg.contains("incallui")) {
            return 1;
        } else if (pkg.equals("com.tencent.mobileqq")) {
            return 2;
        } else if (pkg.equals("com.tencent.mm")) {
            return 3;
        } else if (pkg.equals("com.sina.weibo")) {
            return 4;
        }
        // -1 marks an unrecognized package, and both callbacks filter it out.
        return -1;
    }
}
