/*
 * Runs a one-to-one text chat screen with a single contact whose number and display name arrive as
 * intent extras. On creation a background thread loads or creates a local room keyed by both phone
 * numbers and replays its stored history into the list adapter. Sending goes through the bound
 * messaging service, and the listener callbacks save each sent or received message to the database
 * before showing it. When the service asks for push data, an AsyncTask posts the message details
 * as a form to a backend. After a fixed number of send presses, a dialog that cannot be dismissed
 * replaces sending until a share activity returns RESULT_OK.
 */
package com.ralvevik.easepool;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvevik.easepool.model.ItemChat;
import com.ralvevik.easepool.model.ItemCustomMessage;
import com.ralvevik.easepool.model.ItemRoom;
import com.ralvevik.easepool.utils.DBHelper;
import com.ralvevik.easepool.utils.MyLog;
import com.ralvevik.easepool.utils.MyPreferences;
import com.ralvevik.easepool.utils.Universal;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the message listener through getSinchServiceInterface once the service
 * connects, and removes itself again in onDestroy.
 */
public class MessagingActivity extends BaseActivity implements MessageClientListener {

    private static final String TAG = MessagingActivity.class.getSimpleName();
    private Context mContext;

    private DBHelper mDatabase;
    private ItemRoom mRoom;
    /**
     * History loaded from the database for this room; it stays null for a new room, which the UI
     * pass treats as nothing to show.
     */
    private ArrayList<ItemChat> listMessages;

    private EditText mTxtRecipient;
    private EditText mTxtTextBody;
    private FloatingActionButton mBtnSend;
    private MessageAdapter mMessageAdapter;


