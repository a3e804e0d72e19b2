/*
 * Read-only response listing groups. Each group has an id, a name, an adpterId string and its own
 * data list of items. Each item has an iamgeUrl, a fileUrl and a downLoad flag. The inner field is
 * also called data, so the getData calls on the outer and inner classes return different types.
 */
package com.brivitia.anssyhealthring.entry;

import java.util.List;

public class RingFaceListEntry {

    private int code;
    private String msg;
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private int id;
        private String name;
        private String adpterId;
        private List<DataTwo> data;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAdpterId() {
            return adpterId;
        }

        public List<DataTwo> getData() {
            return data;
        }

        public static class DataTwo {

            private String iamgeUrl;
            private String fileUrl;
            /**
             * The only field with a setter, so callers can flip it locally. It reads false when
             * the response omits it.
             */
            private boolean downLoad;

            public String getIamgeUrl() {
                return iamgeUrl;
            }

            public String getFileUrl() {
                return fileUrl;
            }

            public boolean isDownLoad() {
                return downLoad;
            }

            public void setDownLoad(boolean downLoad) {
                this.downLoad = downLoad;
            }
        }
    }
}
