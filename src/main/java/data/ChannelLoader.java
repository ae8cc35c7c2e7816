/*
 * Static gateway to the backend at baseUrl. Every read goes through fetch, which GETs baseUrl plus
 * a file name and returns the body as text; the public methods parse that JSON with org.json into
 * model objects, resolving image, icon and server links against baseUrl. Lookups for one channel
 * refetch channels.json and find the channel's category by id. init has to set baseUrl before any
 * fetch, and only getNotifyChannels waits for it through the latch.
 */
package data;

import android.content.Context;
import android.util.Log;

import com.quavemex.ikli.R;
import com.quavemex.ikli.models.AppUpdate;
import com.quavemex.ikli.models.BonusApp;
import com.quavemex.ikli.models.Category;
import com.quavemex.ikli.models.Channel;
import com.quavemex.ikli.models.ChannelInterface;
import com.quavemex.ikli.models.NotifyChannel;
import com.quavemex.ikli.models.ServerChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * Fetches the channel data from the backend. Every call blocks on the network, so callers run it
 * off the main thread. A failing backend gives an empty list or null, never an exception.
 */
public final class ChannelLoader {

    /**
     * Log tag of the warnings written when a list cannot be loaded.
     */
    public static final String TAG = "ChannelLoader";

    /**
     * The backend's address, ending in a slash. init takes it from the backend_url setting unless
     * it is already set.
     */
    public static volatile String baseUrl;

    /**
     * Opened by the first init; getNotifyChannels blocks on it so it does not fetch before baseUrl
     * is set. Later countDown calls leave it at zero.
     */
    private static final CountDownLatch INITIALIZED = new CountDownLatch(1);
    private static final Random RANDOM = new Random();

    private ChannelLoader() {
    }

    /**
     * May run more than once: the first baseUrl stays, and later calls only count down an already
     * open latch.
     */
    public static void init(Context context) {
        if (baseUrl == null) {
            baseUrl = context.getString(R.string.backend_url);
        }
        INITIALIZED.countDown();
    }

