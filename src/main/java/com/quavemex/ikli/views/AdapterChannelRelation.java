package com.quavemex.ikli.views;

import android.content.Context;

import com.quavemex.ikli.models.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The related channels of the channel screen: a grid of channels alone, with the main grid's
 * cells and ItemChannelListener.
 */
public class AdapterChannelRelation extends AdapterChannel {

    public AdapterChannelRelation(List<Channel> channels, Context context) {
        super(new ArrayList<>(channels), context);
    }
}
