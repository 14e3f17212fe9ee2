/*
 * Robolectric tests of the main screen a signed-in user reaches: drawer and home navigation, back
 * handling, share and disclaimer intents, logout, the profile and password forms, FAQ, feedback,
 * and the request helper in LoginAsyncTask. setUp resets the backend and signs in again before
 * every test, so no test sees another's posts, users or session. Screens are switched either by
 * drawer tag through setFragment or by firing a drawer menu item. The main looper is idled before
 * the fragment in containerView is read. Server-side effects are checked in the JSON tables
 * returned by backend(), and screen changes through the intent reported by nextStarted.
 */
package com.ralvevik.easepool;

import static com.ralvevik.easepool.Host.RAHUL;
import static com.ralvevik.easepool.Host.backend;
import static com.ralvevik.easepool.Host.dialog;
import static com.ralvevik.easepool.Host.find;
import static com.ralvevik.easepool.Host.nextStarted;
import static com.ralvevik.easepool.Host.resetBackend;
import static com.ralvevik.easepool.Host.signIn;
import static com.ralvevik.easepool.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvevik.easepool.fragment.ChatHistoryFragment;
import com.ralvevik.easepool.fragment.FAQFragment;
import com.ralvevik.easepool.fragment.FeedbackFragment;
import com.ralvevik.easepool.fragment.HomeFragment;
import com.ralvevik.easepool.fragment.mypost.MainMyPostFragment;
import com.ralvevik.easepool.fragment.profile.MainProfileFragment;
import com.ralvevik.easepool.fragment.recentpost.MainRecentPostFragment;
import com.ralvevik.easepool.fragment.searchpool.FragmentMyCompanySelection;
import com.ralvevik.easepool.fragment.searchpool.MainSearchFragment;
import com.ralvevik.easepool.utils.SessionManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs every test under HostRunner on the main thread of a Robolectric environment, against the
 * main activity that setUp signs in.
 */
@RunWith(HostRunner.class)
public class MainScreenTest {

    /**
     * Replaced before each test by setUp, and once more inside the profile test, where an activity
     * is built through its own controller.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        resetBackend("");
        main = signIn(RAHUL, "rahul123");
    }

    /**
     * Opens a screen by the drawer tag MainActivity understands, then drains the main looper so
     * the new fragment and its views exist before a test looks them up. As the tests use it, 13 is
     * the profile form and 14 the password form.
     */
    private void open(int drawerTag) {
        main.setFragment(drawerTag);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The idle comes first because setFragment and drawer actions only queue the fragment
     * transaction; reading the container straight away could return the previous fragment.
     */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /**
     * Fires the drawer item through the menu rather than a view click. It does not idle, so
     * callers read the result through shown(), which does.
     */
    private void choose(int drawerItem) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
    }

