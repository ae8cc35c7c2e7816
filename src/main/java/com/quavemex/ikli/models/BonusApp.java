/*
 * Immutable holder built by ChannelLoader.getBonusApp; the icon arrives already resolved against
 * the backend address, while the download link is kept exactly as the backend sent it.
 */
package com.quavemex.ikli.models;

/**
 * Another app the backend offers in the bonus dialog.
 */
public class BonusApp {

    private final String icon;
    private final String message;
    private final String linkDownload;

    public BonusApp(String icon, String message, String linkDownload) {
        this.icon = icon;
        this.message = message;
        this.linkDownload = linkDownload;
    }

    public String getIcon() {
        return icon;
    }

    public String getMessage() {
        return message;
    }

    public String getLinkDownload() {
        return linkDownload;
    }
}
