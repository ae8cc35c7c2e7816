/*
 * Filters the list ChannelLoader returns down to the Channel entries whose title contains a query,
 * optionally ignoring case.
 */
package data;

import android.content.Context;

import com.quavemex.ikli.models.Channel;
import com.quavemex.ikli.models.ChannelInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the channel list that ChannelLoader fetches.
 */
public final class ChannelRepository {

    private ChannelRepository() {
    }

    /**
     * The channels, without headers, whose title contains the query.
     */
    public static List<Channel> searchChannels(Context context, String query, boolean ignoreCase) {
        List<Channel> found = new ArrayList<>();
        // With ignoreCase, both sides are lower-cased in Locale.ROOT, so the query "News" matches
        // "World News" as "news". An empty query matches every channel.
        String wanted = ignoreCase ? query.toLowerCase(Locale.ROOT) : query;
        for (ChannelInterface item : ChannelLoader.getChannels(context)) {
            String title = ignoreCase ? item.getTitle().toLowerCase(Locale.ROOT) : item.getTitle();
            // The instanceof test skips headers.
            if (item instanceof Channel && title.contains(wanted)) {
                found.add((Channel) item);
            }
        }
        return found;
    }
}