    /**
     * The header must show the signed-in user's name, company and a picture. Then each drawer item
     * must swap in its fragment and set the action bar title.
     */
    @Test
    public void drawerShowsTheUserAndOpensEachScreenUnderItsTitle() {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertEquals("Rahul Sharma", ((TextView) drawer.getHeaderView(0).findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("Acme Infotech", ((TextView) drawer.getHeaderView(0).findViewById(R.id.tvUserCompany)).getText().toString());
        assertNotNull(((ImageView) drawer.getHeaderView(0).findViewById(R.id.ivUser)).getDrawable());
        assertTrue(shown() instanceof HomeFragment);

        // Rows are {menu item id, expected title, expected fragment class}. Change Password reuses
        // MainProfileFragment under a different title. Home comes last so the loop ends where it
        // began.
        Object[][] items = {
                {R.id.nav_menu_search, "Search", MainSearchFragment.class},
                {R.id.nav_menu_recent, "Recent Post", MainRecentPostFragment.class},
                {R.id.nav_profile, "My Profile", MainProfileFragment.class},
                {R.id.nav_chat, "Chat History", ChatHistoryFragment.class},
                {R.id.nav_company, "My Company", FragmentMyCompanySelection.class},
                {R.id.nav_menu_change_password, "Change Password", MainProfileFragment.class},
                {R.id.nav_menu_faq, "FAQ", FAQFragment.class},
                {R.id.nav_menu_feedback, "Feedback", FeedbackFragment.class},
                {R.id.nav_home, "Home", HomeFragment.class},
        };
        for (Object[] item : items) {
            choose((Integer) item[0]);
            assertTrue(((Class<?>) item[2]).isInstance(shown()));
            assertEquals(item[1], main.getSupportActionBar().getTitle().toString());
        }
        // My Post is left out of the table because its fragment is awaited with waitFor rather
        // than read right after the click.
        choose(R.id.nav_menu_mypost);
        waitFor(() -> shown() instanceof MainMyPostFragment);
        assertEquals("My Post", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void homeTilesOpenTheirScreens() {
        Object[][] tiles = {
                {R.id.home_search, MainSearchFragment.class},
                {R.id.home_recent_post, MainRecentPostFragment.class},
                {R.id.home_my_profile, MainProfileFragment.class},
                {R.id.home_my_company, FragmentMyCompanySelection.class},
                {R.id.home_chat, ChatHistoryFragment.class},
                {R.id.home_my_post, MainMyPostFragment.class},
        };
        for (Object[] tile : tiles) {
            // Returns to the home screen (tag 10) before every tile, because the previous tile's
            // screen has replaced the one holding the tiles.
            main.setFragment(10);
            shown().getView().findViewById((Integer) tile[0]).performClick();
            waitFor(() -> ((Class<?>) tile[1]).isInstance(shown()));
        }
    }

    @Test
    public void backReturnsHomeThenNeedsASecondPressToLeave() {
        // Tag 18 is the screen that both search and submit pool tests fill. Any screen other than
        // home shows that the first back press goes home rather than leaving.
        main.setFragment(18);
        main.onBackPressed();
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("Home", main.getSupportActionBar().getTitle().toString());

        // Second press on home only warns with a toast and starts nothing. The third press starts
        // an intent in the home category, which leaves the app.
        main.onBackPressed();
        assertEquals(main.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void facebookSharesThePageAndDisclaimerOpensTheBrowser() {
        // The toolbar's share item must start an intent whose data is the sharer URL wrapping the
        // app's page. The disclaimer drawer item must start ACTION_VIEW on the server's disclaimer
        // page.
        shadowOf(main).clickMenuItem(R.id.action_facebook);
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://www.facebook.com/example-carpool-page/",
                nextStarted().getDataString());
        choose(R.id.nav_menu_disclaimer);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.pool-server.example/disclaimer.php", browser.getDataString());
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndWelcomes() {
        choose(R.id.nav_logout);
        // button1 is the dialog's positive button. Only after confirming must the welcome screen
        // start and SessionManager report no login.
        dialog(android.R.id.message, "Do you want to logout?")
                .findViewById(android.R.id.button1).performClick();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(new SessionManager(main).isLoggedIn());
    }

    @Test
    public void profileLoadsMakesProfileAndModelsThenUpdates() throws Exception {
        // Builds a new activity through a controller so its lifecycle can be stepped later in the
        // test. It still shows the signed-in user's profile because the session written in setUp
        // is read again.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        open(13);
        EditText first = main.findViewById(R.id.f);
        Spinner makes = main.findViewById(R.id.makes);
        Spinner models = main.findViewById(R.id.models);
        // The model spinner is filled only after the makes and the saved profile arrive. Three
        // models mark the point where the stored make and model have been applied.
        waitFor(() -> models.getAdapter() != null && models.getAdapter().getCount() == 3);
        assertEquals("Rahul", first.getText().toString());
        assertEquals("Maruti Suzuki", makes.getSelectedItem());
        assertEquals("Swift", models.getSelectedItem());
        controller.pause().stop().restart().start().resume(); // back from a screen on top
        // Choosing another make must reload the models and land on i20. The make row is changed
        // after the activity is stopped and resumed, so the listener must still work after that
        // round trip.
        makes.setSelection(2);
        waitFor(() -> "i20".equals(models.getSelectedItem()));

        ((EditText) main.findViewById(R.id.ad)).setText("12 Hill Road, Bandra");
        main.findViewById(R.id.ok).performClick();
        assertEquals("profile", nextStarted().getStringExtra("msgid"));
        assertEquals("12 Hill Road, Bandra", find(backend().getJSONArray("users"), "mobile", RAHUL).getString("address"));

        // Row 0 is the "Select Maker" placeholder. Saving with it stores make "0", and reopening
        // the form must show the placeholder again rather than a stale make.
        makes.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ok).performClick();
        assertEquals("profile", nextStarted().getStringExtra("msgid"));
        assertEquals("0", find(backend().getJSONArray("users"), "mobile", RAHUL).getString("make"));
        open(13);
        Spinner reopened = main.findViewById(R.id.makes);
        waitFor(() -> reopened.getAdapter() != null);
        assertEquals("Select Maker", reopened.getSelectedItem());
    }

    @Test
    public void changePasswordChecksItsFieldsInOrder() {
        open(14);
        EditText old = main.findViewById(R.id.old), fresh = main.findViewById(R.id.cp1), confirm = main.findViewById(R.id.cp2);
        // Each row is {old, new, confirm, field expected to carry the error, error text}. Each row
        // fills one more field, so the first empty or mismatched field in old, new, confirm order
        // is the one flagged.
        String[][] cases = {
                {"", "", "", "old", "Enter your Old Password"},
                {"rahul123", "", "", "cp1", "Please Enter New Password"},
                {"rahul123", "newpass", "", "cp2", "Please Confirm Password"},
                {"rahul123", "newpass", "other", "cp2", "New Password and Confirm Password not match"},
        };
        for (String[] c : cases) {
            // Errors are cleared before each click, so the error read back was set by this click
            // and not left from an earlier row.
            old.setError(null);
            fresh.setError(null);
            confirm.setError(null);
            old.setText(c[0]);
            fresh.setText(c[1]);
            confirm.setText(c[2]);
            main.findViewById(R.id.done).performClick();
            EditText marked = c[3].equals("old") ? old : c[3].equals("cp1") ? fresh : confirm;
            assertEquals(c[4], marked.getError().toString());
        }
        // None of the invalid submissions may start an activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        open(14);
        EditText old = main.findViewById(R.id.old);
        old.setText("wrong");
        ((EditText) main.findViewById(R.id.cp1)).setText("newpass");
        ((EditText) main.findViewById(R.id.cp2)).setText("newpass");
        // A wrong old password is reported with message id "chpass1". Only the correct one yields
        // "chpass" and writes the new password to the user's backend row.
        main.findViewById(R.id.done).performClick();
        assertEquals("chpass1", nextStarted().getStringExtra("msgid"));

        old.setText("rahul123");
        main.findViewById(R.id.done).performClick();
        assertEquals("chpass", nextStarted().getStringExtra("msgid"));
        assertEquals("newpass", find(backend().getJSONArray("users"), "mobile", RAHUL).getString("password"));
    }

    @Test
    public void faqAnswersQuestions() {
        // Tag 16 shows the FAQ. Its root's first child must be a text view holding the answers.
        main.setFragment(16);
        assertTrue(((TextView) ((android.view.ViewGroup) shown().getView()).getChildAt(0)).getText().toString()
                .contains("How do I find a lift?"));
    }

    @Test
    public void feedbackIsSentAndAcknowledged() throws Exception {
        open(17);
        EditText message = main.findViewById(R.id.feedback_message);
        message.setText("More cab shares from Powai, please");
        main.findViewById(R.id.feedback_send).performClick();
        // The toast is awaited because sending finishes asynchronously. The message box must be
        // emptied, and the feedback table must hold the sender's user id "1" with the text.
        waitFor(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", message.getText().toString());
        assertEquals("1", backend().getJSONArray("feedback").getJSONObject(0).getString("userId"));
        assertEquals("More cab shares from Powai, please", backend().getJSONArray("feedback").getJSONObject(0).getString("message"));
    }

    @Test
    public void requestsBuildTheirQueryAndAnswerEmptyWhenTheServerIsUnreachable() throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("lang", "en gb"));
        params.add(new BasicNameValuePair("user_id", "3"));
        // The task is built only to call Execute directly, which returns the raw response body.
        // The list passed to Execute holds a value containing a space and a second pair.
        LoginAsyncTask task = new LoginAsyncTask(new ArrayList<NameValuePair>(), params, main, "GET");
        // the second pair reaches the server only when it is joined with "&"; user 3 is blocked with status 1
        assertTrue(task.Execute(LoginAsyncTask.RequestMethod.GET,
                "http://app-server.example/gcm_server_php/version.php", null, params).contains("\"user_block_status\":\"1\""));
        // Nothing answers on localhost port 9, so the failed POST must come back as an empty
        // string rather than throw.
        assertEquals("", task.Execute(LoginAsyncTask.RequestMethod.POST, "http://localhost:9/login.php", null, params));
    }
}
