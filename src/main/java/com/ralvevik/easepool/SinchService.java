/*
 * Holds a single chat client in a bound service and gives bound activities a binder to drive it.
 * The binder is an inner class, so every bound activity works on the same client field.
 * startClient creates the client once, stopClient ends it, and the service ends it when destroyed.
 */
package com.ralvevik.easepool;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.messaging.MessageClientListener;

/**
 * Bound service that runs the chat client for the signed-in user.
 */
public class SinchService extends Service {

    private final SinchServiceInterface mSinchServiceInterface = new SinchServiceInterface();
    private SinchClient mSinchClient;

    @Override
    public IBinder onBind(Intent intent) {
        return mSinchServiceInterface;
    }

    @Override
    public void onDestroy() {
        mSinchServiceInterface.stopClient();
        super.onDestroy();
    }

    /**
     * What bound activities use to start the client and send and receive messages.
     */
    public class SinchServiceInterface extends Binder {

        public void startClient(String userName) {
            // A second call keeps the existing client even if userName differs, so stopClient must
            // run first to switch users.
            if (mSinchClient == null) {
                mSinchClient = new SinchClient(userName);
                mSinchClient.start();
            }
        }

        public void stopClient() {
            if (mSinchClient != null) {
                mSinchClient.terminate();
                // Cleared so that a later startClient builds a new client.
                mSinchClient = null;
            }
        }

        public boolean isStarted() {
            // A client that exists but doesn't report itself started counts as not started.
            return mSinchClient != null && mSinchClient.isStarted();
        }

        public void addMessageClientListener(MessageClientListener listener) {
            if (mSinchClient != null) {
                mSinchClient.getMessageClient().addMessageClientListener(listener);
            }
        }

        public void removeMessageClientListener(MessageClientListener listener) {
            if (mSinchClient != null) {
                mSinchClient.getMessageClient().removeMessageClientListener(listener);
            }
        }

        public void sendMessage(String recipientUserId, String textBody) {
            // Without a client the message is dropped with no error, and the listener calls above
            // behave the same way.
            if (mSinchClient != null) {
                mSinchClient.getMessageClient().send(recipientUserId, textBody);
            }
        }
    }
}
