/*
 * Immutable pair of a display title and an icon resource id, both fixed by the constructor.
 */
package com.brivitia.anssyhealthring.entry;

public class CateEntry {

    private String title;
    private int iconResource;

    public CateEntry(String title, int iconResource) {
        this.title = title;
        this.iconResource = iconResource;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResource() {
        return iconResource;
    }
}
