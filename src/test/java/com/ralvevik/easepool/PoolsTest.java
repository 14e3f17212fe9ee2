/*
 * Robolectric tests of pool searching, pool submission, result cards, My Post tabs, recent posts
 * and day-name display. Each test signs in as one of the fixture users, opens a screen by drawer
 * tag and drives it with set. Every step of set idles the main looper so spinner listeners and
 * background loads settle. Validation is checked with check, which gathers every field error plus
 * the latest toast after a button click. Results are read off the backend's JSON tables through
 * stored and fields, or off list rows built directly from the adapters.
 */
package com.ralvevik.easepool;

import static com.ralvevik.easepool.Host.KARAN;
import static com.ralvevik.easepool.Host.PRIYA;
import static com.ralvevik.easepool.Host.RAHUL;
import static com.ralvevik.easepool.Host.backend;
import static com.ralvevik.easepool.Host.dialog;
import static com.ralvevik.easepool.Host.find;
import static com.ralvevik.easepool.Host.follow;
import static com.ralvevik.easepool.Host.nextStarted;
import static com.ralvevik.easepool.Host.resetBackend;
import static com.ralvevik.easepool.Host.signIn;
import static com.ralvevik.easepool.Host.waitFor;
import static com.ralvevik.easepool.R.id.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.ralvevik.easepool.fragment.mypost.MainMyPostFragment;
import com.ralvevik.easepool.utils.AsyncResponse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Holds shared helpers that fill, click and read views by id through the main activity's window.
 */
@RunWith(HostRunner.class)
public class PoolsTest {
    /**
     * Full place names the fixture's place lookup returns; stored posts and shown lists are
     * compared against them.
     */
    static final String ANDHERI = "Andheri East, Mumbai, Maharashtra, India", BKC = "Bandra Kurla Complex, Mumbai, Maharashtra, India",
            POWAI = "Powai, Mumbai, Maharashtra, India";

    /**
     * Resets the backend before each test, so every test starts from the same fixture posts and
     * users.
     */
    @Before
    public void setUp() throws Exception {
        resetBackend("");
        // the cards' animation library keeps animations whose frames an earlier test's looper reset dropped
        ValueAnimator.clearAllAnimations();
    }

    @Test
    public void searchPoolChecksThenShowsResultsOrNone() throws Exception {
        // Tag 18 is the search and submit pool screen. Each check step fills one more search field
        // before clicking, so each click reports the next missing field.
        MainActivity m = open(signIn(KARAN, "karan123"), 18);
        check(m, btn_searchpool, new Object[][]{{"Please Select City"}, {"Please Enter Source", city_tab1, 1},
                {"Please Enter Destination", from1, "Mumbai"}, {"Please Enter Date of Journey", to1, "Mumbai"},
                {"Please Enter Time", date1, "2027/3/15"}});
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        SearchPoolResultActivity results = search(m);
        assertEquals(asList("Rahul Sharma"), texts(resultList(results, 0), list_item_username_text));
        assertEquals(asList("Priya Nair"), texts(resultList(results, 1), list_item_username_text));
        // The third tab has no cab results for this search, so its list is hidden.
        assertEquals(View.GONE, resultList(results, 2).getVisibility());

        set(m, date1, "2027/3/17", btn_searchpool, null);
        answer("No Result Found", AlertDialog.BUTTON_POSITIVE);
        // A date with no pools raises the no-result dialog. After it is dismissed, every field
        // except the city must be cleared.
        assertEquals(asList("Mumbai", "", "", "", ""), shown(m, city_tab1, from1, to1, date1, time1));
    }

    @Test
    public void fromAndToSuggestPlaces() {
        MainActivity m = open(signIn(RAHUL, "rahul123"), 18);
        for (int field : new int[]{from1, to1}) {
            AutoCompleteTextView place = m.findViewById(field);
            place.setText("mumbai");
            // Typing a lowercase partial place must fill the dropdown adapter with the three full
            // Mumbai places, in this order.
            waitFor(() -> place.getAdapter().getCount() == 3);
            assertEquals(asList(ANDHERI, BKC, POWAI), strings(3, place.getAdapter()::getItem));
        }
    }

