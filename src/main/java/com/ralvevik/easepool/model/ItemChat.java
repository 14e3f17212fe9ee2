/*
 * Mutable bean for a chat message: each field is a String set by its setter and read back
 * unchanged. Fields start null and nothing checks them, so a reader must handle any field that was
 * never set.
 */
package com.ralvevik.easepool.model;

/**
 * One chat message as stored in the local database.
 */
public class ItemChat {

    /**
     * Every value, the time and type included, is kept as text; callers convert it as they need.
     */
    private String id;
    private String roomId;
    private String message;
    /**
     * Sender and receiver are each kept as both an id and a name, set separately, so the two can
     * fall out of step if only one is updated.
     */
    private String senderId;
    private String receiverId;
    private String senderName;
    private String receiverName;
    private String time;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