    /**
     * For each category a header, then its channels, in the backend's order.
     */
    public static List<ChannelInterface> getChannels(Context context) {
        List<ChannelInterface> items = new ArrayList<>();
        try {
            // Expected shape: an array of categories, each with an id, a title and a channels
            // array.
            JSONArray categories = new JSONArray(fetch("channels.json"));
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                items.add(new Category(category.getString("title")));
                JSONArray channels = category.getJSONArray("channels");
                for (int j = 0; j < channels.length(); j++) {
                    // Each channel is given the id of the category it is listed under.
                    items.add(toChannel(channels.getJSONObject(j), category.getInt("id")));
                }
            }
        } catch (IOException | JSONException e) {
            // Any failure, even in one entry, discards the channels parsed so far and returns an
            // empty list.
            Log.w(TAG, "No channels: " + e);
            return new ArrayList<>();
        }
        return items;
    }

    /**
     * Waits for the first init, since it may run on another thread at the same time.
     */
    public static List<NotifyChannel> getNotifyChannels() {
        List<NotifyChannel> notifyChannels = new ArrayList<>();
        try {
            // An interrupted wait is handled like a failed fetch and gives an empty list.
            INITIALIZED.await();
            JSONArray array = new JSONArray(fetch("notify.json"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                notifyChannels.add(new NotifyChannel(item.getString("message"), item.getInt("chanelId"),
                        item.getString("chanelTitle")));
            }
        } catch (IOException | JSONException | InterruptedException e) {
            Log.w(TAG, "No notify channels: " + e);
            return new ArrayList<>();
        }
        return notifyChannels;
    }

    public static AppUpdate getAppUpdate(Context context) {
        try {
            // update.json holds a single object, not an array; a failed fetch or a missing key
            // gives null.
            JSONObject update = new JSONObject(fetch("update.json"));
            return new AppUpdate(update.getString("linkDownload"), update.getInt("versionCode"),
                    update.getBoolean("mustUpdate"));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public static BonusApp getBonusApp(Context context) {
        try {
            JSONObject bonus = new JSONObject(fetch("bonus.json"));
            // Only the icon is resolved against baseUrl; linkDownload is kept as sent.
            return new BonusApp(resolve(bonus.getString("icon")), bonus.getString("message"),
                    bonus.getString("linkDownload"));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * A number from min to max, both included.
     */
    public static int randomIndex(int min, int max) {
        // For example min 2 and max 5: nextInt(4) gives 0 to 3, so the result is 2 to 5. A max
        // below min makes the bound zero or negative, which nextInt rejects with
        // IllegalArgumentException.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * The other channels of the category that holds this channel, found by the channel's id.
     */
    public static List<Channel> loadRelatedChannels(Context context, Channel channel) {
        List<Channel> related = new ArrayList<>();
        try {
            // The category is found from the channel's id, so channels.json is fetched again and
            // searched rather than using the stored category id.
            JSONObject category = categoryOf(channel.getId());
            // A channel no longer in the backend data gives an empty list.
            if (category != null) {
                JSONArray channels = category.getJSONArray("channels");
                for (int i = 0; i < channels.length(); i++) {
                    // Compared by id, so the channel itself and any entry with the same id are
                    // left out.
                    if (channels.getJSONObject(i).getInt("id") != channel.getId()) {
                        related.add(toChannel(channels.getJSONObject(i), category.getInt("id")));
                    }
                }
            }
        } catch (IOException | JSONException e) {
            return new ArrayList<>();
        }
        return related;
    }

    public static List<ServerChannel> loadServerChannels(Context context, Channel channel) {
        List<ServerChannel> servers = new ArrayList<>();
        try {
            JSONObject category = categoryOf(channel.getId());
            if (category != null) {
                JSONArray channels = category.getJSONArray("channels");
                // indexOf cannot return -1 here, since categoryOf only returns a category whose
                // channels contain this id.
                JSONArray array = channels.getJSONObject(indexOf(channels, channel.getId())).getJSONArray("servers");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject server = array.getJSONObject(i);
                    // Each server link is resolved against baseUrl; web tells whether it is a page
                    // for the WebView rather than a stream.
                    servers.add(new ServerChannel(server.getInt("id"), server.getString("name"),
                            resolve(server.getString("link")), server.getBoolean("web")));
                }
            }
        } catch (IOException | JSONException e) {
            return new ArrayList<>();
        }
        return servers;
    }

    /**
     * The URL a stream link leads to, redirects followed, when it answers with success; else null.
     */
    public static String getStreamUrl(ServerChannel serverChannel) {
        try {
            // HttpURLConnection follows redirects within the same protocol by default, so getURL
            // read after getResponseCode is the final address.
            HttpURLConnection connection = (HttpURLConnection) new URL(serverChannel.getLink()).openConnection();
            try {
                int code = connection.getResponseCode();
                // For example 200 or 204 give the final URL; 404, or a redirect that was not
                // followed, give null.
                return code >= 200 && code < 300 ? connection.getURL().toString() : null;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * True for null as well as empty, so a null from getStreamUrl also counts as invalid.
     */
    public static boolean isInvalid(String url) {
        return url == null || url.isEmpty();
    }

    /**
     * Tells the backend that this server does not play; true when it accepted the report.
     */
    public static boolean report(ServerChannel serverChannel) {
        try {
            // baseUrl ends in a slash, so the report goes to the report path under the backend
            // address.
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "report").openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    // The body is form-encoded as a single field; server 7, for example, sends
                    // server_id=7.
                    out.write(("server_id=" + serverChannel.getId()).getBytes(StandardCharsets.UTF_8));
                }
                // Only 200 counts as accepted; any other code, even another 2xx, gives false.
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static Channel toChannel(JSONObject channel, int categoryId) throws IOException, JSONException {
        return new Channel(channel.getInt("id"), categoryId, channel.getString("title"),
                resolve(channel.getString("image")), channel.getString("description"));
    }

    private static JSONObject categoryOf(int channelId) throws IOException, JSONException {
        JSONArray categories = new JSONArray(fetch("channels.json"));
        for (int i = 0; i < categories.length(); i++) {
            // The first category containing the id wins, so a channel listed in two categories
            // resolves to the earlier one.
            if (indexOf(categories.getJSONObject(i).getJSONArray("channels"), channelId) >= 0) {
                return categories.getJSONObject(i);
            }
        }
        return null;
    }

    private static int indexOf(JSONArray channels, int channelId) throws JSONException {
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getInt("id") == channelId) {
                return i;
            }
        }
        // -1 when the id is absent; categoryOf tests for it with >= 0.
        return -1;
    }

    /**
     * The backend may give links relative to its own address.
     */
    private static String resolve(String link) throws IOException {
        // A relative link such as img/a.png is appended to baseUrl's path, and a full URL is kept
        // as it is; this relies on baseUrl ending in a slash, since URL resolution otherwise
        // replaces its last path segment.
        return new URL(new URL(baseUrl), link).toString();
    }

    private static String fetch(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            // Any status but 200 fails the fetch, so callers fall back to their empty list or
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + ": HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Reads in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // Runs in finally, so the connection is released after the body is read or after an
            // error.
            connection.disconnect();
        }
    }
}
