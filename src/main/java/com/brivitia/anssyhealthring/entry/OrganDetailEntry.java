/*
 * Read-only response with a list of groups. Each group has a name, a score string and a list of
 * organs, each organ has Chinese and English names and a list of anatomy parts, and each part has
 * a current and a previous int score.
 */
package com.brivitia.anssyhealthring.entry;

import java.io.Serializable;
import java.util.List;

public class OrganDetailEntry {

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

        private String name;
        /**
         * The group score is a String while the anatomy scores are ints, so the two can't be
         * compared without parsing.
         */
        private String score;
        private List<OrgansBean> organs;

        public String getName() {
            return name;
        }

        public String getScore() {
            return score;
        }

        public List<OrgansBean> getOrgans() {
            return organs;
        }

        /**
         * Only OrgansBean and AnatomysBean implement Serializable. An organ with its anatomy list
         * can travel as one Serializable extra, but DataBean and the outer response cannot.
         */
        public static class OrgansBean implements Serializable {

            private String name;
            private String nameEn;
            private List<AnatomysBean> anatomys;

            public String getName() {
                return name;
            }

            public String getNameEn() {
                return nameEn;
            }

            public List<AnatomysBean> getAnatomys() {
                return anatomys;
            }

            public static class AnatomysBean implements Serializable {

                private String name;
                private int score;
                /**
                 * A primitive, so a part with no earlier score reads as 0 here, not null, and
                 * can't be told apart from a real 0.
                 */
                private int lastScore;

                public String getName() {
                    return name;
                }

                public int getScore() {
                    return score;
                }

                public int getLastScore() {
                    return lastScore;
                }
            }
        }
    }
}
