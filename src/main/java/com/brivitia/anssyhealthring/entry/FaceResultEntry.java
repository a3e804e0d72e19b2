/*
 * Read-only response with a numeric code, a message and a list of entries. Each entry holds a text
 * and a list of image beans, and each image bean pairs a text with an img string. There are no
 * setters or constructors, so only reflection-based deserialization can fill these fields.
 */
package com.brivitia.anssyhealthring.entry;

import java.util.List;

public class FaceResultEntry {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String text;
        private List<ImgsBean> imgs;

        public String getText() {
            return text;
        }

        public List<ImgsBean> getImgs() {
            return imgs;
        }

        public static class ImgsBean {

            private String text;
            private String img;

            public String getText() {
                return text;
            }

            public String getImg() {
                return img;
            }
        }
    }
}
