/*
 * Read-only response with a code, a message and a list of person records. Each record holds an id,
 * nickname, sex code, birthday, height, weight and mobile. Height and weight arrive as strings, so
 * any arithmetic needs parsing first.
 */
package com.brivitia.anssyhealthring.entry;

import java.util.List;

public class FocusListEntry {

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

    /**
     * IsFriendEntry.DataBean extends this class. Renaming or retyping a field here therefore
     * changes that response as well.
     */
    public static class DataBean {

        private int id;
        private String nickname;
        private int sex;
        private String birthday;
        private String height;
        private String weight;
        private String mobile;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public int getSex() {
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

        public String getMobile() {
            return mobile;
        }
    }
}