    @Test
    public void submitPoolStoresAnOfferWithReturnAndCar() throws Exception {
        MainActivity m = open(signIn(PRIYA, "priya123"), 18);
        set(m, spinner_request_type, 1);
        assertEquals(View.VISIBLE, m.findViewById(car_make_model_layout).getVisibility());
        fillRoute(m);
        AutoCompleteTextView price = m.findViewById(edt_price_submitpool);
        // A bare ACTION_UP touch is what makes the price field load its suggestions. The two fixed
        // prices must come back.
        price.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> price.getAdapter() != null && price.getAdapter().getCount() == 2);
        assertEquals(asList("100", "150"), strings(2, price.getAdapter()::getItem));
        set(m, edt_price_submitpool, "150", spinner_flexibility, 1, spinner_journey_freq, 3, chk_mon_submitpool, true,
                chk_wed_submitpool, true, chk_fri_submitpool, true, fragment_check_boxes_travel_check1, null,
                re_edt_time_submitpool, "18:30", fragment_check_boxes_travel_check2, null,
                fragment_check_boxes_travel_check3, null, edt_carreg_submitpool, "MH01XY9999", car_make_submitpool, 2);
        // Picking make row 2 reloads the model spinner; three models show the reload finished
        // before model row 1 is chosen.
        waitFor(() -> ((Spinner) m.findViewById(car_model_submitpool)).getAdapter().getCount() == 3);
        set(m, car_model_submitpool, 1);

