/*
 * Read-only response whose data carries an int updateFlag and a url string, under the usual code
 * and message fields.
 */
package com.brivitia.anssyhealthring.entry;

public class UpdateFlagEntry {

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

        private int updateFlag;
        private String url;

        public int getUpdateFlag() {
            return updateFlag;
        }

        public String getUrl() {
            return url;
        }
    }
}