    private MyPreferences myPreferences;
    /**
     * Filled from intent extras in onCreate; ToMobNo is the contact's number and serves as part of
     * the room id, the send target and the filter for incoming messages.
     */
    private String userName = "";
    private String ToMobNo = "";
    /**
     * Counts every send-button press, including presses later rejected for an empty text or
     * recipient.
     */
    private int chatCounter = 0;
    /**
     * Becomes 1 only when the share activity returns RESULT_OK, which lifts the message limit for
     * the rest of this activity's life.
     */
    private int fbSharing = 0;
    private final int MESSAGE_LIMIT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.messaging);
        mContext = this;

        myPreferences = new MyPreferences(mContext);
        myPreferences.setMessagingOpened(true);
        mDatabase = new DBHelper(mContext);
        mTxtRecipient = (EditText) findViewById(R.id.txtRecipient);
        mTxtTextBody = (EditText) findViewById(R.id.txtTextBody);
        mMessageAdapter = new MessageAdapter(this);

        ListView messagesList = (ListView) findViewById(R.id.lstMessages);
        messagesList.setAdapter(mMessageAdapter);

        mBtnSend = (FloatingActionButton) findViewById(R.id.btnSend);
        mBtnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The counter goes up before the check, so with MESSAGE_LIMIT at 5, presses one to
                // five send and the sixth onward show the share dialog, unless fbSharing is
                // already 1.
                chatCounter++;
                if (chatCounter > MESSAGE_LIMIT && fbSharing!=1) {
                    showLogoutDialog(MessagingActivity.this, "Share On Facebook", "To enjoy using free services of Sharewheels please spread the initiative for social cause by posting the link of sharewheels page on your Facebook wall.");
                } else {
                    sendMessage();
                }

            }
        });
        Intent i = getIntent();
        userName = i.getStringExtra("userName");
        ToMobNo = i.getStringExtra("ToMobNo");

        // Marks this contact as the active one in preferences; onStop, onServiceDisconnected and
        // onDestroy reset it to an empty string.
        myPreferences.setActiveUser(ToMobNo);
        mTxtRecipient.setText(userName);
        mTxtRecipient.setEnabled(false);
        MyLog.e("Sender: " + ToMobNo + " Receiver: " + myPreferences.getMobileNo());

        // Runs after the extras are read because the room id and names are built from ToMobNo and
        // userName.
        doDbWork();
    }

    /**
     * The resulting intent is either pinned to the Facebook app or replaced by a browser view
     * intent, and it is always started for a result.
     */
    private void shareOnFb(){


        String urlToShare ="https://social.example/sharewheels-page/";
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);

        // See if official Facebook app is found
        boolean facebookAppFound = false;
        // Lists every activity that can handle the plain-text send intent; the first one whose
        // package matches the Facebook app's prefix wins.
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                intent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }

        // As fallback, launch sharer.php in a browser
        if (!facebookAppFound) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }

        // Request code 99 is the value onActivityResult checks to recognise the share result.
        startActivityForResult(intent, 99);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // RESULT_OK lifts the limit; any other result, such as the user backing out, shows the
        // share dialog again, so sending stays blocked.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                fbSharing = 1;
            } else {
                showLogoutDialog(MessagingActivity.this, "Share On Facebook", "To enjoy using free services of Sharewheels please spread the initiative for social cause by posting the link of sharewheels page on your Facebook wall.");
            }
        }
    }


    /**
     * Builds a dialog with only a positive button; the title is optional and skipped when null.
     */
    public void showLogoutDialog(Activity activity, String title,
                                 CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (title != null)
            builder.setTitle(title);

        builder.setMessage(message);
        builder.setPositiveButton("SHARE NOW", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        shareOnFb();
                    }
                }
        );

        // Back presses and outside touches cannot dismiss it, so the share button is the only way
        // to close it.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The database is touched on a plain background thread; only the adapter updates are sent back
     * to the UI thread.
     */
    private void doDbWork() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mRoom = new ItemRoom();
                // The id joins the contact's number and the user's own, for example "111:222" when
                // ToMobNo is "111" and the own number is "222".
                mRoom.setId(ToMobNo + ":" + myPreferences.getMobileNo());
                mRoom.setName(ToMobNo);

                // Receiver = You only
                mRoom.setReceiverId(myPreferences.getMobileNo());
                mRoom.setReceiverName(myPreferences.getUserName());

                mRoom.setSenderId(ToMobNo);
                mRoom.setSenderName(userName);

                // Each opening stamps a new start time, and for an existing room this fresh object
                // is what gets passed to updateRoom.
                mRoom.setStartTime(Universal.getTimeStamp());

                // History is loaded only for an existing room; a newly added room leaves
                // listMessages null.
                if (mDatabase.isRoomExists(mRoom.getId())) {
                    mDatabase.updateRoom(mRoom);
                    listMessages = mDatabase.getAllChatForRoom(mRoom
                            .getId());

                } else {
                    mDatabase.addRoom(mRoom);
                }

                // Adapter changes have to run on the main thread, hence the hop back.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (listMessages != null && listMessages.size() > 0) {
                            for (int i = 0; i < listMessages.size(); i++) {
                                ItemCustomMessage customMessage = new ItemCustomMessage();
                                customMessage.setMessageBody(listMessages.get(i).getMessage());
                                customMessage.setMessageId(listMessages.get(i).getId());
                                customMessage.setMessageSenderId(listMessages.get(i).getSenderId());
                                List<String> list = new ArrayList<>();
                                list.add(listMessages.get(i).getReceiverId());
                                customMessage.setMessageRecipientIds(list);
                                // Times are stored as strings (the Date text written in the
                                // message callbacks) and parsed back here.
                                customMessage.setMessageTime(Universal.strToDate(listMessages.get(i).getTime()));
                                MyLog.e("Added As " + customMessage.getTimestamp());

                                // 1 = outgoing, 0 = incoming
                                if (listMessages.get(i).getSenderId().toString().equals(myPreferences.getMobileNo())) {
                                    // A stored message counts as outgoing when its sender id
                                    // equals the user's own mobile number.
                                    mMessageAdapter.addMessage(customMessage, 1);
                                } else {
                                    mMessageAdapter.addMessage(customMessage, 0);
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Restores the flags that onStop clears, so coming back to this screen marks the chat as
        // open again.
        if(myPreferences!=null){
            myPreferences.setMessagingOpened(true);
            myPreferences.setActiveUser(ToMobNo);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed, the client stopped and the flags cleared only when the service
        // interface exists.
        if (getSinchServiceInterface() != null) {
            MyLog.e("onDes: " + getSinchServiceInterface().isStarted());
            getSinchServiceInterface().removeMessageClientListener(this);
            getSinchServiceInterface().stopClient();
            if(myPreferences!=null){
                myPreferences.setMessagingOpened(false);
                myPreferences.setActiveUser("");
            }
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected() {
        // The send button stays usable only while the service is connected; onServiceDisconnected
        // disables it again.
        getSinchServiceInterface().addMessageClientListener(this);
        setButtonEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(myPreferences!=null){
            myPreferences.setMessagingOpened(false);
            myPreferences.setActiveUser("");
        }
    }

    @Override
    public void onServiceDisconnected() {
        setButtonEnabled(false);
        if(myPreferences!=null){
            myPreferences.setMessagingOpened(false);
            myPreferences.setActiveUser("");
        }
    }

    /**
     * Only hands the text to the service; storing and display happen later in onMessageSent, and
     * errors arrive in onMessageFailed.
     */
    private void sendMessage() {
        String textBody = mTxtTextBody.getText().toString();
        // The recipient is checked before the body, so an empty recipient shows its toast even
        // when the text is also empty.
        if (ToMobNo.isEmpty()) {
            Toast.makeText(this, "No recipient added", Toast.LENGTH_SHORT).show();
            return;
        }

        if (textBody.isEmpty()) {
            Toast.makeText(this, "No text message", Toast.LENGTH_SHORT).show();
            return;
        }

        getSinchServiceInterface().sendMessage(ToMobNo, textBody);
        mTxtTextBody.setText("");
    }

    private void setButtonEnabled(boolean enabled) {
        mBtnSend.setEnabled(enabled);
    }

    //IncomingMessage
    @Override
    public void onIncomingMessage(MessageClient client, Message message) {
        // Messages from any other sender are ignored here, so they are neither stored nor shown on
        // this screen.
        if (message.getSenderId().equals(ToMobNo)) {
            ItemChat item = new ItemChat();
            item.setRoomId(mRoom.getId());
            item.setMessage(message.getTextBody());
            item.setId(message.getMessageId());
            item.setReceiverId(myPreferences.getMobileNo());
            item.setSenderId(ToMobNo);
            // Stores the Date's toString text; doDbWork parses it back with strToDate when the
            // history is reloaded.
            item.setTime(message.getTimestamp().toString());

            MyLog.e("Incoming: Receiver: " + item.getReceiverId() + " Sender: " + item.getSenderId() + " Message: " + message.getMessageId());

            // Repeats the sender check without regard to case and also requires the first
            // recipient to be the user's own number.
            if (message.getSenderId().equalsIgnoreCase(ToMobNo) && message.getRecipientIds().get(0).equalsIgnoreCase(myPreferences.getMobileNo())) {
                // The message is shown only when addChat returns a non-zero value, so a message
                // the database does not add is not shown either.
                int val = mDatabase.addChat(item);
                if (val != 0) {
                    mMessageAdapter.addMessage(message, 0);
                }
            }
        }
    }

    //SentMessage
    @Override
    public void onMessageSent(MessageClient client, Message message, String recipientId) {
        // Builds the mirror of an incoming record: the user is the sender and ToMobNo the
        // receiver.
        ItemChat item = new ItemChat();
        item.setRoomId(mRoom.getId());
        item.setMessage(message.getTextBody());
        item.setId(message.getMessageId());
        item.setReceiverId(ToMobNo);
        item.setSenderId(myPreferences.getMobileNo());
        item.setTime(message.getTimestamp().toString());
        MyLog.e("Sent: Receiver: " + item.getReceiverId() + " Sender: " + item.getSenderId() + " Message: " + message.getMessageId());
        // Stores and shows the message only when the sender is the user and the first recipient is
        // the current contact.
        if (message.getSenderId().equalsIgnoreCase(myPreferences.getMobileNo()) && message.getRecipientIds().get(0).equalsIgnoreCase(ToMobNo)) {

            int val = mDatabase.addChat(item);
            if (val != 0) {
                mMessageAdapter.addMessage(message, 1);
            }
        }
    }

    @Override
    public void onShouldSendPushData(MessageClient client, Message message, List<PushPair> pushPairs) {
        // Parameters are passed by position: own number, first recipient, text body, message id;
        // doInBackground reads them in that order.
        new SendPushMessageTask().execute(myPreferences.getMobileNo(), message.getRecipientIds().get(0), message.getTextBody(), message.getMessageId());
    }

    /**
     * Returns the backend's "success" value as an Integer, or null when the request or parsing
     * fails.
     */
    private class SendPushMessageTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("GCM", "SendPushMessageTask");
        }


        @Override
        protected Integer doInBackground(String... param) {

            Integer result;
            String url = "https://backend.example/gcm_server_php/register.php";


            String responseBody = "";
            HttpResponse response = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                JSONObject holder = new JSONObject();
                holder.put("user", param[1]);
                holder.put("message", param[2]);
                ArrayList<NameValuePair> headers = new ArrayList<>();
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                headers.add(new BasicNameValuePair("Accept", "application/json"));
                headers.add(new BasicNameValuePair("Content-type", "application/json"));
                nameValuePairs.add(new BasicNameValuePair("mobile", param[1]));
                nameValuePairs.add(new BasicNameValuePair("message", param[2]));
                nameValuePairs.add(new BasicNameValuePair("from", param[0]));
                // Joins the sender number and the message id with a colon, for example "222:abc"
                // for sender "222" and id "abc".
                nameValuePairs.add(new BasicNameValuePair("str", param[0] + ":" + param[3]));

                MyLog.e("Params: "+nameValuePairs.toString());
                // Only the form pairs are sent as the request body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                responseBody = EntityUtils.toString(response.getEntity());
                Log.e("ST", responseBody + "--");
                JSONObject json = new JSONObject(responseBody);
                // The "success" field is read as a string and converted, so a non-numeric value
                // ends in the generic catch and yields null.
                result = Integer.valueOf(json.getString("success"));

            } catch (JSONException e2) {
                 e2.printStackTrace();
                result = null;
            } catch (Exception e) {
                e.printStackTrace();
                result = null;

            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer response) {
            // Only a value of exactly 1 is logged as success; any other number is logged as an
            // error from the server.
            if (response != null) {
                if (response == 1) {
                    Log.e("GCM", "Done registration id.");
                } else {
                    Log.e("GCM", "Error from server while accepting registration id.");
                }
            } else {
                Log.e("GCM", "Error sending registration id to server.");
            }
        }

    }

    @Override
    public void onMessageFailed(MessageClient client, Message message, MessageFailureInfo failureInfo) {
        // Shows the error text from the service's failure info as a long toast and also writes it
        // to the debug log.
        StringBuilder sb = new StringBuilder();
        sb.append("Sending failed: ")
                .append(failureInfo.getSinchError().getMessage());

        Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
        Log.d(TAG, sb.toString());
    }

    @Override
    public void onMessageDelivered(MessageClient client, MessageDeliveryInfo deliveryInfo) {
        Log.d(TAG, "onDelivered");
    }


    /**
     * Shows a fixed notification whose tap and all three action buttons open ThankYou with the
     * extra "msgid" set to "notification".
     */
    public void createNotification(View view) {

        Intent intent = new Intent(this, ThankYou.class);
        intent.putExtra("msgid", "notification");
        // The current time cast to int is used as the request code, so successive calls usually
        // get separate pending intents.
        PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);

        Notification noti = new Notification.Builder(this)
                .setContentTitle("New mail from " + "user@mail.example")
                .setContentText("Subject").setSmallIcon(R.drawable.logo)
                .setContentIntent(pIntent)
                .addAction(R.drawable.home_logo, "Call", pIntent)
                .addAction(R.drawable.my_profile, "More", pIntent)
                .addAction(R.drawable.alert, "And more", pIntent).build();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;

        // Notification id 0 is fixed, so each call replaces the notification shown before it.
        notificationManager.notify(0, noti);

    }


}
