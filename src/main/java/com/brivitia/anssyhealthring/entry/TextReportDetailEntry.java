/*
 * Read-only response whose data holds a suggest text, a notice text and a list of acus sections.
 * Each section has a title, a list of content lines, and title and content sizes.
 */
package com.brivitia.anssyhealthring.entry;

import java.util.List;

public class TextReportDetailEntry {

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

        private String suggest;
        private String notice;
        private List<AcusBean> acus;

        public String getSuggest() {
            return suggest;
        }

        public String getNotice() {
            return notice;
        }

        public List<AcusBean> getAcus() {
            return acus;
        }

        public static class AcusBean {

            private String title;
            private List<String> contents;
            /**
             * Together with contentSize, this is the only value with a setter, so sizes can be
             * assigned after parsing while title and contents stay as received. Both read 0 if
             * never set.
             */
            private int titleSize;
            private int contentSize;

            public String getTitle() {
                return title;
            }

            public List<String> getContents() {
                return contents;
            }

            public int getTitleSize() {
                return titleSize;
            }

            public void setTitleSize(int titleSize) {
                this.titleSize = titleSize;
            }

            public int getContentSize() {
                return contentSize;
            }

            public void setContentSize(int contentSize) {
                this.contentSize = contentSize;
            }
        }
    }
}
