/*
 * Read-only response with a code, a message and one partner record. The record holds a nickname,
 * an int sex code, a birthday string and a mobile number, and there are no setters.
 */
package com.brivitia.anssyhealthring.entry;

public class PartnerInfoEntry {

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

    public static class DataBean {

        private String nickname;
        private int sex;
        private String birthday;
        private String mobile;

        public String getNickname() {
            return nickname;
        }

        public int getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
