package data;

import android.content.Context;

/**
 * The search screen's handle on the channel data: that screen may be the first to fetch, so the
 * loader is initialised here.
 */
public class ChannelHelper {

    public ChannelHelper(Context context) {
        ChannelLoader.init(context);
    }
}
