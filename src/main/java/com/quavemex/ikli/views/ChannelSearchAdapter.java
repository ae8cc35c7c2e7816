/*
 * Adapter for the search results, reusing AdapterChannel.ChannelHolder and the item_channel layout
 * so results look like grid cells. Unlike the grid, it reports a tap as a view and a position, and
 * the caller maps that position back to a channel with getItem.
 */
package com.quavemex.ikli.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavemex.ikli.R;
import com.quavemex.ikli.models.Channel;

import java.util.List;

/**
 * The search results, with the channel grid's cells; a tap reports the view and its position.
 */
public class ChannelSearchAdapter extends RecyclerView.Adapter<AdapterChannel.ChannelHolder> {

    private final List<Channel> channels;
    private final LayoutInflater inflater;
    private ItemClickListener clickListener;

    public ChannelSearchAdapter(Context context, List<Channel> channels) {
        this.channels = channels;
        this.inflater = LayoutInflater.from(context);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Pairs with ItemClickListener: the position handed to onItemClick indexes this same list.
     */
    public Channel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @NonNull
    @Override
    public AdapterChannel.ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AdapterChannel.ChannelHolder(inflater.inflate(R.layout.item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterChannel.ChannelHolder holder, int position) {
        holder.bind(channels.get(position));
        holder.itemView.setOnClickListener(view -> {
            if (clickListener != null) {
                // getAdapterPosition is read at tap time rather than the bound position, so it
                // stays correct if rows moved after binding; it is RecyclerView.NO_POSITION when
                // the row is no longer in the adapter.
                clickListener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }
}
