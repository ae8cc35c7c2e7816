/*
 * Adapter for the main grid over a mixed list of ChannelInterface items. getItemViewType tells
 * Channel entries from everything else, onCreateViewHolder inflates a header row or a
 * ChannelHolder for that type, and onBindViewHolder casts back by holder kind. The list is held as
 * given, not copied, so whoever changes it must notify the adapter.
 */
package com.quavemex.ikli.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavemex.ikli.R;
import com.quavemex.ikli.models.Channel;
import com.quavemex.ikli.models.ChannelInterface;

import image.ImageLoader;

import java.util.List;

/**
 * The channel grid: a category header (view type 0) shows its title, a channel (view type 1) its
 * title and image, and a tap on a channel goes to the ItemChannelListener.
 */
public class AdapterChannel extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ChannelInterface> items;
    private final LayoutInflater inflater;
    private ItemChannelListener itemChannelListener;

    public AdapterChannel(List<ChannelInterface> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Callback for channel taps; header rows never reach it, since only ChannelHolder rows get a
     * click listener.
     */
    public interface ItemChannelListener {
        void onItemChannelClick(Channel channel);
    }

    public void setItemChannelListener(ItemChannelListener itemChannelListener) {
        this.itemChannelListener = itemChannelListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a Channel, not only a Category, is drawn as a header row.
        return items.get(position) instanceof Channel ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // A header needs no fields of its own, so an empty anonymous ViewHolder wraps the
            // inflated item_category view, whose root must be a TextView for the cast in
            // onBindViewHolder.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_category, parent, false)) {
            };
        }
        return new ChannelHolder(inflater.inflate(R.layout.item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChannelInterface item = items.get(position);
        // The holder kind decides the branch; it agrees with the item because both come from
        // getItemViewType for this position.
        if (holder instanceof ChannelHolder) {
            ((ChannelHolder) holder).bind((Channel) item);
            // The listener field is read when the tap happens, so a listener set after binding
            // still receives it; with none set the tap is ignored.
            holder.itemView.setOnClickListener(view -> {
                if (itemChannelListener != null) {
                    itemChannelListener.onItemChannelClick((Channel) item);
                }
            });
        } else {
            ((TextView) holder.itemView).setText(item.getTitle());
        }
    }

    /**
     * A channel cell: its title and image.
     */
    public static class ChannelHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final ImageView image;

        public ChannelHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            image = itemView.findViewById(R.id.img_channel);
        }

        public void bind(Channel channel) {
            title.setText(channel.getTitle());
            // The channel's image is loaded through ImageLoader, with the placeholder drawable
            // shown until it arrives.
            ImageLoader.with().load(channel.getImage()).placeholder(R.drawable.placeholder).into(image);
        }
    }
}
