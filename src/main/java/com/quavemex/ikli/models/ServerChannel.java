package com.quavemex.ikli.models;

/**
 * One server of a channel: a stream link for the player, or a page for the WebView.
 */
public class ServerChannel {

    private final int id;
    private final String name;
    private final String link;
    private final boolean web;

    public ServerChannel(int id, String name, String link, boolean web) {
        this.id = id;
        this.name = name;
        this.link = link;
        this.web = web;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public boolean isWeb() {
        return web;
    }
}
