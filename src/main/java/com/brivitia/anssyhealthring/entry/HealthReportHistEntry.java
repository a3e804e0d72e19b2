/*
 * Read-only response with a code, a message and a list of report records. Each record holds a
 * partner id and name, a user name, a health index, a free-text info string and a creation date
 * kept as text.
 */
package com.brivitia.anssyhealthring.entry;

import java.util.List;

public class HealthReportHistEntry {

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

        private int partnerId;
        private String userName;
        private String partnerName;
        /**
         * Boxed, so an absent index stays null; unboxing it into a double would throw
         * NullPointerException.
         */
        private Double healthIndex;
        private String healthInfo;
        private String createDate;

        public int getPartnerId() {
            return partnerId;
        }

        public String getUserName() {
            return userName;
        }

        public String getPartnerName() {
            return partnerName;
        }

        public Double getHealthIndex() {
            return healthIndex;
        }

        public String getHealthInfo() {
            return healthInfo;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}
