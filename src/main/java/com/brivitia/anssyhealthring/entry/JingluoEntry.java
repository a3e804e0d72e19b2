/*
 * Read-only response with the usual code and message fields and a list of entries. Each entry
 * pairs a meridian name and an acupoint name with an integer value, which reads as 0 when absent.
 */
package com.brivitia.anssyhealthring.entry;

import java.util.List;

public class JingluoEntry {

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

        private String meridian;
        private String acupoint;
        private int value;

        public String getMeridian() {
            return meridian;
        }

        public String getAcupoint() {
            return acupoint;
        }

        public int getValue() {
            return value;
        }
    }
}