        set(m, btn_submitpool, null);
        assertEquals("submit_pool_success", follow(ThankYou.class).getIntent().getStringExtra("msgid"));
        // The backend holds 8 posts at the start. An offer with a return trip adds two, ids 9 and
        // 10. The return post swaps from and to and takes the return time, while date and price
        // stay the same.
        assertEquals(10, backend().getJSONArray("posts").length());
        String keys = "type user from to date time price";
        assertEquals("offer|2|" + ANDHERI + "|" + BKC + "|2027/3/21|9:30|150", stored("posts", "9", keys));
        assertEquals("offer|2|" + BKC + "|" + ANDHERI + "|2027/3/21|18:30|150", stored("posts", "10", keys));
        // The car details go onto the signed-in user's own row, id 2, not onto the post.
        assertEquals("MH01XY9999|2|1", stored("users", "2", "carReg make model"));
    }

    @Test
    public void myCompanyChecksThenShowsResultsOrNone() throws Exception {
        // Tag 20 is the My Company search. It needs only a city and a date, so the check has two
        // steps.
        MainActivity m = open(signIn(PRIYA, "priya123"), 20);
        check(m, btn_searchpool, new Object[][]{{"Please Select City"}, {"Please Enter Date of Journey", city_tab1, 1}});

        set(m, date1, "2027/3/15", btn_searchpool, null);
        // The result screen receives offers as a JSON array extra. The request and cab extras are
        // the literal "empty" when nothing matched.
        Intent intent = nextStarted();
        // Rahul's offer; Priya's own request stays out
        assertEquals("My Company|1|empty|empty", intent.getStringExtra("Title") + "|" + new JSONArray(intent.getStringExtra("offer"))
                .getJSONObject(0).getString("offerid") + "|" + intent.getStringExtra("request") + "|" + intent.getStringExtra("cab"));

        set(m, date1, "2027/3/17", btn_searchpool, null);
        // As with the pool search, no result raises a dialog, and afterwards the date field must
        // be cleared.
        answer("No Result Found", AlertDialog.BUTTON_POSITIVE);
        assertEquals(asList(""), shown(m, date1));
    }

    @Test
    public void resultCardsChatDialAndRequestALift() throws Exception {
        SearchPoolResultActivity results = search(open(signIn(KARAN, "karan123"), 18));
        // First card of the offers tab, the one the RAHUL user posted.
        View rahul = resultList(results, 0).getChildAt(0);

        rahul.findViewById(list_item_chat).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatLoginActivity.class.getName() + "|Rahul Sharma|" + RAHUL, chat.getComponent().getClassName() + "|"
                + chat.getStringExtra("userName") + "|" + chat.getStringExtra("ToMobNo"));
        rahul.findViewById(list_item_call).performClick();
        Intent dial = nextStarted();
        // Dialing builds a tel: URI with the +91- prefix before the poster's mobile number.
        assertEquals(Intent.ACTION_DIAL + "|tel:+91-" + RAHUL, dial.getAction() + "|" + dial.getDataString());

        rahul.findViewById(list_item_send_sms_button).performClick();
        waitFor(() -> "Thank You...Your Request for lift has been sent via sms successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The lift request is recorded as an sms row of kind "lift", addressed to the poster and
        // linking the requester and the offer by id.
        assertEquals("lift|" + RAHUL + "|5|1", fields(backend().getJSONArray("sms").getJSONObject(0), "kind to from offer"));
    }

    @Test
    public void myPostsTabsDeleteAndSwipe() throws Exception {
        MainActivity m = signIn(RAHUL, "rahul123");
        // Loads My Post through the activity, then waits until the fragment's static viewPager has
        // been replaced, which shows the tabs were rebuilt with the loaded data.
        myPosts(m::getMyPost);
        assertEquals(3, MainMyPostFragment.tabLayout.getTabCount());
        assertEquals(asList(BKC), texts(myPostList(m, 0), list_item_to_text_mypost));
        assertEquals(View.GONE, myPostList(m, 1).getVisibility());

        View delete = myPostList(m, 0).getChildAt(0).findViewById(list_item_delete_icon);
        delete.performClick();
        // Cancelling the delete dialog must leave the backend's 8 posts untouched.
        answer("Are you sure want to delete?", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(8, backend().getJSONArray("posts").length());
        // Confirming deletes post id 1 and reloads the tabs. The offers list, which held only that
        // post, must then be hidden.
        myPosts(() -> {
            delete.performClick();
            answer("Are you sure want to delete?", AlertDialog.BUTTON_POSITIVE);
        });
        assertNull(find(backend().getJSONArray("posts"), "id", "1"));
        assertEquals("Deleted successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, myPostList(m, 0).getVisibility());

        ListView cabs = myPostList(m, 2);
        assertEquals(asList("T. Nagar, Chennai, Tamil Nadu, India"), texts(cabs, list_item_from_text_mypost));
        ((SwipeDismissAdapter) ((BaseAdapterDecorator) cabs.getAdapter()).getDecoratedBaseAdapter()).dismiss(0);
        waitFor(() -> cabs.getAdapter().getCount() == 0);
        assertEquals(7, backend().getJSONArray("posts").length());
    }

    @Test
    public void recentPostsFilterByCity() {
        // Tag 12 is recent posts. The list's adapter object is compared by identity to tell when a
        // city filter has replaced it.
        MainActivity m = open(signIn(RAHUL, "rahul123"), 12);
        ListView list = m.findViewById(list_view_request_mypost);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getCount());
        ListAdapter all = list.getAdapter();
        set(m, spinner_city_request, 1);
        waitFor(() -> list.getAdapter() != all);
        assertEquals(asList(ANDHERI, POWAI), texts(list, list_item_from_text));
        ListAdapter mumbai = list.getAdapter();
        // Chennai holds only Rahul's own post
        set(m, spinner_city_request, 6);
        waitFor(() -> list.getAdapter() != mumbai);
        assertEquals(View.VISIBLE, m.findViewById(empty_text_view_r).getVisibility());
    }

    @Test
    public void listsTurnDayNumbersIntoDayNamesAndRecycledCardsShowTheirOwnPriceAndContact() throws Exception {
        // Three posts: day numbers "1,2,3,4,5", unsorted day numbers "3,5,1" with a price, and
        // frequency "0" with days already written as names. They must show as "Mon, Tue, Wed, Thr,
        // Fri", then "Mon, Wed, Fri", and "Sat, Sun" left unchanged.
        JSONArray posts = new JSONArray().put(post("1", "1,2,3,4,5").put("shareContact", "1"))
                .put(post("2", "3,5,1").put("price", "95").put("mobile", RAHUL)).put(post("0", "Sat, Sun"));
        List<String> shown = asList("Mon, Tue, Wed, Thr, Fri", "Mon, Wed, Fri", "Sat, Sun");
        MainActivity m = signIn(RAHUL, "rahul123");
        SearchPoolResultActivity results = Robolectric.buildActivity(SearchPoolResultActivity.class, new Intent().putExtra("Title", "")
                .putExtra("offer", posts.toString()).putExtra("request", "empty").putExtra("cab", "empty")).setup().get();
        assertEquals(shown, texts(resultList(results, 0), list_item_date_text));
        // A row first bound to the unpriced post and then reused for the priced one must show "INR
        // 95" and stay visible. A reused row must not keep the first post's state.
        assertEquals(asList("INR 95|0"), shownOnCard(recycled(resultList(results, 0)), list_item_price_text));

        // Hands the activity the my_post response directly, with the same posts in all three tabs.
        // The lenient JSON form with single quotes and bare keys is parsed by org.json.
        myPosts(() -> m.processFinish("{tag:'my_post',offer:" + posts + ",request:" + posts + ",cab:" + posts + "}"));
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(shown, texts(myPostList(m, tab), list_item_date_text_mypost));
        }
        // Each value is paired with its visibility code, 0 being View.VISIBLE. The reused row
        // shows the price, the mobile that post carries, and a visible empty email.
        assertEquals(asList("INR 95|0", RAHUL + "|0", "|0"), shownOnCard(recycled(myPostList(m, 0)),
                list_item_price_text_mypost, list_item_mobile_text_mypost, list_item_email_text_mypost));

        ListView recent = open(m, 12).findViewById(list_view_request_mypost);
        waitFor(() -> recent.getAdapter() != null);
        ((AsyncResponse) m.getSupportFragmentManager().findFragmentById(containerView).getChildFragmentManager()
                .findFragmentById(recent_post_container)).processFinish("{tag:'recent_post',request:" + posts + "}");
        assertEquals(shown, texts(recent, list_item_date_text));
    }

    @Test
    public void submitPoolChecksInOrderAndCopiesTheReturn() throws Exception {
        MainActivity m = open(signIn(RAHUL, "rahul123"), 18);
        // The last three steps show how field errors and the toast join with " + ": flexibility
        // and frequency report both a field error and a toast.
        check(m, btn_submitpool, new Object[][]{{"Please Select Type"}, {"Please Select City", spinner_request_type, 1},
                {"Enter the From Place", spinner_city_submitpool, 1}, {"Enter the To Place", autocomplete_from_submitpool, ANDHERI},
                {"Select the Date", autocomplete_to_submitpool, BKC}, {"Select the Time", edt_date_submitpool, "2027/3/20"},
                {"Select the Price", edt_time_submitpool, "9:30"},
                {"Please Select flexible time + Select the Flexible Time", edt_price_submitpool, "100"},
                {"Please Select Frequency + Select the frequency", spinner_flexibility, 1},
                {"Please Select Custom days", spinner_journey_freq, 3}});
        set(m, fragment_check_boxes_travel_check1, null);
        // With custom days chosen but none ticked, toggling the return option leaves the return
        // section hidden.
        assertEquals(View.GONE, m.findViewById(re_jrn_layout_submitpool).getVisibility());

        set(m, chk_mon_submitpool, true, fragment_check_boxes_travel_check1, null);
        // Once Monday is ticked, toggling the return option copies the outward trip with from and
        // to swapped. The date, time, price, flexibility, frequency and day boxes are carried
        // over, so Mon is ticked and Tue is not.
        assertEquals(asList(BKC, ANDHERI, "2027/3/20", "9:30", "100", "+/- 1 h", "Custom Days", "true", "false"), shown(m,
                re_from_submitpool, re_to_submitpool, re_edt_date_submitpool, re_edt_time_submitpool, re_edt_price_submitpool,
                re_spinner_flexibility, re_spinner_journey_freq, re_chk_mon_submitpool, re_chk_tue_submitpool));

        // Return fields are then checked in their own order. A price of a single space counts as
        // missing, just as an empty one does.
        check(m, btn_submitpool, new Object[][]{{"Select the return Date", re_edt_date_submitpool, ""},
                {"Select the return Time", re_edt_date_submitpool, "2027/3/20", re_edt_time_submitpool, ""},
                {"Select the return Price", re_edt_time_submitpool, "18:00", re_edt_price_submitpool, " "},
                {"Please Select return flexible time + Select the return Flexible Time", re_edt_price_submitpool, "100",
                        re_spinner_flexibility, 0},
                {"Please Select Frequency + Select the return frequency", re_spinner_flexibility, 1, re_spinner_journey_freq, 0},
                {"Please Select return Custom days", re_spinner_journey_freq, 3, re_chk_mon_submitpool, false}});
        // None of these failed submissions may store a post, so the count stays at the fixture's
        // 8.
        assertEquals(8, backend().getJSONArray("posts").length());
    }

    @Test
    public void submitPoolSendsTheChosenValues() throws Exception {
        MainActivity m = open(signIn(PRIYA, "priya123"), 18);
        fillRoute(m);
        // type, flexibility and frequency rows; Mon, Tue and Sun ticked; share contact and women only toggled
        Object[][] cases = {{2, 2, 1, false, false, false, false, "request|PlusMinus2H|0||1|0"},
                {3, 3, 2, true, false, false, true, "cab|PlusMinus3H|1||0|1"},
                {2, 1, 3, false, true, true, true, "request|PlusMinus1H|2|2,7|1|0"}};
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            set(m, spinner_request_type, c[0], spinner_flexibility, c[1], spinner_journey_freq, c[2],
                    chk_mon_submitpool, c[3], chk_tue_submitpool, c[4], chk_sun_submitpool, c[5]);
            // The toggles are clicks, not set states, so only rows with true flip them again. The
            // stored shareContact and female values then alternate between rows.
            if ((Boolean) c[6]) {
                set(m, fragment_check_boxes_travel_check2, null, fragment_check_boxes_travel_check3, null);
            }
            set(m, btn_submitpool, null);
            assertEquals("submit_pool_success", nextStarted().getStringExtra("msgid"));
            // Starting from 8 fixture posts, case i is stored under id 9 + i, so three one-way
            // submissions end at 11 posts.
            assertEquals(c[7], stored("posts", String.valueOf(9 + i), "type flex frequency days shareContact female"));
        }
        assertEquals(11, backend().getJSONArray("posts").length());
    }

    /**
     * Advances the main looper's clock by 100 ms. Beyond idle(), this also runs tasks posted with
     * a short delay.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Waits until the latest dialog, if any, is no longer showing, so later lookups and clicks are
     * not made while a dialog the screen raised is still up.
     */
    private static MainActivity open(MainActivity m, int drawerTag) {
        m.setFragment(drawerTag);
        idle();
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return m;
    }

    private static void fillRoute(MainActivity m) {
        set(m, spinner_city_submitpool, 1, autocomplete_from_submitpool, ANDHERI, autocomplete_to_submitpool, BKC,
                edt_date_submitpool, "2027/3/21", edt_time_submitpool, "9:30");
    }

    /**
     * Fills a search the fixture answers with offers and requests on its first two tabs, then
     * follows the result screen the button starts.
     */
    private static SearchPoolResultActivity search(MainActivity m) {
        set(m, city_tab1, 1, from1, "Mumbai", to1, "Mumbai", date1, "2027/3/15", time1, "9:00", btn_searchpool, null);
        return follow(SearchPoolResultActivity.class);
    }

    // id, value pairs: a spinner row, a check box state, a text, or null for a click
    private static void set(MainActivity m, Object... pairs) {
        // The value's type is chosen by the view found. For example, set(m, date1, "x",
        // btn_searchpool, null) sets the date text and then clicks the button. Idling after each
        // pair lets listeners react before the next field is touched.
        for (int i = 0; i < pairs.length; i += 2) {
            View v = m.findViewById((Integer) pairs[i]);
            if (v instanceof Spinner) {
                ((Spinner) v).setSelection((Integer) pairs[i + 1]);
            } else if (v instanceof CheckBox) {
                ((CheckBox) v).setChecked((Boolean) pairs[i + 1]);
            } else if (pairs[i + 1] == null) {
                v.performClick();
            } else {
                ((TextView) v).setText((String) pairs[i + 1]);
            }
            idle();
        }
    }

    // each step: the errors and toast expected on clicking, then the id, value pairs to set first
    private static void check(MainActivity m, int button, Object[][] steps) {
        for (Object[] s : steps) {
            set(m, Arrays.copyOfRange(s, 1, s.length));
            // Cleared so a toast left by an earlier step is not counted as this click's.
            ShadowToast.reset();
            m.findViewById(button).performClick();
            List<String> shown = new ArrayList<>();
            errors(m.getWindow().getDecorView(), shown);
            if (ShadowToast.getTextOfLatestToast() != null) {
                shown.add(ShadowToast.getTextOfLatestToast());
            }
            // Field errors come first, in view tree order, and the toast last. For example "Please
            // Select Frequency + Select the frequency" is one field error plus the toast.
            assertEquals(s[0], String.join(" + ", shown));
        }
    }

    /**
     * Walks the whole view tree depth first. Each error found is cleared as it is collected, so
     * the next step's click reports only what it raised.
     */
    private static void errors(View v, List<String> shown) {
        if (v instanceof TextView && ((TextView) v).getError() != null) {
            shown.add(((TextView) v).getError().toString());
            ((TextView) v).setError(null);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            errors(((ViewGroup) v).getChildAt(i), shown);
        }
    }

    /**
     * viewPager is static on MainMyPostFragment, so it outlives fragments and tests. Only a new
     * instance shows the load has finished.
     */
    private static void myPosts(Runnable load) {
        Object before = MainMyPostFragment.viewPager;
        load.run();
        waitFor(() -> MainMyPostFragment.viewPager != before);
    }

    private static ListView resultList(SearchPoolResultActivity results, int tab) {
        ((TabLayout) results.findViewById(tabs_search_result)).getTabAt(tab).select();
        idle();
        // Pager fragments are found by the "android:switcher:<pager id>:<position>" tag that
        // FragmentPagerAdapter gives them.
        return results.getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewpager_search_result + ":" + tab).getView()
                .findViewById(list_view_cab);
    }

    private static ListView myPostList(MainActivity m, int tab) {
        MainMyPostFragment.tabLayout.getTabAt(tab).select();
        idle();
        // Tab 0 holds offers, tab 1 requests and tab 2 cabs, each in its own list view.
        return m.findViewById(new int[]{list_view_mypost, list_view_request_mypost, list_view_cab_mypost}[tab]);
    }

    // binds the priced second post into the row that showed the unpriced first one, as scrolling does
    private static View recycled(ListView list) {
        // Binds item 0 into a new row, then passes that row as convertView for item 1.
        return list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
    }

    /** Each text on the card with its visibility, as "text|0" for a visible one. */
    private static List<String> shownOnCard(View card, int... ids) {
        return strings(ids.length, i -> {
            TextView text = card.findViewById(ids[i]);
            return text.getText() + "|" + text.getVisibility();
        });
    }

    private static List<String> texts(ListView list, int id) {
        // Each row is built fresh from the adapter, so every item is read, not only those laid out
        // on screen.
        return strings(list.getAdapter().getCount(), i -> ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText());
    }

    private static List<String> shown(MainActivity m, int... ids) {
        return strings(ids.length, i -> {
            View v = m.findViewById(ids[i]);
            // Spinners give their selected item, check boxes their state as "true" or "false", and
            // other views their text.
            return v instanceof Spinner ? ((Spinner) v).getSelectedItem()
                    : v instanceof CheckBox ? ((CheckBox) v).isChecked() : ((TextView) v).getText();
        });
    }

    /**
     * Finds the dialog by its message, presses one of its buttons, and idles so the screen handles
     * the answer.
     */
    private static void answer(String message, int button) {
        ((AlertDialog) dialog(android.R.id.message, message)).getButton(button).performClick();
        idle();
    }

    private static List<String> strings(int count, IntFunction<Object> item) {
        return IntStream.range(0, count).mapToObj(i -> String.valueOf(item.apply(i))).collect(Collectors.toList());
    }

    private static String fields(JSONObject o, String keys) {
        String[] k = keys.split(" ");
        // optString turns a missing key into an empty string, so an absent value leaves an empty
        // slot between the bars.
        return String.join("|", strings(k.length, i -> o.optString(k[i])));
    }

    private static String stored(String table, String id, String keys) throws Exception {
        // Finds the row in the backend table whose id matches and joins the named fields with "|".
        return fields(find(backend().getJSONArray(table), "id", id), keys);
    }

    private static JSONObject post(String frequency, String days) throws Exception {
        // Builds a minimal post for list tests with most fields empty. Only frequency and days
        // vary, and callers override price, mobile or shareContact as needed.
        return new JSONObject("{name:'Rahul Sharma',image:'',mobile:'',email:'',from:'',to:'',date:'2027/3/15',time:'9:00',price:'',"
                + "female:'0',shareContact:'0',added:'1',offerid:'1'}").put("frequency", frequency).put("days", days);
    }
}
