/*
 * Wraps a text message with a flag and an optional title; the text is set only through the
 * constructor or the public field.
 */
package com.brivitia.anssyhealthring.entry;

public class MessageWrap {
    public String message;
    private boolean isMessage;
    private String contentTitle;

    public MessageWrap(String message) {
        this.message = message;
    }

    public boolean isMessage() {
        return isMessage;
    }

    /**
     * Sets the isMessage flag, not the message text.
     */
    public void setMessage(boolean message) {
        isMessage = message;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }
}
