/*
 * Handles incoming cloud messages on the IntentService worker thread: the extras of each regular
 * message become an ItemPush, and sendNotification turns that into a local chat record plus a
 * system notification. The pushed subtitle carries the sender's mobile number and the message id.
 * From them it builds a room keyed by the sender and the own number, stores the chat through
 * DBHelper unless the same id is already stored, and posts a notification that opens
 * ChatLoginActivity on top of MainActivity. MyPreferences decides whether a message is stored at
 * all, based on whether messaging is open and which user is active.
 */
package com.ralvevik.easepool;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralvevik.easepool.model.ItemChat;
import com.ralvevik.easepool.model.ItemPush;
import com.ralvevik.easepool.model.ItemRoom;
import com.ralvevik.easepool.utils.DBHelper;
import com.ralvevik.easepool.utils.MyLog;
import com.ralvevik.easepool.utils.MyPreferences;
import com.ralvevik.easepool.utils.Strings;
import com.ralvevik.easepool.utils.Universal;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
	private static final String TAG = "SERVICE";
	

	/***************Java variables ************************/
	public static int NOTIFICATION_ID = 1;
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;
	
	private final String PUSH_NOTIFICATION_REQUEST_ID = "request_id";
	private final String PUSH_NOTIFICATION_TITLE = "title";
	private final String PUSH_NOTIFICATION_MESSAGE = "message";
	private final String PUSH_NOTIFICATION_SUBTITLE = "subtitle";
	
	private MyPreferences myPreferences;
	private DBHelper mDatabase;

	public GcmIntentService() {
		// IntentService uses this name for its worker thread.
		super(Strings.getSenderId());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		myPreferences = new MyPreferences(this);
		mDatabase = new DBHelper(this);
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		//checks for different GCM message types
		if (!extras.isEmpty()
				&& !GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
				&& !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)
				&& GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			MyLog.e("SERVICE Completed work @ "
					+ SystemClock.elapsedRealtime());
			MyLog.e("Data " + extras.toString());
			ItemPush mPushNotificationItem = new ItemPush();
			mPushNotificationItem.setId(extras.getString(PUSH_NOTIFICATION_REQUEST_ID));
			mPushNotificationItem.setSubTitle(extras.getString(PUSH_NOTIFICATION_SUBTITLE));
			mPushNotificationItem.setName(extras.getString(PUSH_NOTIFICATION_TITLE));
			mPushNotificationItem.setDescription(extras.getString(PUSH_NOTIFICATION_MESSAGE));
			/***********Sending Push notification to user***************/
			sendNotification(extras.toString(), mPushNotificationItem);
			MyLog.e("SERVICE Received: " + extras.getString(PUSH_NOTIFICATION_MESSAGE));
		}
	}

	/**
	 * Stores the pushed chat message and shows a notification for it.
	 */
	
	private void sendNotification(String msg, ItemPush mPushNotificationItem) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Log.e("GCM", "Message: " + msg);

		try {

			if (mPushNotificationItem != null) {
				Intent backIntent = new Intent(this, MainActivity.class);
				backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The subtitle is read as "mobile:messageId", so "9876543210:42" gives sender
				// 9876543210 and id 42. Without a colon the [1] index throws, and the empty catch
				// at the end ends the method with no notification.
				String mobileNumber = mPushNotificationItem.getSubTitle().split(":")[0];
				String messageId = mPushNotificationItem.getSubTitle().split(":")[1]; 
				String notificationMessage = mPushNotificationItem.getDescription();
				String senderName = mPushNotificationItem.getName();
				Intent intentActual = new Intent(this, ChatLoginActivity.class);
				intentActual.putExtra("userName", senderName);
				intentActual.putExtra("ToMobNo", mobileNumber);
				// Builds a back stack with MainActivity under ChatLoginActivity. The request code
				// differs by sender, so FLAG_UPDATE_CURRENT only updates that sender's pending intent.
				PendingIntent pendingIntent = PendingIntent.getActivities(
						this, mobileNumber.hashCode(),
						new Intent[] { backIntent, intentActual },
						PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder = new NotificationCompat.Builder(
						this)
						.setSmallIcon(R.drawable.logo)
						.setContentTitle(
								senderName)
						.setStyle(
								new NotificationCompat.BigTextStyle()
										.bigText(notificationMessage))
						.setColor(getResources().getColor(R.color.cpb_green))
						.setAutoCancel(true).setContentText(notificationMessage)
						.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
				mBuilder.setContentIntent(pendingIntent);
				 
				
				// While messaging is not open, every message is stored and notified, subject only
				// to the duplicate check below.
				if (!myPreferences.isMessagingOpened()) {					
					ItemRoom mRoom = new ItemRoom();
					// The room id is the sender followed by the own number, e.g.
					// "9876543210:9123456789"; both branches build the same id, so repeated
					// messages from one sender land in one room.
					mRoom.setId(mobileNumber+ ":" + myPreferences.getMobileNo());
					mRoom.setName(mobileNumber);
					mRoom.setReceiverId(myPreferences.getMobileNo());
					mRoom.setReceiverName(myPreferences.getUserName());
					mRoom.setSenderId(mobileNumber);
					mRoom.setSenderName(senderName);
					mRoom.setStartTime(Universal.getTimeStamp());
					ItemChat item=new ItemChat();
					item.setRoomId(mRoom.getId());
					item.setMessage(notificationMessage);
					item.setId(messageId);
					item.setReceiverId(myPreferences.getMobileNo());
					item.setSenderId(mobileNumber);
					item.setTime(Universal.getTodaysDate().toString());
					if(mDatabase.isRoomExists(mRoom.getId()))
					{
						// A message id already stored in this room marks the push as a repeat, so
						// the method returns before adding the chat or notifying.
						if(mDatabase.isChatExists(mRoom.getId(),item.getId()))
						{
						return;
						}
						else
						mDatabase.updateRoom(mRoom);
						
					}
					else
					mDatabase.addRoom(mRoom);
					mDatabase.addChat(item);
					mNotificationManager.notify(mobileNumber,
							NOTIFICATION_ID, mBuilder.build());
				} else {
					// While messaging is open, a message is skipped when its sender is the active
					// user or when the sender number equals the own number; nothing is stored or
					// shown for it.
					if (!myPreferences.getActiveUser().equalsIgnoreCase(
							mobileNumber)) {
						if(!mobileNumber.equalsIgnoreCase(myPreferences.getMobileNo())) {
						ItemRoom mRoom = new ItemRoom();
						mRoom.setId(mobileNumber+ ":" + myPreferences.getMobileNo());
						mRoom.setName(mobileNumber);
						mRoom.setReceiverId(myPreferences.getMobileNo());
						mRoom.setReceiverName(myPreferences.getUserName());
						mRoom.setSenderId(mobileNumber);
						mRoom.setSenderName(senderName);
						mRoom.setStartTime(Universal.getTimeStamp());
						ItemChat item=new ItemChat();
						item.setRoomId(mRoom.getId());
						item.setMessage(notificationMessage);
						item.setId(messageId);
						item.setReceiverId(myPreferences.getMobileNo());
						item.setSenderId(mobileNumber);
						item.setTime(Universal.getTodaysDate().toString());
						if(mDatabase.isRoomExists(mRoom.getId()))
						{
							if(mDatabase.isChatExists(mRoom.getId(),item.getId()))
							{
								return;
							}
							else 
						mDatabase.updateRoom(mRoom);
							
						}
						else
						mDatabase.addRoom(mRoom);
						
						mDatabase.addChat(item);

						mNotificationManager.notify(mobileNumber,
								NOTIFICATION_ID, mBuilder.build());
                        }
					}
				}
			}

		} catch (Exception e1) {
		}
	}

}
