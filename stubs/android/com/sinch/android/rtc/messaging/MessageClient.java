// Stand-in for the Sinch SDK (not served): only the members this app calls, working in this process.
package com.sinch.android.rtc.messaging;

import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchError;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends text messages from its client's user to other user ids. A recipient whose client is
 * started gets the message at once; for any other the sender's listeners are asked to push it.
 * Listeners are called on the main thread.
 */
public class MessageClient {

    private final SinchClient client;
    private final List<MessageClientListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MessageClient(SinchClient client) {
        this.client = client;
    }

    public void addMessageClientListener(MessageClientListener listener) {
        listeners.add(listener);
    }

    public void removeMessageClientListener(MessageClientListener listener) {
        listeners.remove(listener);
    }

    public void send(final String recipientId, String textBody) {
        final Message message = new TextMessage(UUID.randomUUID().toString(), client.getUserId(),
                recipientId, textBody, new Date());
        final boolean started = client.isStarted();
        // The recipient is looked up only among clients started in this process, whereas the Sinch
        // SDK carries messages through its service. A recipient online elsewhere therefore counts
        // as offline here, and the sender's listeners get onShouldSendPushData.
        final SinchClient recipient = SinchClient.getStartedClient(recipientId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    MessageFailureInfo info = new MessageFailureInfo(new SinchError("Client not started"));
                    for (MessageClientListener l : listeners) {
                        l.onMessageFailed(MessageClient.this, message, info);
                    }
                    return;
                }
                for (MessageClientListener l : listeners) {
                    l.onMessageSent(MessageClient.this, message, recipientId);
                }
                if (recipient == null) {
                    List<PushPair> pushPairs = Collections.singletonList(new PushPair());
                    for (MessageClientListener l : listeners) {
                        l.onShouldSendPushData(MessageClient.this, message, pushPairs);
                    }
                    return;
                }
                MessageClient to = recipient.getMessageClient();
                for (MessageClientListener l : to.listeners) {
                    l.onIncomingMessage(to, message);
                }
                MessageDeliveryInfo info = new MessageDeliveryInfo();
                for (MessageClientListener l : listeners) {
                    l.onMessageDelivered(MessageClient.this, info);
                }
            }
        });
    }

    private static class TextMessage implements Message {

        private final String messageId;
        private final String senderId;
        private final List<String> recipientIds;
        private final String textBody;
        private final Date timestamp;

        TextMessage(String messageId, String senderId, String recipientId, String textBody, Date timestamp) {
            this.messageId = messageId;
            this.senderId = senderId;
            this.recipientIds = Collections.singletonList(recipientId);
            this.textBody = textBody;
            this.timestamp = timestamp;
        }

        @Override
        public String getMessageId() {
            return messageId;
        }

        @Override
        public Map<String, String> getHeaders() {
            return Collections.emptyMap();
        }

        @Override
        public String getTextBody() {
            return textBody;
        }

        @Override
        public List<String> getRecipientIds() {
            return recipientIds;
        }

        @Override
        public String getSenderId() {
            return senderId;
        }

        @Override
        public Date getTimestamp() {
            return timestamp;
        }
    }
}
