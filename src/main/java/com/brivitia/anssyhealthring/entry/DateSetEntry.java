/*
 * Date option whose name is fixed by the constructor. After that, only the checked flag can
 * change, through setCheck.
 */
package com.brivitia.anssyhealthring.entry;

public class DateSetEntry {

    private String dateName;
    private boolean check;

    public DateSetEntry(String dateName, boolean check) {
        this.dateName = dateName;
        this.check = check;
    }

    public String getDateName() {
        return dateName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
