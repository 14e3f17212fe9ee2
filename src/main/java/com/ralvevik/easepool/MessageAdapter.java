/*
 * Holds one conversation's messages for a ListView and picks a left or right bubble layout for
 * each message. Messages and their directions sit in two parallel lists that addMessage grows
 * together, so index i in one list matches index i in the other.
 */
package com.ralvevik.easepool;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sinch.android.rtc.messaging.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The messages of one conversation; direction 0 is incoming (left), 1 is outgoing (right).
 */
public class MessageAdapter extends BaseAdapter {

    private final List<Message> mMessages = new ArrayList<>();
    private final List<Integer> mDirections = new ArrayList<>();
    private final LayoutInflater mInflater;
    private final DateFormat mFormatter = new SimpleDateFormat("dd MMM, HH:mm");

    public MessageAdapter(Activity activity) {
        mInflater = activity.getLayoutInflater();
    }

    /**
     * Appends in arrival order and refreshes the list. Direction must be 0 or 1, because
     * getItemViewType returns it and the framework accepts only view types below getViewTypeCount.
     */
    public void addMessage(Message message, int direction) {
        mMessages.add(message);
        mDirections.add(direction);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Message getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mDirections.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The framework hands back only a recycled view of the same type, so a reused view already
        // has the right bubble layout and only its text needs setting.
        if (convertView == null) {
            int layout = getItemViewType(position) == 1 ? R.layout.message_right : R.layout.message_left;
            convertView = mInflater.inflate(layout, parent, false);
        }
        Message message = getItem(position);
        Date time = message.getTimestamp();
        ((TextView) convertView.findViewById(R.id.txtText)).setText(message.getTextBody());
        ((TextView) convertView.findViewById(R.id.txtDate)).setText(time == null ? "" : mFormatter.format(time));
        return convertView;
    }
}
