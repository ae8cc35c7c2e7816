/*
 * Immutable announcement built by ChannelLoader.getNotifyChannels: the text to show plus the id
 * and title of the channel it points to, read from the chanelId and chanelTitle keys.
 */
package com.quavemex.ikli.models;

/**
 * A channel the backend announces in the notify dialog.
 */
public class NotifyChannel {

    private final String message;
    private final int chanelId;
    private final String chanelTitle;

    public NotifyChannel(String message, int chanelId, String chanelTitle) {
        this.message = message;
        this.chanelId = chanelId;
        this.chanelTitle = chanelTitle;
    }

    public String getMessage() {
        return message;
    }

    public int getChanelId() {
        return chanelId;
    }

    public String getChanelTitle() {
        return chanelTitle;
    }
}
