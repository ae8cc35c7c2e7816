package com.quavemex.ikli.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavemex.ikli.models.ServerChannel;

import java.util.List;

/**
 * The server spinner's adapter: each row is a TextView with the server's name, made here, so the
 * resource given is not used.
 */
public class ServerChannelAdapter extends ArrayAdapter<ServerChannel> {

    public ServerChannelAdapter(Context context, int resource, List<ServerChannel> servers) {
        super(context, resource, servers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
