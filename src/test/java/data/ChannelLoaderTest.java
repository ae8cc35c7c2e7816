/*
 * Checks ChannelLoader and ChannelRepository against the backend at BACKEND: how the channel list
 * is ordered, which channels count as related, how server links resolve to streams, what the offer
 * and report calls return, and what comes back on empty, missing or unreachable data. init() runs
 * before each test, and restoreBackend() puts the static baseUrl back after any test that pointed
 * it elsewhere. titles() turns loaded items into strings so a whole list can be compared in one
 * assertion.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quavemex.ikli.models.Category;
import com.quavemex.ikli.models.Channel;
import com.quavemex.ikli.models.ChannelInterface;
import com.quavemex.ikli.models.ServerChannel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelLoaderTest {

    static final String BACKEND = "http://localhost:8765/";

    Context context;

    @Before
    public void init() {
        context = RuntimeEnvironment.getApplication();
        ChannelLoader.init(context);
    }

    @After
    public void restoreBackend() {
        ChannelLoader.baseUrl = BACKEND;
    }

    /**
     * Categories get a "# " prefix so headers can be told from channels, e.g. category News
     * becomes "# News".
     */
    static List<String> titles(List<? extends ChannelInterface> items) {
        List<String> titles = new ArrayList<>();
        for (ChannelInterface item : items) {
            titles.add((item instanceof Category ? "# " : "") + item.getTitle());
        }
        return titles;
    }

    /**
     * Only the id matters here; title and links are left blank because lookups go by id.
     */
    static Channel channel(int id) {
        return new Channel(id, -1, "", "", "");
    }

    @Test
    public void channelsComeAfterTheirCategoryHeaderInTheBackendsOrder() {
        assertEquals("[# News, World News, City News, Weather, # Sports, Football TV, Tennis TV]",
                titles(ChannelLoader.getChannels(context)).toString());
        // Index 1 is the first channel after the "# News" header.
        Channel first = (Channel) ChannelLoader.getChannels(context).get(1);
        assertEquals(11, first.getId());
        // The image comes back as a full URL under the current baseUrl.
        assertEquals(BACKEND + "logo.png", first.getImage());
    }

    @Test
    public void relatedChannelsAreTheOthersOfTheCategoryFoundById() {
        // Channel 11 yields the other channels of its category, without itself; an unknown id
        // yields an empty list.
        assertEquals("[City News, Weather]", titles(ChannelLoader.loadRelatedChannels(context, channel(11))).toString());
        assertEquals("[Tennis TV]", titles(ChannelLoader.loadRelatedChannels(context, channel(21))).toString());
        assertTrue(ChannelLoader.loadRelatedChannels(context, channel(99)).isEmpty());
    }

    @Test
    public void serversComeInOrderAndOnlyAnAnsweringLinkResolves() {
        List<ServerChannel> servers = ChannelLoader.loadServerChannels(context, channel(11));
        assertEquals(3, servers.size());
        assertEquals("Server 1", servers.get(0).getName());
        assertFalse(servers.get(0).isWeb());
        assertTrue(servers.get(1).isWeb());
        assertEquals(BACKEND + "player.html", servers.get(1).getLink());

        // The first server resolves to a stream, while the third gives null, and isInvalid treats
        // both null and empty as invalid.
        assertEquals(BACKEND + "live.m3u8", ChannelLoader.getStreamUrl(servers.get(0)));
        String dead = ChannelLoader.getStreamUrl(servers.get(2));
        assertNull(dead);
        assertTrue(ChannelLoader.isInvalid(dead));
        assertTrue(ChannelLoader.isInvalid(""));
        assertFalse(ChannelLoader.isInvalid(BACKEND + "live.m3u8"));
    }

    @Test
    public void offersAndReportsReachTheBackend() {
        assertEquals("com.quavemex.ikli", ChannelLoader.getAppUpdate(context).getLinkDownload());
        assertEquals(2, ChannelLoader.getAppUpdate(context).getVersionCode());
        assertEquals(BACKEND + "logo.png", ChannelLoader.getBonusApp(context).getIcon());
        assertEquals(21, ChannelLoader.getNotifyChannels().get(0).getChanelId());
        // True means the report's POST was accepted.
        assertTrue(ChannelLoader.report(new ServerChannel(113, "Server 3", BACKEND + "gone.m3u8", false)));
    }

    @Test
    public void failingOrEmptyBackendGivesNothing() {
        // A folder that answers with no channels gives an empty list.
        ChannelLoader.baseUrl = BACKEND + "empty/";
        assertTrue(ChannelLoader.getChannels(context).isEmpty());
        // A missing folder (404) and a port with nothing listening must both give empty lists or
        // null rather than throw.
        for (String backend : new String[] {BACKEND + "missing/", "http://localhost:1/"}) {
            ChannelLoader.baseUrl = backend;
            assertTrue(ChannelLoader.getChannels(context).isEmpty());
            assertTrue(ChannelLoader.getNotifyChannels().isEmpty());
            assertNull(ChannelLoader.getAppUpdate(context));
            assertNull(ChannelLoader.getBonusApp(context));
            assertTrue(ChannelLoader.loadServerChannels(context, channel(11)).isEmpty());
        }
        // baseUrl is still the unreachable port left by the loop, so the report fails.
        assertFalse(ChannelLoader.report(new ServerChannel(111, "Server 1", BACKEND + "live.m3u8", false)));
    }

    @Test
    public void randomIndexIncludesBothBounds() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            // With three possible values, 300 draws should hit each one, showing that both 0 and 2
            // can be returned.
            seen.add(ChannelLoader.randomIndex(0, 2));
        }
        assertEquals(Set.of(0, 1, 2), seen);
        assertEquals(0, ChannelLoader.randomIndex(0, 0));
    }

    @Test
    public void searchMatchesChannelTitlesOnly() {
        // The flag turns case-insensitive matching on: "nEwS" matches with true, "news" fails with
        // false, and "News" matches with false. "Sports" names only a category, so it finds
        // nothing.
        assertEquals("[World News, City News]", titles(ChannelRepository.searchChannels(context, "nEwS", true)).toString());
        assertTrue(ChannelRepository.searchChannels(context, "news", false).isEmpty());
        assertEquals(2, ChannelRepository.searchChannels(context, "News", false).size());
        assertTrue(ChannelRepository.searchChannels(context, "Sports", true).isEmpty());
    }
}
