/*
 * Read-only response whose data holds an explain list of item/value string pairs, under the usual
 * code and message fields.
 */
package com.brivitia.anssyhealthring.entry;

import java.util.List;

public class OrganTransDetailEntry {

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

        private List<ExplainBean> explain;

        public List<ExplainBean> getExplain() {
            return explain;
        }

        public static class ExplainBean {

            private String item;
            private String value;

            public String getItem() {
                return item;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
