package com.quavemex.ikli.models;

/**
 * The header row of a category in the main grid.
 */
public class Category implements ChannelInterface {

    private final String title;

    public Category(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
