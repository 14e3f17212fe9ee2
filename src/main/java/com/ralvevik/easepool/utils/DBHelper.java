/*
 * Stores chat messages and chat rooms in a local SQLite database with two tables whose columns are
 * all TEXT and which have no primary key or unique constraint. SQLiteOpenHelper creates both
 * tables on first open, and any upgrade drops and recreates them, losing stored rows. Each method
 * fetches the database, runs one insert, update, delete or query, and maps rows to or from
 * ItemChat and ItemRoom objects. Every id comparison uses COLLATE NOCASE, so ids differing only in
 * letter case are treated as equal. addChat skips a message already stored for the same room and
 * id, while the batch inserts and addRoom do no such check.
 */
package com.ralvevik.easepool.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralvevik.easepool.model.ItemChat;
import com.ralvevik.easepool.model.ItemRoom;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "easepool_manseta.db";

    /**
     * Each chat row also carries a room_id column, named with the room table's key constant, which
     * is what links a message to its room for getAllChatForRoom, isChatExists and
     * deleteChat(roomId).
     */
    private static final String TABLE_CHAT = "tbl_chat";
    private static final String TABLE_ROOM = "tbl_room";

    // Chat Table Columns names
    private final String KEY_ID = "message_id";
    private final String KEY_MESSAGE = "message";
    private final String KEY_SENDER_ID = "sender_id";
    private final String KEY_RECEIVER_ID = "receiver_id";
    private final String KEY_SENDER_NAME = "sender_name";
    private final String KEY_RECEIVER_NAME = "receiver_name";
    private final String KEY_TIME = "message_time";
    private final String KEY_TYPE = "message_type";

    // Room Table Columns names
    private final String KEY_ROOM_ID = "room_id";
    private final String KEY_ROOM_NAME = "name";
    private final String KEY_ROOM_SENDER_ID = "room_sender_id";
    private final String KEY_ROOM_SENDER_NAME = "room_sender_name";
    private final String KEY_ROOM_RECEIVER_ID = "room_receiver_id";
    private final String KEY_ROOM_RECEIVER_NAME = "room_receiver_name";
    private final String KEY_ROOM_START_TIME = "room_start_time";
    private final String KEY_ROOM_END_TIME = "room_end_time";
    private final String KEY_ROOM_LAST_SMS = "room_last_sms";
    private Context context;

    public DBHelper(Context context) {
        // Passing the version lets the framework call onCreate when no database file exists yet,
        // or onUpgrade when the stored version is older than 3.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("dbCreated", "onCreate");
        // Column order here does not matter to the readers, because every getter below looks
        // columns up by name with getColumnIndex.
        String CREATE_CHAT_TABLE = "CREATE TABLE " + TABLE_CHAT + "(" +
                KEY_ID + " TEXT," + KEY_MESSAGE + " TEXT," +
                KEY_RECEIVER_ID + " TEXT," + KEY_ROOM_ID + " TEXT," + KEY_SENDER_ID + " TEXT,"
                + KEY_RECEIVER_NAME + " TEXT," + KEY_SENDER_NAME + " TEXT,"
                + KEY_TIME + " TEXT," + KEY_TYPE + " TEXT)";
        db.execSQL(CREATE_CHAT_TABLE);
        String CREATE_ROOM_TABLE = "CREATE TABLE " + TABLE_ROOM + "(" +
                KEY_ROOM_ID + " TEXT," + KEY_ROOM_NAME + " TEXT," +
                KEY_ROOM_RECEIVER_ID + " TEXT," + KEY_ROOM_SENDER_ID + " TEXT,"
                + KEY_ROOM_RECEIVER_NAME + " TEXT," + KEY_ROOM_SENDER_NAME + " TEXT,"
                + KEY_ROOM_LAST_SMS + " TEXT," + KEY_ROOM_START_TIME + " TEXT,"
                + KEY_ROOM_END_TIME + " TEXT)";
        db.execSQL(CREATE_ROOM_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped before onCreate rebuilds them, so an upgrade from any older
        // version discards all stored chats and rooms; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROOM);
        onCreate(db);
    }

    /**
     * Returns 0 when a message with the same room and id is already stored; otherwise returns the
     * rowid from insert cast to int, or -1 if the insert fails. Example: adding room "R1", id "m5"
     * twice stores one row, and the second call returns 0.
     */
    public int addChat(ItemChat itemChat) {
        int val = 0;
        // isChatExists opens and closes the database itself, so the writable handle is fetched
        // only after that check has finished.
        if (!isChatExists(itemChat.getRoomId(), itemChat.getId())) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_ID, itemChat.getId());
            values.put(KEY_ROOM_ID, itemChat.getRoomId());
            values.put(KEY_MESSAGE, itemChat.getMessage());
            values.put(KEY_RECEIVER_ID, itemChat.getReceiverId());
            values.put(KEY_SENDER_ID, itemChat.getSenderId());
            values.put(KEY_RECEIVER_NAME, itemChat.getReceiverName());
            values.put(KEY_SENDER_NAME, itemChat.getSenderName());
            values.put(KEY_TIME, itemChat.getTime());
            values.put(KEY_TYPE, itemChat.getType());
            MyLog.e("TIME ADDED " + itemChat.getTime() + " MessageId: " + itemChat.getId());
            val = (int) db.insert(TABLE_CHAT, null, values);
            db.close();
        }
        return val;
    }

    /**
     * Inserts unconditionally, so calling it twice with the same id leaves two rows; a caller that
     * wants one row per room has to check isRoomExists and use updateRoom for an existing id.
     */
    public int addRoom(ItemRoom itemRoom) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ROOM_ID, itemRoom.getId());
        values.put(KEY_ROOM_NAME, itemRoom.getName());
        values.put(KEY_ROOM_END_TIME, itemRoom.getEndTime());
        values.put(KEY_ROOM_START_TIME, itemRoom.getStartTime());
        values.put(KEY_ROOM_LAST_SMS, itemRoom.getLastSMS());
        values.put(KEY_ROOM_RECEIVER_ID, itemRoom.getReceiverId());
        values.put(KEY_ROOM_RECEIVER_NAME, itemRoom.getReceiverName());
        values.put(KEY_ROOM_SENDER_ID, itemRoom.getSenderId());
        values.put(KEY_ROOM_SENDER_NAME, itemRoom.getSenderName());
        MyLog.e("TIME ROOM ADDED " + itemRoom.getStartTime());
        int val = (int) db.insert(TABLE_ROOM, null, values);
        db.close();
        return val;
    }

    /**
     * Rewrites every column except room_id on all rows whose id matches ignoring case, and returns
     * how many rows changed, 0 when the room is not stored. A null from any getter is written as
     * NULL over the stored value.
     */
    public int updateRoom(ItemRoom itemRoom) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ROOM_NAME, itemRoom.getName());
        values.put(KEY_ROOM_END_TIME, itemRoom.getEndTime());
        values.put(KEY_ROOM_START_TIME, itemRoom.getStartTime());
        values.put(KEY_ROOM_LAST_SMS, itemRoom.getLastSMS());
        values.put(KEY_ROOM_RECEIVER_ID, itemRoom.getReceiverId());
        values.put(KEY_ROOM_RECEIVER_NAME, itemRoom.getReceiverName());
        values.put(KEY_ROOM_SENDER_ID, itemRoom.getSenderId());
        values.put(KEY_ROOM_SENDER_NAME, itemRoom.getSenderName());
        // NOCASE folds only ASCII letters, so "room7" matches "ROOM7" but accented letters must
        // match exactly.
        int val = db.update(TABLE_ROOM, values, KEY_ROOM_ID + " = ? COLLATE NOCASE", new String[]{itemRoom.getId()});
        db.close();
        return val;
    }

    /**
     * Returns true for one or more matching rows, so a room inserted twice by addRoom still
     * reports true.
     */
    public boolean isRoomExists(String roomId) {
        boolean isRoomExists;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_ROOM, null, KEY_ROOM_ID + " = ? COLLATE NOCASE",
                new String[]{roomId},
                null, null, null, null);
        cursor.moveToFirst();
        // The answer comes from getCount alone, so the result of moveToFirst above has no effect
        // on it.
        if (cursor.getCount() > 0) {
            isRoomExists = true;
        } else {
            isRoomExists = false;
        }
        cursor.close();
        db.close();
        return isRoomExists;
    }

    /**
     * Both the room id and the message id must match; example: message "m5" stored in room "R1" is
     * not found when checking room "R2", so addChat would store it again there.
     */
    public boolean isChatExists(String roomId, String chatId) {
        boolean isChatExists;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_CHAT, null, KEY_ROOM_ID + " = ? COLLATE NOCASE AND " +
                        KEY_ID + " = ? COLLATE NOCASE",
                new String[]{roomId, chatId},
                null, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            isChatExists = true;
        } else {
            isChatExists = false;
        }
        MyLog.e("TotalCount: " + cursor.getCount() + " chatId: " + chatId + " RoomId: " + roomId);
        cursor.close();
        db.close();
        return isChatExists;
    }

    public int deleteChat() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_CHAT, null, null);
    }

    /**
     * Removes only the messages of one room; the room row stays until deleteRoom is called for the
     * same id.
     */
    public int deleteChat(String roomId) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_CHAT, KEY_ROOM_ID + " = ? COLLATE NOCASE", new String[]{roomId});
    }

    /**
     * Removes the room row or rows but leaves that room's messages in the chat table.
     */
    public int deleteRoom(String roomId) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_ROOM, KEY_ROOM_ID + " = ? COLLATE NOCASE", new
                String[]{roomId});
    }

    /**
     * Empties the room table; chat rows are untouched.
     */
    public int deleteRooms() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_ROOM, null, null);
    }

    /**
     * Returns every chat row in the order SQLite yields them, since no ORDER BY is given; an empty
     * table gives an empty list because moveToFirst returns false.
     */
    public ArrayList<ItemChat> getAllChat() {
        ArrayList<ItemChat> chats = new ArrayList<ItemChat>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Select All Query
        Cursor cursor = db.query(TABLE_CHAT, null, null, null, null, null, null, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ItemChat itemChat = new ItemChat();
                itemChat.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                itemChat.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
                itemChat.setReceiverId(cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_ID)));
                itemChat.setSenderId(cursor.getString(cursor.getColumnIndex(KEY_SENDER_ID)));
                itemChat.setReceiverName(cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_NAME)));
                itemChat.setSenderName(cursor.getString(cursor.getColumnIndex(KEY_SENDER_NAME)));
                itemChat.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
                itemChat.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
                itemChat.setRoomId(cursor.getString(cursor.getColumnIndex(KEY_ROOM_ID)));
                MyLog.e("TIME GET " + itemChat.getTime());
                chats.add(itemChat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return chats;
    }

    /**
     * Matches messages between the two users in either direction, whatever room they belong to;
     * example: sender "A", receiver "B" returns rows sent A to B and rows sent B to A. The bound
     * values follow the four placeholders in order: receiver, sender, then sender, receiver.
     */
    public ArrayList<ItemChat> getAllChat(String senderId, String receiverId) {
        ArrayList<ItemChat> chats = new ArrayList<ItemChat>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Messages exchanged between the two users, in either direction
        Cursor cursor = db.query(TABLE_CHAT, null,
                "(" + KEY_RECEIVER_ID + " = ? COLLATE NOCASE AND " + KEY_SENDER_ID + " = ? COLLATE NOCASE)" +
                        " OR " +
                        "(" + KEY_RECEIVER_ID + " = ? COLLATE NOCASE AND " + KEY_SENDER_ID + " = ? COLLATE NOCASE)",
                new String[]{receiverId, senderId, senderId, receiverId},
                null, null, null, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ItemChat itemChat = new ItemChat();
                itemChat.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                itemChat.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
                itemChat.setReceiverId(cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_ID)));
                itemChat.setSenderId(cursor.getString(cursor.getColumnIndex(KEY_SENDER_ID)));
                itemChat.setReceiverName(cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_NAME)));
                itemChat.setSenderName(cursor.getString(cursor.getColumnIndex(KEY_SENDER_NAME)));
                itemChat.setRoomId(cursor.getString(cursor.getColumnIndex(KEY_ROOM_ID)));
                itemChat.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
                itemChat.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
                chats.add(itemChat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return chats;
    }

    /**
     * Returns the room's messages unsorted, in the order SQLite yields them; an unknown room id
     * gives an empty list.
     */
    public ArrayList<ItemChat> getAllChatForRoom(String roomId) {
        ArrayList<ItemChat> chats = new ArrayList<ItemChat>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_CHAT, null, KEY_ROOM_ID + " = ? COLLATE NOCASE",
                new String[]{roomId},
                null, null, null, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ItemChat itemChat = new ItemChat();
                itemChat.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                itemChat.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
                itemChat.setReceiverId(cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_ID)));
                itemChat.setSenderId(cursor.getString(cursor.getColumnIndex(KEY_SENDER_ID)));
                itemChat.setReceiverName(cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_NAME)));
                itemChat.setSenderName(cursor.getString(cursor.getColumnIndex(KEY_SENDER_NAME)));
                itemChat.setRoomId(cursor.getString(cursor.getColumnIndex(KEY_ROOM_ID)));
                itemChat.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
                itemChat.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
                chats.add(itemChat);
                MyLog.e("GET As " + itemChat.getTime());
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return chats;
    }

    /**
     * Returns every stored room, including duplicate rows for one id, with no ordering applied.
     */
    public ArrayList<ItemRoom> getAllRooms() {
        ArrayList<ItemRoom> rooms = new ArrayList<ItemRoom>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Select All Query
        Cursor cursor = db.query(TABLE_ROOM, null, null, null, null, null, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ItemRoom itemRoom = new ItemRoom();
                itemRoom.setId(cursor.getString(cursor.getColumnIndex(KEY_ROOM_ID)));
                itemRoom.setName(cursor.getString(cursor.getColumnIndex(KEY_ROOM_NAME)));
                itemRoom.setReceiverName(cursor.getString(cursor.getColumnIndex(KEY_ROOM_RECEIVER_NAME)));
                itemRoom.setSenderName(cursor.getString(cursor.getColumnIndex(KEY_ROOM_SENDER_NAME)));
                itemRoom.setReceiverId(cursor.getString(cursor.getColumnIndex(KEY_ROOM_RECEIVER_ID)));
                itemRoom.setSenderId(cursor.getString(cursor.getColumnIndex(KEY_ROOM_SENDER_ID)));
                itemRoom.setStartTime(cursor.getString(cursor.getColumnIndex(KEY_ROOM_START_TIME)));
                itemRoom.setEndTime(cursor.getString(cursor.getColumnIndex(KEY_ROOM_END_TIME)));
                itemRoom.setLastSMS(cursor.getString(cursor.getColumnIndex(KEY_ROOM_LAST_SMS)));
                rooms.add(itemRoom);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return rooms;
    }

    /**
     * Selects only rooms where the given user is stored as receiver; rooms in which that user is
     * the sender are not returned.
     */
    public ArrayList<ItemRoom> getAllRooms(String userId) {
        ArrayList<ItemRoom> rooms = new ArrayList<ItemRoom>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_ROOM, null, KEY_ROOM_RECEIVER_ID + " = ? COLLATE NOCASE",
                new String[]{userId},
                null, null, null, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ItemRoom itemRoom = new ItemRoom();
                itemRoom.setId(cursor.getString(cursor.getColumnIndex(KEY_ROOM_ID)));
                itemRoom.setName(cursor.getString(cursor.getColumnIndex(KEY_ROOM_NAME)));
                itemRoom.setReceiverName(cursor.getString(cursor.getColumnIndex(KEY_ROOM_RECEIVER_NAME)));
                itemRoom.setSenderName(cursor.getString(cursor.getColumnIndex(KEY_ROOM_SENDER_NAME)));
                itemRoom.setReceiverId(cursor.getString(cursor.getColumnIndex(KEY_ROOM_RECEIVER_ID)));
                itemRoom.setSenderId(cursor.getString(cursor.getColumnIndex(KEY_ROOM_SENDER_ID)));
                itemRoom.setStartTime(cursor.getString(cursor.getColumnIndex(KEY_ROOM_START_TIME)));
                itemRoom.setEndTime(cursor.getString(cursor.getColumnIndex(KEY_ROOM_END_TIME)));
                itemRoom.setLastSMS(cursor.getString(cursor.getColumnIndex(KEY_ROOM_LAST_SMS)));
                rooms.add(itemRoom);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return rooms;
    }

    /**
     * Inserts every element on one open handle without the duplicate check that addChat does, and
     * without a transaction, so each insert commits on its own. The return value is the rowid of
     * the last insert only: -1 if that one failed, and 0 for an empty list.
     */
    public int addChats(ArrayList<ItemChat> listChats) {
        SQLiteDatabase db = this.getWritableDatabase();
        int val = 0;
        for (int i = 0; i < listChats.size(); i++) {
            ItemChat itemChat = listChats.get(i);
            ContentValues values = new ContentValues();
            values.put(KEY_ID, itemChat.getId());
            values.put(KEY_MESSAGE, itemChat.getMessage());
            values.put(KEY_RECEIVER_ID, itemChat.getReceiverId());
            values.put(KEY_SENDER_ID, itemChat.getSenderId());
            values.put(KEY_TIME, itemChat.getTime());
            values.put(KEY_TYPE, itemChat.getType());
            values.put(KEY_RECEIVER_NAME, itemChat.getReceiverName());
            values.put(KEY_SENDER_NAME, itemChat.getSenderName());
            values.put(KEY_ROOM_ID, itemChat.getRoomId());
            // Each iteration overwrites val, so an earlier failed insert is not visible in the
            // result.
            val = (int) db.insert(TABLE_CHAT, null, values);
        }
        db.close();
        return val;
    }

    /**
     * Same pattern as addChats for rooms: no existence check, no transaction, and only the last
     * insert's rowid (or 0 for an empty list) is returned.
     */
    public int addRooms(ArrayList<ItemRoom> listRooms) {
        SQLiteDatabase db = this.getWritableDatabase();
        int val = 0;
        for (int i = 0; i < listRooms.size(); i++) {
            ItemRoom itemRoom = listRooms.get(i);
            ContentValues values = new ContentValues();
            values.put(KEY_ROOM_ID, itemRoom.getId());
            values.put(KEY_ROOM_START_TIME, itemRoom.getStartTime());
            values.put(KEY_ROOM_NAME, itemRoom.getName());
            values.put(KEY_ROOM_END_TIME, itemRoom.getEndTime());
            values.put(KEY_ROOM_RECEIVER_ID, itemRoom.getReceiverId());
            values.put(KEY_ROOM_SENDER_ID, itemRoom.getSenderId());
            values.put(KEY_ROOM_RECEIVER_NAME, itemRoom.getReceiverName());
            values.put(KEY_ROOM_SENDER_NAME, itemRoom.getSenderName());
            values.put(KEY_ROOM_LAST_SMS, itemRoom.getLastSMS());
            val = (int) db.insert(TABLE_ROOM, null, values);
        }
        db.close();
        return val;
    }
}
