/*
 * Shows the user's chat rooms as a list, newest first, and opens a chat when a row is tapped.
 * onAttach builds the database helper and preferences from the attaching context. onCreateView
 * then loads rooms for the stored mobile number on a background thread and passes the result to
 * the UI thread, which shows either the list or a "No Chats" message. The room list is shared by
 * the loader, the click handler and refreshList, which sorts it in place and redraws the adapter.
 */
package com.ralvevik.easepool.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvevik.easepool.ChatLoginActivity;
import com.ralvevik.easepool.R;
import com.ralvevik.easepool.adapter.ChatRoomAdapter;
import com.ralvevik.easepool.model.ItemRoom;
import com.ralvevik.easepool.utils.DBHelper;
import com.ralvevik.easepool.utils.MyPreferences;
import com.ralvevik.easepool.utils.Universal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChatHistoryFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so the loader and the click handler can use
     * it and cast it to Activity.
     */
    private Context mContext;
    private ProgressBar pBar;
    private MyPreferences myPreferences;
    private ListView listView;
    private DBHelper mDatabase;
    private TextView tvEmpty;
    private ArrayList<ItemRoom> listRooms;
    private ChatRoomAdapter mAdapter;

    public ChatHistoryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mDatabase = new DBHelper(mContext);
        myPreferences = new MyPreferences(mContext);
    }

    public static ChatHistoryFragment newInstance() {
        ChatHistoryFragment fragment = new ChatHistoryFragment();
        return fragment;
    }

    private Thread mThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat_history, container, false);
        listView = (ListView) view.findViewById(R.id.list_view_room);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        pBar = (ProgressBar) view.findViewById(R.id.pBar);

        // The progress bar stays visible until the loader thread posts its result, and the empty
        // text stays hidden unless that result has no rooms.
        tvEmpty.setVisibility(View.GONE);
        pBar.setVisibility(View.VISIBLE);

        // The database query runs off the UI thread, and every view change goes through
        // runOnUiThread because views may only be touched on the UI thread.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                listRooms = mDatabase.getAllRooms(myPreferences.getMobileNo());
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pBar.setVisibility(View.GONE);
                        if (listRooms.size() > 0) {
                            mAdapter = new ChatRoomAdapter(mContext, listRooms);
                            listView.setAdapter(mAdapter);
                            listView.setVisibility(View.VISIBLE);

                            // Sorts the freshly loaded rooms by start time before the list first
                            // draws.
                            refreshList();

                        } else {
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("No Chats");
                            listView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        mThread.start();


        // Rows exist only when the adapter was set with a non-empty list, so position always
        // indexes listRooms.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView a, View v, int position, long id) {


                // The chat screen receives the room's sender name and sender id under the extras
                // "userName" and "ToMobNo".
                Intent intentActual = new Intent(mContext, ChatLoginActivity.class);
                intentActual.putExtra("userName", listRooms.get(position).getSenderName());
                intentActual.putExtra("ToMobNo", listRooms.get(position).getSenderId());

                startActivity(intentActual);

                // Stamping the tapped room with the current time and then sorting moves that room
                // to the top.
                listRooms.get(position).setStartTime(Universal.getTimeStamp());
                refreshList();

            }
        });

        return view;
    }

    /**
     * Sorts listRooms in place by start time, newest first, because o2 is compared to o1, then
     * redraws through mAdapter, so it may only run after the adapter exists. Example: start times
     * 100, 300, 200 become 300, 200, 100.
     */
    private void refreshList() {
        Collections.sort(listRooms, new Comparator<ItemRoom>() {
            @Override
            public int compare(ItemRoom o1, ItemRoom o2) {
                return o2.getStartTime().compareTo(o1.getStartTime());
            }
        });

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Compares its own date-time with a room's start time using Long.compareTo, giving a negative
     * result when its own value is earlier; setDateTime must be called first.
     */
    public static class MyObject implements Comparable<ItemRoom> {

        private Long dateTime;

        public Long getDateTime() {
            return dateTime;
        }

        public void setDateTime(Long datetime) {
            this.dateTime = datetime;
        }

        @Override
        public int compareTo(ItemRoom o) {
            return getDateTime().compareTo(o.getStartTime());
        }

    }
}
