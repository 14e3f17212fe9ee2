package com.ralvevik.easepool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tests' part of the host: the backend stand-in's data, time for the app's requests, the
 * activities the app asks the system to start, and signing in through the login screen.
 */
final class Host {
    // seed users of stubs/backend/data.json
    static final String RAHUL = "9876543210", PRIYA = "9876543211", KARAN = "9876543214";

    private Host() {
    }

    /** Reloads the backend's seed data; fields such as app_version=2.0 change it. */
    static void resetBackend(String fields) throws Exception {
        post("http://www.rideshare.example/stub/reset", fields);
    }

    /** Posts form fields to the backend stand-in, as a device other than this one would. */
    static void post(String url, String fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(fields.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    static JSONObject backend() throws Exception {
        try (InputStream in = new URL("http://www.rideshare.example/stub/state").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** Runs the main looper, and lets requests on other threads finish, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 400) {
                throw new AssertionError("the app did not get there");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to ask the system for an activity and returns that intent. */
    static Intent nextStarted() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that the app asked for, as the system would. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static MainActivity signIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_mobileno)).setText(mobile);
        ((TextView) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return follow(MainActivity.class);
    }

    /** The system hands activities that bind the chat service its binder. */
    static void bindChatService() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SinchService.class),
                Robolectric.setupService(SinchService.class).onBind(null));
    }

    /** Waits for a dialog whose view id shows the text, and returns it. */
    static Dialog dialog(int id, String text) {
        waitFor(() -> text.equals(shown(id)));
        return ShadowDialog.getLatestDialog();
    }

    private static String shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
