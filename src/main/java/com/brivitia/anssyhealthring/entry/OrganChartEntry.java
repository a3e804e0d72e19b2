/*
 * Read-only response for per-organ score history. The data holds organScores, and each organ has a
 * name and a scoreList. Every entry in that list pairs a checkDate string with an int score, so
 * the series are ready to plot per organ.
 */
package com.brivitia.anssyhealthring.entry;

import java.util.List;

public class OrganChartEntry {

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

        private List<OrganScoresBean> organScores;

        public List<OrganScoresBean> getOrganScores() {
            return organScores;
        }

        public static class OrganScoresBean {

            private String name;
            private List<ScoreListBean> scoreList;

            public String getName() {
                return name;
            }

            public List<ScoreListBean> getScoreList() {
                return scoreList;
            }

            public static class ScoreListBean {

                /**
                 * Kept as text, so sorting or date arithmetic needs parsing first; string order
                 * matches date order only if every value uses the same zero-padded format.
                 */
                private String checkDate;
                private int score;

                public String getCheckDate() {
                    return checkDate;
                }

                public int getScore() {
                    return score;
                }
            }
        }
    }
}
