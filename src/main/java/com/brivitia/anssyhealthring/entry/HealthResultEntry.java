/*
 * Holds one health-result response: a message, a numeric code and a list of DataBean records, each
 * carrying per-dimension scores, tip texts and date strings. Every field is a boxed type, so any
 * value absent from the source stays null. Callers must null-check before unboxing or comparing.
 */
package com.brivitia.anssyhealthring.entry;

import java.util.List;

public class HealthResultEntry {

    private String msg;
    /**
     * The code is a Float, so a check against zero compares a floating value; a missing code stays
     * null, and unboxing it throws NullPointerException.
     */
    private Float code;
    /**
     * Null rather than empty when no data was set, so check it before iterating.
     */
    private List<DataBean> data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Float getCode() {
        return code;
    }

    public void setCode(Float code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private Float energy;
        private Float cells;
        /**
         * Holds several readings as one list; its length is not fixed here and the list may be
         * null.
         */
        private List<Float> alert;
        private Float metabolism;
        private Float vitality;
        private Float mentalHealth;
        /**
         * createDate and dateAt are kept as plain strings, so their format and any parsing are
         * left to the caller.
         */
        private String createDate;
        private String detectTip;
        private String dateAt;
        private String wealthTip;
        private Float physicalHealth;
        private Float fluidBalance;
        /**
         * These Boolean flags can be null as well as true or false; writing if (getCheckable())
         * unboxes and throws on null.
         */
        private Boolean isAlpha;
        private Boolean checkable;
        /**
         * healthIndex is a Double, unlike the Float scores, matching the Double healthIndex that
         * AppHttpService sends when saving report history.
         */
        private Double healthIndex;

        public Double getHealthIndex() {
            return healthIndex;
        }

        public void setHealthIndex(Double healthIndex) {
            this.healthIndex = healthIndex;
        }

        public Boolean getCheckable() {
            return checkable;
        }

        public void setCheckable(Boolean checkable) {
            this.checkable = checkable;
        }

        /**
         * The accessor pair is getIsAlpha/setIsAlpha, so a bean-style tool sees the property as
         * isAlpha.
         */
        public Boolean getIsAlpha() {
            return isAlpha;
        }

        public void setIsAlpha(Boolean isAlpha) {
            this.isAlpha = isAlpha;
        }

        public Float getPhysicalHealth() {
            return physicalHealth;
        }

        public void setPhysicalHealth(Float physicalHealth) {
            this.physicalHealth = physicalHealth;
        }

        public Float getFluidBalance() {
            return fluidBalance;
        }

        public void setFluidBalance(Float fluidBalance) {
            this.fluidBalance = fluidBalance;
        }

        public String getWealthTip() {
            return wealthTip;
        }

        public void setWealthTip(String wealthTip) {
            this.wealthTip = wealthTip;
        }

        public String getDateAt() {
            return dateAt;
        }

        public void setDateAt(String dateAt) {
            this.dateAt = dateAt;
        }

        public Float getCells() {
            return cells;
        }

        public void setCells(Float cells) {
            this.cells = cells;
        }

        public List<Float> getAlert() {
            return alert;
        }

        public void setAlert(List<Float> alert) {
            this.alert = alert;
        }

        public Float getVitality() {
            return vitality;
        }

        public void setVitality(Float vitality) {
            this.vitality = vitality;
        }

        public Float getMetabolism() {
            return metabolism;
        }

        public void setMetabolism(Float metabolism) {
            this.metabolism = metabolism;
        }

        public Float getMentalHealth() {
            return mentalHealth;
        }

        public void setMentalHealth(Float mentalHealth) {
            this.mentalHealth = mentalHealth;
        }

        public Float getEnergy() {
            return energy;
        }

        public void setEnergy(Float energy) {
            this.energy = energy;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getDetectTip() {
            return detectTip;
        }

        public void setDetectTip(String detectTip) {
            this.detectTip = detectTip;
        }
    }
}
