/*
 * Drives the app's chat through Robolectric against the test backend. The tests sign in, open
 * chats, send and receive messages and deliver pushes, then check the screens, the local DBHelper
 * store, notifications and the state the backend recorded. Each test starts from reloaded seed
 * data, and afterwards any chat client still started for the two signed-in users is terminated.
 * The helpers follow the app's own path: ChatLoginActivity is built, and the MessagingActivity it
 * asks for is started the way the system would. waitFor runs the main looper until asynchronous
 * work lands, and rows are read back as text so assertions compare plain lists.
 */
package com.ralvevik.easepool;

import static com.ralvevik.easepool.Host.KARAN;
import static com.ralvevik.easepool.Host.PRIYA;
import static com.ralvevik.easepool.Host.RAHUL;
import static com.ralvevik.easepool.Host.backend;
import static com.ralvevik.easepool.Host.bindChatService;
import static com.ralvevik.easepool.Host.dialog;
import static com.ralvevik.easepool.Host.nextStarted;
import static com.ralvevik.easepool.Host.post;
import static com.ralvevik.easepool.Host.resetBackend;
import static com.ralvevik.easepool.Host.signIn;
import static com.ralvevik.easepool.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevik.easepool.model.ItemChat;
import com.ralvevik.easepool.model.ItemRoom;
import com.ralvevik.easepool.utils.DBHelper;
import com.ralvevik.easepool.utils.MyPreferences;
import com.ralvevik.easepool.utils.Universal;
import com.sinch.android.rtc.SinchClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * HostRunner takes every org.apache.http class from one library, so the app's HTTP client can
 * reach the backend during these tests.
 */
@RunWith(HostRunner.class)
public class ChatTest {

    /**
     * A third seed user, used only to fill chat rooms.
     */
    private static final String AMIT = "9876543212"; // seed user Amit Verma
    private static final String SHARE = "Share On Facebook";

    @Before
    public void setUp() throws Exception {
        // Reloads the backend's seed data before each test, so registrations and pushes recorded
        // by earlier tests do not carry over.
        resetBackend("");
    }

    @After
    public void stopChatClients() {
        // Terminates any client still started for either user, so the next test begins without it.
        for (String mobile : new String[] {RAHUL, PRIYA}) {
            SinchClient client = SinchClient.getStartedClient(mobile);
            if (client != null) {
                client.terminate();
            }
        }
    }

    @Test
    public void mainStartRegistersTheDeviceWithTheBackend() throws Exception {
        signIn(RAHUL, "rahul123");
        MyPreferences preferences = prefs();
        // Registration finishes off the test thread after sign-in, so the test waits for the
        // preference flag before reading the backend.
        waitFor(preferences::isDeviceRegistered);
        // The id the backend recorded for this mobile must be non-empty and equal to the one the
        // app stored locally.
        String regId = state().optJSONObject("registrations").optString(RAHUL);
        assertNotEquals("", regId);
        assertEquals(regId, preferences.getGCMRegistrationId());
    }

