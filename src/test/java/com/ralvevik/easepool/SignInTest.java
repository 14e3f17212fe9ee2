/*
 * Robolectric tests of the signed-out path: the splash screen's version and block-status check,
 * the welcome pager, the login form's field checks and server answers, the forgotten-password
 * request and the thank-you screen. Each test builds real activities, clicks their views and reads
 * the outcome back from field errors, dialogs, started intents and stored preferences. Statically
 * imported helpers from Host do the dialog lookups, screen following and backend access. setUp
 * calls resetBackend before every test, and a test that needs other server data calls it again
 * with its own fields.
 */
package com.ralvevik.easepool;

import static com.ralvevik.easepool.Host.RAHUL;
import static com.ralvevik.easepool.Host.backend;
import static com.ralvevik.easepool.Host.dialog;
import static com.ralvevik.easepool.Host.follow;
import static com.ralvevik.easepool.Host.nextStarted;
import static com.ralvevik.easepool.Host.resetBackend;
import static com.ralvevik.easepool.Host.signIn;
import static com.ralvevik.easepool.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvevik.easepool.utils.MyPreferences;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        // No fields are passed here. splashShowsUpdateAndBlockStatus passes app_version=2.0 and
        // then expects the Update dialog, so the field list is what lets a test change the
        // server's answer.
        resetBackend("");
    }

    @Test
    public void splashAsksTheVersionThenWelcomesASignedOutUser() {
        SplashScreenActivity left = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        left.finish(); // the user went back during the splash's two seconds
        // Idling the main looper for three seconds runs whatever the splash posted for its wait.
        // The visibility check then shows that the finished activity never began the version check
        // that shows pBar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("no version check after back", View.GONE, left.findViewById(R.id.pBar).getVisibility());
        // A fresh splash taken through setup() for a signed-out user must end at WelcomeActivity.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        follow(WelcomeActivity.class);
    }

    @Test
    public void splashShowsUpdateAndBlockStatus() throws Exception {
        resetBackend("app_version=2.0");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // With the server announcing 2.0, OK in the Update dialog must open this package's store
        // entry and finish the splash.
        dialog(R.id.btnOk, "Update").findViewById(R.id.btnOk).performClick();
        assertEquals("market://details?id=com.ralvevik.easepool", nextStarted().getDataString());
        assertTrue(splash.isFinishing());

        // This returns the server to the seed's version, so the next two splashes pass the update
        // check and reach the block-status dialogs chosen by the stored user ids.
        resetBackend("");
        MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        preferences.setUserId("3"); // block status 1: not yet validated
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        dialog(R.id.tvTitle, "Alert!").findViewById(R.id.btnOk).performClick();
        // OK on Alert leads to WelcomeActivity, while OK on Sorry below only finishes the splash.
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        preferences.setUserId("4"); // block status 2: not allowed
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        dialog(R.id.tvTitle, "Sorry!").findViewById(R.id.btnOk).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void welcomeShowsSixPagesAndLeadsToLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(6, ((ViewPager) welcome.findViewById(R.id.welcome_pager)).getAdapter().getCount());
        welcome.findViewById(R.id.welcome_login).performClick();
        follow(LoginActivity.class);
        // The welcome screen finishes once it opens LoginActivity, so it is not left on the back
        // stack.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void loginStoresTheProfileAndOpensTheMainScreen() {
        // Every value checked below is read back from the preferences, so the test covers what the
        // app stored from the login reply, down to the user id "1".
        signIn(RAHUL, "rahul123");
        MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        assertEquals("Rahul Sharma", preferences.getUserName());
        assertEquals("Acme Infotech", preferences.getCompanyName());
        assertEquals("http://www.rideshare.example/images/rahul.png", preferences.getUserImage());
        assertEquals(RAHUL, preferences.getMobileNo());
        assertEquals("1", preferences.getUserId());
    }

    @Test
    public void loginChecksItsInputInOrderThenAsksTheServer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobile = login.findViewById(R.id.edit_mobileno);
        EditText password = login.findViewById(R.id.edit_password);
        // Each row is mobile, password, expected mobile error and expected password error. Only
        // the first failing check sets an error: with both fields empty the password error stays
        // null, and nine or eleven digits are refused before the password is looked at.
        String[][] cases = {
                {"", "", "Please Enter Mobile Number", null},
                {"987654321", "x", "Please Enter 10-digit mobile number", null},
                {"98765432100", "x", "Mobile Number should not greater than 10-digits", null},
                {RAHUL, "", null, "Please Enter Password"},
        };
        for (String[] c : cases) {
            // setError keeps its message until it is cleared. Without this reset, a message from
            // the previous row would still be read by the null checks.
            mobile.setError(null);
            password.setError(null);
            mobile.setText(c[0]);
            password.setText(c[1]);
            login.findViewById(R.id.login).performClick();
            assertEquals(c[2], mobile.getError() == null ? null : mobile.getError().toString());
            assertEquals(c[3], password.getError() == null ? null : password.getError().toString());
        }
        // None of the refused rows may start another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A valid-looking number with a wrong password passes the local checks and must come back
        // as the invalid-credentials dialog.
        password.setText("wrong");
        login.findViewById(R.id.login).performClick();
        dialog(android.R.id.message, "Invalid Mobile number or Password.");

        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click must stop at the no-internet dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login.findViewById(R.id.login).performClick();
        dialog(android.R.id.message, login.getString(R.string.no_internet_connection));
    }

    @Test
    public void forgottenPasswordIsSentByTheServer() throws Exception {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                new Intent().putExtra("MobileNo", RAHUL)).setup().get();
        forget.findViewById(R.id.forget_submit).performClick();
        Intent thankYou = nextStarted();
        assertEquals("forgotpass", thankYou.getStringExtra("msgid"));
        // The first SMS recorded in the backend's state must be addressed to RAHUL.
        assertEquals(RAHUL, backend().getJSONArray("sms").getJSONObject(0).getString("to"));
    }

    @Test
    public void forgottenPasswordNeedsTenDigitsOfAKnownNumber() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                new Intent().putExtra("MobileNo", "")).setup().get();
        EditText mobile = forget.findViewById(R.id.edit_mobileno_forget);
        mobile.setText("98765");
        forget.findViewById(R.id.forget_submit).performClick();
        // Five digits are refused locally: the field gets the error and its text is cleared.
        assertEquals("Please Enter 10 digit Mobile No.", mobile.getError().toString());
        assertEquals("", mobile.getText().toString());

        mobile.setText("9000000000");
        forget.findViewById(R.id.forget_submit).performClick();
        // Ten digits pass the local check, but the unknown number is refused by the server. The
        // reply comes back asynchronously, so waitFor polls until the error appears.
        waitFor(() -> mobile.getError() != null && mobile.getError().toString().startsWith("Mobile number Not exists"));
    }

    @Test
    public void thankYouShowsEachMessageAndOkGoesOn() {
        // message id, text, where OK goes (null: back to the screen before)
        Object[][] cases = {
                {"forgotpass", "Password send succesfully, Please check your mobile.", LoginActivity.class},
                {"profile", "Profile Updated Successfully", MainActivity.class},
                {"profile1", "Profile Update failed..please try again", null},
                {"chpass", "Password Changed Successfully", MainActivity.class},
                {"chpass1", "Wrong Password..!!", null},
                {"submit_pool_success", "Submitted Successfully", MainActivity.class},
                {"submit_pool_failed", "Sorry, try again", null},
                {"notification", "This is the result activity opened from the notification", null},
        };
        for (Object[] c : cases) {
            ThankYou thankYou = Robolectric.buildActivity(ThankYou.class,
                    new Intent().putExtra("msgid", (String) c[0])).setup().get();
            assertEquals(c[1], ((TextView) thankYou.findViewById(R.id.txtmsg)).getText().toString());
            thankYou.findViewById(R.id.okmsg).performClick();
            // getNextStartedActivity removes the intent it returns, so each row sees only what its
            // own OK click started, and null means nothing was started.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (c[2] == null) {
                assertNull(next);
            } else {
                assertEquals(((Class<?>) c[2]).getName(), next.getComponent().getClassName());
                assertTrue(thankYou.isFinishing());
            }
        }
    }
}
