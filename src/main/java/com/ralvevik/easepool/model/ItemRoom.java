/*
 * Mutable bean for a chat room row, with every field stored as text and set by its setter. Only
 * the start time is converted on read, through getStartTime.
 */
package com.ralvevik.easepool.model;

/**
 * One chat room (a conversation with one partner) as stored in the local database. The start
 * time is a Unix timestamp in seconds, kept as text.
 */
public class ItemRoom {

    private String id;
    private String name;
    private String senderId;
    private String senderName;
    private String receiverId;
    private String receiverName;
    private String startTime;
    /**
     * Unlike the start time, the end time is returned as the stored text.
     */
    private String endTime;
    private String lastSMS;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public Long getStartTime() {
        // Parses on each call: null or non-digit text such as "12.5" throws NumberFormatException,
        // while "1500000000" gives 1500000000L.
        return Long.valueOf(startTime);
    }

    public void setStartTime(String startTime) {
        // Stored unchecked, so a bad value fails only later, when getStartTime reads it.
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLastSMS() {
        return lastSMS;
    }

    public void setLastSMS(String lastSMS) {
        this.lastSMS = lastSMS;
    }
}
