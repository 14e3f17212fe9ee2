// Stand-in for the Sinch SDK (not served): only the members this app calls, working in this process.
package com.sinch.android.rtc;

import com.sinch.android.rtc.messaging.MessageClient;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A chat client for one user id. While started, messages sent in this process to that user id
 * reach its message client.
 */
public class SinchClient {

    private static final ConcurrentHashMap<String, SinchClient> STARTED = new ConcurrentHashMap<>();

    private final String userId;
    private final MessageClient messageClient;

    public SinchClient(String userId) {
        this.userId = userId;
        this.messageClient = new MessageClient(this);
    }

    /**
     * The started client of this user id, or null when that user is not online.
     */
    public static SinchClient getStartedClient(String userId) {
        return STARTED.get(userId);
    }

    public String getUserId() {
        return userId;
    }

    public void start() {
        STARTED.put(userId, this);
    }

    public void terminate() {
        STARTED.remove(userId, this);
    }

    public boolean isStarted() {
        return STARTED.get(userId) == this;
    }

    public MessageClient getMessageClient() {
        return messageClient;
    }
}
