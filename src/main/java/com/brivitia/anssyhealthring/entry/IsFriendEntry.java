/*
 * Response that wraps a single person record under the usual code and message fields.
 */
package com.brivitia.anssyhealthring.entry;

public class IsFriendEntry {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Inherits id, nickname, sex, birthday, height, weight and mobile from
     * FocusListEntry.DataBean, and adds avatar and the isfriend flag as an int.
     */
    public static class DataBean extends FocusListEntry.DataBean {

        private String avatar;
        private int isfriend;

        public String getAvatar() {
            return avatar;
        }

        public int getIsfriend() {
            return isfriend;
        }
    }
}
