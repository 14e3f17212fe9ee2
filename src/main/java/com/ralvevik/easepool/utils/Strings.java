/*
 * Supplies a fixed server base address per instance and a static sender id string.
 */
package com.ralvevik.easepool.utils;

public class Strings {


    String url = "http://www.rideshare.example/android/";

    static final String senderId = "sender_id";

    public String getUrl() {
        return url;
    }

    public static String getSenderId() {
        return senderId;
    }
}
