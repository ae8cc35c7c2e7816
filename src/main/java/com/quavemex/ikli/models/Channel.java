/*
 * Immutable channel record that also crosses screens as an Android Bundle: toBundle writes all
 * five fields under fixed keys and fromBundle reads the same keys back, so the two methods must
 * change together.
 */
package com.quavemex.ikli.models;

import android.os.Bundle;

public class Channel implements ChannelInterface {

    private final int id;
    private final int categoryId;
    private final String title;
    private final String image;
    private final String description;

    public Channel(int id, int categoryId, String title, String image, String description) {
        this.id = id;
        this.categoryId = categoryId;
        this.title = title;
        this.image = image;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    /**
     * Packs every field, including categoryId and description, which have no getters here, so the
     * receiving screen can rebuild the whole channel.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("category_id", categoryId);
        bundle.putString("title", title);
        bundle.putString("image", image);
        bundle.putString("description", description);
        return bundle;
    }

    /**
     * A key missing from the bundle yields 0 for the ids and null for the strings rather than an
     * error.
     */
    public static Channel fromBundle(Bundle bundle) {
        return new Channel(bundle.getInt("id"), bundle.getInt("category_id"), bundle.getString("title"),
                bundle.getString("image"), bundle.getString("description"));
    }
}