    @Test
    public void chatSendsReceivesStoresPushesAsksForAShareAndReloads() throws Exception {
        signIn(RAHUL, "rahul123");
        // Gives the partner a registered device, so a push addressed to the partner has somewhere
        // to go.
        registerDevice(PRIYA, "priya-phone");
        // Must come before openChat, so that the chat activity's bind to SinchService receives a
        // binder.
        bindChatService();
        ActivityController<MessagingActivity> opened = openChat(chatWith("Priya Nair", PRIYA));
        MessagingActivity chat = opened.get();
        assertEquals("Priya Nair", ((TextView) chat.findViewById(R.id.txtRecipient)).getText().toString());

        send(chat, "Hi Priya");
        // A send is recorded by the backend as a push entry; the wait covers the request made off
        // the main thread.
        waitFor(() -> state().optJSONArray("pushes").length() == 1);
        JSONObject push = state().getJSONArray("pushes").getJSONObject(0);
        assertEquals(PRIYA, push.getString("mobile"));
        assertEquals("Hi Priya", push.getString("message"));
        assertEquals(RAHUL, push.getString("from"));
        // str is the sender's mobile, a colon and the stored message id; the room id is the
        // partner's mobile, a colon, then the own mobile.
        assertEquals(RAHUL + ":" + db().getAllChatForRoom(PRIYA + ":" + RAHUL).get(0).getId(), push.getString("str"));

        // A client for the partner sends back through the same client layer, and idling the looper
        // delivers the incoming message.
        SinchClient priya = new SinchClient(PRIYA);
        priya.start();
        priya.getMessageClient().send(RAHUL, "Hello Rahul");
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 2; i <= 5; i++) {
            send(chat, "Message " + i);
        }
        // Both directions are interleaved in arrival order, and the store holds the same six with
        // sender ids.
        List<String> shown = List.of("> Hi Priya", "< Hello Rahul", "> Message 2", "> Message 3", "> Message 4", "> Message 5");
        assertEquals(shown, messages(chat));
        assertEquals(List.of(RAHUL + ": Hi Priya", PRIYA + ": Hello Rahul", RAHUL + ": Message 2", RAHUL + ": Message 3",
                RAHUL + ": Message 4", RAHUL + ": Message 5"), chats(db().getAllChatForRoom(PRIYA + ":" + RAHUL)));

        // The sixth own message does not go out; the share dialog appears instead, the text stays
        // in the input box, and neither the list nor the store gains a row.
        send(chat, "Message 6");
        dialog(R.id.alertTitle, SHARE);
        assertEquals("Message 6", ((TextView) chat.findViewById(R.id.txtTextBody)).getText().toString());
        assertEquals(shown, messages(chat));
        assertEquals(6, db().getAllChat().size());

