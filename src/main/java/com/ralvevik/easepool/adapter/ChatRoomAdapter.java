/*
 * Feeds a ListView one row per chat room from a list the caller owns and may change. Rows are
 * inflated once and reused, and each bind sets the partner name and the formatted start time.
 */
package com.ralvevik.easepool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvevik.easepool.R;
import com.ralvevik.easepool.model.ItemRoom;
import com.ralvevik.easepool.utils.Universal;

import java.util.ArrayList;

/**
 * Chat history rows: the partner's name and when the room was last opened. Shows the caller's
 * list itself, so sorting it and calling notifyDataSetChanged reorders the rows.
 */
public class ChatRoomAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final ArrayList<ItemRoom> mRooms;

    public ChatRoomAdapter(Context context, ArrayList<ItemRoom> rooms) {
        mInflater = LayoutInflater.from(context);
        mRooms = rooms;
    }

    @Override
    public int getCount() {
        return mRooms.size();
    }

    @Override
    public ItemRoom getItem(int position) {
        return mRooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_chat_room, parent, false);
        }
        // getStartTime parses the stored text to a Long, and String.valueOf turns it back into
        // digits for Universal.convertToDate; text that isn't a whole number throws here.
        ItemRoom room = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvRoomName)).setText(room.getSenderName());
        ((TextView) convertView.findViewById(R.id.tvRoomTime))
                .setText(Universal.convertToDate(String.valueOf(room.getStartTime())));
        return convertView;
    }
}
