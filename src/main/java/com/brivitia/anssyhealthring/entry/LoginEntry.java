/*
 * Read-only login response with a code, a message and one user record. The record holds id,
 * mobile, nickname, sex, birthday, height, weight, avatar and qrcode, and every field except id is
 * a String.
 */
package com.brivitia.anssyhealthring.entry;

public class LoginEntry {

    /**
     * Boxed, unlike the int code in the other responses, so a missing code reads as null.
     * Comparing it with == against an int literal unboxes it and throws on null.
     */
    private Integer code;
    private String msg;
    private DataBean data;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String mobile;
        private String nickname;
        /**
         * A String here but an int in FocusListEntry and PartnerInfoEntry, so the two forms can't
         * be compared directly.
         */
        private String sex;
        private String birthday;
        private String height;
        private String weight;
        private String avatar;
        private String qrcode;

        public int getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getQrcode() {
            return qrcode;
        }
    }
}
