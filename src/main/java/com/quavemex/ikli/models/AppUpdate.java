package com.quavemex.ikli.models;

/**
 * An update the backend offers: a package name or a URL to download, its version code, and
 * whether it may be postponed.
 */
public class AppUpdate {

    private final String linkDownload;
    private final int versionCode;
    private final boolean mustUpdate;

    public AppUpdate(String linkDownload, int versionCode, boolean mustUpdate) {
        this.linkDownload = linkDownload;
        this.versionCode = versionCode;
        this.mustUpdate = mustUpdate;
    }

    public String getLinkDownload() {
        return linkDownload;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isMustUpdate() {
        return mustUpdate;
    }
}
