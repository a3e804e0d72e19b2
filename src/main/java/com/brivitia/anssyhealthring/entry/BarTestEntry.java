/*
 * Mutable holder for one bar chart: a title, plus x labels and y values as parallel lists, where
 * index i of xList labels value i of yList.
 */
package com.brivitia.anssyhealthring.entry;

import java.util.List;

public class BarTestEntry {

    private String title;
    private List<String> xList;
    private List<Integer> yList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getxList() {
        return xList;
    }

    public void setxList(List<String> xList) {
        this.xList = xList;
    }

    public List<Integer> getyList() {
        return yList;
    }

    public void setyList(List<Integer> yList) {
        this.yList = yList;
    }
}
