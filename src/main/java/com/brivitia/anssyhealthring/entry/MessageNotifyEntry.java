/*
 * Holds on/off switches for phone, SMS, WeChat, QQ and Weibo notifications, with one getter and
 * setter per switch.
 */
package com.brivitia.anssyhealthring.entry;

public class MessageNotifyEntry {
    /**
     * Primitive booleans, so a new instance has every switch off and none can be null, unlike the
     * wrapper fields in the other entry classes.
     */
    private boolean phoneOpen;
    private boolean smsOpen;
    private boolean wechatOpen;
    private boolean qqOpen;
    private boolean weiboOpen;


    public boolean isPhoneOpen() {
        return phoneOpen;
    }

    public void setPhoneOpen(boolean phoneOpen) {
        this.phoneOpen = phoneOpen;
    }

    public boolean isSmsOpen() {
        return smsOpen;
    }

    public void setSmsOpen(boolean smsOpen) {
        this.smsOpen = smsOpen;
    }

    public boolean isWechatOpen() {
        return wechatOpen;
    }

    public void setWechatOpen(boolean wechatOpen) {
        this.wechatOpen = wechatOpen;
    }

    public boolean isQqOpen() {
        return qqOpen;
    }

    public void setQqOpen(boolean qqOpen) {
        this.qqOpen = qqOpen;
    }

    public boolean isWeiboOpen() {
        return weiboOpen;
    }

    public void setWeiboOpen(boolean weiboOpen) {
        this.weiboOpen = weiboOpen;
    }
}