        // Tearing the screen down and reopening it checks that the six rows come back on a fresh
        // activity.
        opened.pause().stop().destroy();
        Locale.setDefault(Locale.FRANCE); // a device in another language reads the stored times too
        MessagingActivity reopened = openChat(chatWith("Priya Nair", PRIYA)).get();
        waitFor(() -> messages(reopened).size() == 6);
        assertEquals(shown, messages(reopened));
        ListView list = reopened.findViewById(R.id.lstMessages);
        assertNotEquals("", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtDate)).getText().toString());
    }

    @Test
    public void chatHistoryListsRoomsNewestFirstAndOpensOne() {
        MainActivity main = signIn(RAHUL, "rahul123");
        // Start times relative to now give a known order; the list puts the newest start first, so
        // the oldest room comes last.
        long now = Long.parseLong(Universal.getTimeStamp());
        db().addRoom(room(PRIYA, "Priya Nair", RAHUL, now - 200));
        db().addRoom(room(KARAN, "Karan Mehta", RAHUL, now - 100));
        db().addRoom(room(AMIT, "Amit Verma", RAHUL, now - 300));
        ListView rooms = chatHistory(main);
        assertEquals(List.of("Karan Mehta", "Priya Nair", "Amit Verma"), roomNames(rooms));

        // Position 1 is the middle room after sorting, and its click must start ChatLoginActivity
        // with that room's name and mobile.
        click(rooms, 1);
        Intent open = nextStarted();
        assertEquals(ChatLoginActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Priya Nair", open.getStringExtra("userName"));
        assertEquals(PRIYA, open.getStringExtra("ToMobNo"));
    }

    @Test
    public void pushedMessagesAreStoredAndNotifiedOnceAndEachOpensItsSendersChat() throws Exception {
        MyPreferences preferences = prefs();
        // Only the mobile number and name are set, because this test never signs in.
        preferences.setMobileNo(RAHUL);
        preferences.setUserName("Rahul Sharma");
        // The subtitle is the sender's mobile, a colon and a message id.
        push("Priya Nair", "Running late", PRIYA + ":p-1");
        push("Karan Mehta", "Are you driving?", KARAN + ":k-1");
        // Only the first sender's room is checked; its id is sender, colon, receiver.
        assertEquals(List.of(PRIYA + ": Running late"), chats(db().getAllChatForRoom(PRIYA + ":" + RAHUL)));
        NotificationManager notifications = notifications();
        // Notifications are tagged by sender mobile under one shared id, so two senders give two
        // separate notifications.
        Notification notification = shadowOf(notifications).getNotification(PRIYA, GcmIntentService.NOTIFICATION_ID);
        assertEquals("Priya Nair", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Running late", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Running late", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Notification karan = shadowOf(notifications).getNotification(KARAN, GcmIntentService.NOTIFICATION_ID);
        assertEquals("Are you driving?", karan.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Tapping the notification leads to the sender's chat.
        assertEquals(PRIYA, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("ToMobNo"));

        notifications.cancelAll();
        // Repeating the same message id adds no notification and no stored row.
        push("Priya Nair", "Running late", PRIYA + ":p-1");
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(2, db().getAllChat().size());

        // The content intent holds a stack: MainActivity first, then the chat login intent that
        // openChat expects.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), opens[0].getComponent().getClassName());
        bindChatService();
        MessagingActivity chat = openChat(opens[1]).get();
        assertEquals("Priya Nair", ((TextView) chat.findViewById(R.id.txtRecipient)).getText().toString());
        waitFor(() -> messages(chat).size() == 1);
        assertEquals(List.of("< Running late"), messages(chat));

        // Called with null, it posts a notification whose tap opens ThankYou with msgid set to
        // "notification".
        chat.createNotification(null);
        Intent thankYou = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(ThankYou.class.getName(), thankYou.getComponent().getClassName());
        assertEquals("notification", thankYou.getStringExtra("msgid"));
    }

    @Test
    public void pushesFromTheOpenChatsPartnerRepeatedOwnOrWithoutIdAreDropped() {
        MyPreferences preferences = prefs();
        preferences.setMobileNo(RAHUL);
        // Marks a chat with the partner as on screen, so pushes from that partner must not notify.
        preferences.setMessagingOpened(true);
        preferences.setActiveUser(PRIYA);
        push("Priya Nair", "In the open chat", PRIYA + ":p-1");
        push("Karan Mehta", "Are you driving?", KARAN + ":k-1");
        NotificationManager notifications = notifications();
        // Only the other sender's push produces a notification.
        assertEquals(1, shadowOf(notifications).size());
        assertNotNull(shadowOf(notifications).getNotification(KARAN, GcmIntentService.NOTIFICATION_ID));

        notifications.cancelAll();
        // A repeated id, a push from the user's own mobile and a subtitle without a
        // colon-separated id are each dropped.
        push("Karan Mehta", "Are you driving?", KARAN + ":k-1");
        push("Rahul Sharma", "Note to self", RAHUL + ":r-1");
        push("Karan Mehta", "No message id", KARAN);
        assertEquals(0, shadowOf(notifications).size());
        // The open partner's push is not stored either; the store holds only the other sender's
        // first message.
        assertEquals(List.of(KARAN + ": Are you driving?"), chats(db().getAllChat()));
    }

    @Test
    public void dbHelperSkipsARepeatInTheSameRoomIgnoringCaseAndListsTheReceiversRooms() {
        DBHelper db = db();
        // addChat returns a positive row id on insert, and 0 when the same id, compared without
        // case, is already in that room.
        assertTrue(db.addChat(chat(PRIYA + ":" + RAHUL, "ab12-CD")) > 0);
        assertEquals(0, db.addChat(chat(PRIYA + ":" + RAHUL, "AB12-cd")));
        assertTrue(db.isChatExists(PRIYA + ":" + RAHUL, "AB12-CD"));
        // The same id in another room counts as a different message.
        assertTrue(db.addChat(chat(KARAN + ":" + RAHUL, "ab12-CD")) > 0);
        assertEquals(2, db.getAllChat().size());

        db.addRoom(room(PRIYA, "Priya Nair", RAHUL, 1));
        // A room where RAHUL is the sender rather than the receiver is left out of his list.
        db.addRoom(room(RAHUL, "Rahul Sharma", PRIYA, 1));
        db.addRoom(room(KARAN, "Karan Mehta", RAHUL, 1));
        List<String> rahuls = new ArrayList<>();
        for (ItemRoom room : db.getAllRooms(RAHUL)) {
            rahuls.add(room.getId());
        }
        // With equal start times, the listed order here matches the insertion order.
        assertEquals(List.of(PRIYA + ":" + RAHUL, KARAN + ":" + RAHUL), rahuls);
    }

    @Test
    public void aRegistrationIdOfAnotherAppVersionReadsEmptyAndMainStartRegistersAgain() throws Exception {
        MyPreferences preferences = prefs();
        // Stores an id and a registered flag as an earlier install would have left them.
        preferences.setGCMRegistrationId("old-id");
        preferences.setDeviceRegistered(true);
        assertEquals("old-id", preferences.getGCMRegistrationId());
        Context app = RuntimeEnvironment.getApplication();
        // Edits Robolectric's package info in place, so the app now reports a different version
        // code.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        // An id saved under another version code reads as an empty string.
        assertEquals("", preferences.getGCMRegistrationId());

        signIn(RAHUL, "rahul123");
        // Sign-in must register again even though the registered flag is still set.
        waitFor(() -> state().optJSONObject("registrations").has(RAHUL));
        String regId = state().getJSONObject("registrations").getString(RAHUL);
        // The backend hands out a new id, and the app stores that one.
        assertNotEquals("old-id", regId);
        assertEquals(regId, preferences.getGCMRegistrationId());
    }

    @Test
    public void chatHistoryShowsNoChatsOrPutsTheOpenedRoomOnTop() {
        MainActivity main = signIn(RAHUL, "rahul123");
        ListView rooms = chatHistory(main);
        // With no rooms, the fragment shows the empty text and hides the list.
        assertEquals("No Chats", ((TextView) main.findViewById(R.id.tvEmpty)).getText().toString());
        assertEquals(View.GONE, rooms.getVisibility());

        long now = Long.parseLong(Universal.getTimeStamp());
        db().addRoom(room(KARAN, "Karan Mehta", RAHUL, now - 100));
        db().addRoom(room(AMIT, "Amit Verma", RAHUL, now - 300));
        // The fragment is reloaded so that it reads the rooms added after the empty check.
        rooms = chatHistory(main);
        click(rooms, 1);
        // Clicking the older room puts it first, ahead of the newer one.
        assertEquals(List.of("Amit Verma", "Karan Mehta"), roomNames(rooms));
    }

    @Test
    public void theShareRequestHoldsMessagesUntilTheShareIsDone() throws Exception {
        signIn(RAHUL, "rahul123");
        bindChatService();
        // Starts a client for the partner before sending, as in the first chat test.
        new SinchClient(PRIYA).start();
        MessagingActivity chat = openChat(chatWith("Priya Nair", PRIYA)).get();
        for (int i = 1; i <= 5; i++) {
            send(chat, "Message " + i);
        }
        // The sixth send brings up the share request instead of sending.
        send(chat, "Message 6");
        Intent share = shareNow();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://social.example/sharewheels-page/", share.getDataString());

        // A cancelled result changes nothing, and the dialog appears again; only an OK result
        // lifts the hold.
        shadowOf(chat).receiveResult(share, Activity.RESULT_CANCELED, null);
        shadowOf(chat).receiveResult(shareNow(), Activity.RESULT_OK, null);
        // The held sixth message is not sent by the share alone; sending it again afterwards adds
        // it as the sixth row.
        assertEquals(5, messages(chat).size());
        send(chat, "Message 6");
        assertEquals("> Message 6", messages(chat).get(5));
    }

    private static MyPreferences prefs() {
        return new MyPreferences(RuntimeEnvironment.getApplication());
    }

    private static DBHelper db() {
        return new DBHelper(RuntimeEnvironment.getApplication());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent chatWith(String name, String mobile) {
        return new Intent(RuntimeEnvironment.getApplication(), ChatLoginActivity.class)
                .putExtra("userName", name).putExtra("ToMobNo", mobile);
    }

    private static ActivityController<MessagingActivity> openChat(Intent chatLogin) {
        assertEquals(ChatLoginActivity.class.getName(), chatLogin.getComponent().getClassName());
        // Only setup runs here; the login activity's part is to ask for MessagingActivity, which
        // is then built from the intent it produced.
        Robolectric.buildActivity(ChatLoginActivity.class, chatLogin).setup();
        Intent intent = nextStarted();
        assertEquals(MessagingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MessagingActivity> chat = Robolectric.buildActivity(MessagingActivity.class, intent).setup();
        // Waits until the room, keyed partner mobile then own mobile, is stored, so the room
        // exists before the caller continues.
        waitFor(() -> db().isRoomExists(intent.getStringExtra("ToMobNo") + ":" + prefs().getMobileNo()));
        return chat;
    }

    private static void send(MessagingActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.txtTextBody)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        // Idling runs the click's main-thread work, such as list updates, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent shareNow() {
        ((AlertDialog) dialog(R.id.alertTitle, SHARE)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return nextStarted();
    }

    /** The chat's rows: "> " outgoing, "< " incoming. */
    private static List<String> messages(MessagingActivity chat) {
        ListView list = chat.findViewById(R.id.lstMessages);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.txtText);
            // Adapter view type 1 marks an outgoing row.
            rows.add((list.getAdapter().getItemViewType(i) == 1 ? "> " : "< ") + text.getText());
        }
        return rows;
    }

    private static List<String> chats(List<ItemChat> stored) {
        List<String> rows = new ArrayList<>();
        for (ItemChat chat : stored) {
            // Each row is the sender id, a colon, a space and the text.
            rows.add(chat.getSenderId() + ": " + chat.getMessage());
        }
        return rows;
    }

    private static void push(String title, String message, String subtitle) {
        // Delivers a push as the platform's receive broadcast; the app answers by starting
        // GcmIntentService.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", title).putExtra("message", message).putExtra("subtitle", subtitle));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records a started service without running it, so the helper builds the
        // service and calls onHandleIntent on the test thread.
        Robolectric.buildService(GcmIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private static ListView chatHistory(MainActivity main) {
        main.setFragment(21);
        // Idling commits the fragment transaction before the fragment's view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View view = main.getSupportFragmentManager().findFragmentById(R.id.containerView).getView();
        // The room list is loaded once the progress bar is gone.
        waitFor(() -> view.findViewById(R.id.pBar).getVisibility() == View.GONE);
        return view.findViewById(R.id.list_view_room);
    }

    private static List<String> roomNames(ListView rooms) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
            names.add(((TextView) rooms.getAdapter().getView(i, null, rooms).findViewById(R.id.tvRoomName)).getText().toString());
        }
        return names;
    }

    private static void click(ListView list, int position) {
        // Passes the row's view, with the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static ItemChat chat(String room, String id) {
        ItemChat chat = new ItemChat();
        chat.setRoomId(room);
        chat.setId(id);
        chat.setMessage("Hi");
        return chat;
    }

    private static ItemRoom room(String sender, String senderName, String receiver, long start) {
        ItemRoom room = new ItemRoom();
        // Room ids are sender, colon, receiver, the same form the tests query with.
        room.setId(sender + ":" + receiver);
        room.setSenderId(sender);
        room.setSenderName(senderName);
        room.setReceiverId(receiver);
        // The start time is stored as the timestamp number's string.
        room.setStartTime(String.valueOf(start));
        return room;
    }

    // the partner's phone registering for pushes
    private static void registerDevice(String mobile, String regId) throws Exception {
        // Posts the form fields a partner's device would send, mobile and registration id.
        post("https://pool-server.example/gcm_server_php/register.php", "mobile=" + mobile + "&regId=" + regId);
    }

    private static JSONObject state() {
        try {
            return backend();
        } catch (Exception e) {
            // Wraps checked exceptions so that state() can be called inside waitFor conditions,
            // which cannot throw them.
            throw new AssertionError(e);
        }
    }
}
