package com.quavemex.ikli.models;

/**
 * An item of the main channel grid: a channel, or the header of a category.
 */
public interface ChannelInterface {

    String getTitle();
}
