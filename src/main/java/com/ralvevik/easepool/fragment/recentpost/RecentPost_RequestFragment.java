/*
 * Shows a city-filtered feed of recent ride posts as animated cards that can be swiped away.
 * Picking a city in the spinner calls getRecentPosts, which posts the user id and city to
 * recentPost.php through LoginAsyncTask with this fragment as delegate. processFinish accepts only
 * a response tagged recent_post, passes its request array to createList, then calls refreshList.
 * createList rebuilds the shared list field from JSON and refreshList binds it to listView through
 * a fresh adapter chain, so createList must run before refreshList for new data to appear. Swiped
 * cards are removed from the adapter in onDismiss.
 */
package com.ralvevik.easepool.fragment.recentpost;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevik.easepool.LoginAsyncTask;
import com.ralvevik.easepool.R;
import com.ralvevik.easepool.adapter.GoogleCardsSocialAdapter;
import com.ralvevik.easepool.model.DummyModel;
import com.ralvevik.easepool.utils.AsyncResponse;
import com.ralvevik.easepool.utils.CheckNetworkConnection;
import com.ralvevik.easepool.utils.SessionManager;
import com.ralvevik.easepool.utils.Strings;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecentPost_RequestFragment extends Fragment implements OnDismissCallback,
        AsyncResponse {

    /**
     * Found in onCreateView and reused by refreshList, which reconfigures it and gives it a new
     * adapter on each call.
     */
    ListView listView;
    /**
     * Cards currently shown; null until the first response reaches createList, which replaces it
     * with a new list each time rather than appending to it.
     */
    ArrayList<DummyModel> list;
    /**
     * Delay in milliseconds given to the card animator before the swing-in animation starts.
     */
    private static final int INITIAL_DELAY_MILLIS = 300;
    /**
     * Card adapter from the latest refreshList call, kept so onDismiss can remove swiped items
     * from the data being shown.
     */
    private GoogleCardsSocialAdapter mGoogleCardsAdapter;

    /**
     * Inflated layout, kept so refreshList can look up the empty-state text view after
     * onCreateView has returned.
     */
    View rootView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Replaces list with one DummyModel per element of a JSON array string; null or the marker
     * "empty" leaves it empty. Each element's index becomes its id. If an element lacks any key
     * read below, or a day code is not an integer, the catch stops parsing there, so list keeps
     * only the elements before it.
     */
    public void createList(String jsonPost) {

        list = new ArrayList<>();

        Log.e("RequestLift", jsonPost);

        if (jsonPost != null && (!jsonPost.equals("empty"))) {

            try {
                JSONArray jsonArray = new JSONArray(jsonPost);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject obj = jsonArray.getJSONObject(i);
                    long id = i;
                    String image, name, mobile, email, from, to, date, frequency, days, time, price, female, shareContact, added, offerId;
                    image = obj.getString("image");
                    name = obj.getString("name");
                    mobile = obj.getString("mobile");
                    email = obj.getString("email");
                    from = obj.getString("from");
                    to = obj.getString("to");
                    date = obj.getString("date");
                    frequency = obj.getString("frequency");
                    days = obj.getString("days");
                    // Frequency "1" replaces the stored days with a fixed weekday string, and "2"
                    // treats days as comma-separated numbers 1 to 7 and turns them into names. Any
                    // other frequency keeps the raw value.
                    if (frequency.equals("1"))
                        days = "Mon, Tue, Wed, Thr, Fri";
                    else if (frequency.equals("2")) {
                        String values[] = days.split(",");
                        days = "";
                        for (int j = 0; j < values.length; j++) {
                            // Monday is prepended and every other day appended, so Mon leads
                            // wherever it appears. Trace for "3,1,5": " Wed," then "Mon, Wed,"
                            // then "Mon, Wed, Fri,", which is trimmed below to "Mon, Wed, Fri".
                            // Numbers outside 1 to 7 are skipped, and an entry with spaces such as
                            // " 3" throws NumberFormatException.
                            switch (Integer.parseInt(values[j])) {
                                case 1:
                                    days = "Mon," + days;
                                    break;
                                case 2:
                                    days += " Tue,";
                                    break;
                                case 3:
                                    days += " Wed,";
                                    break;
                                case 4:
                                    days += " Thr,";
                                    break;
                                case 5:
                                    days += " Fri,";
                                    break;
                                case 6:
                                    days += " Sat,";
                                    break;
                                // Sun is appended with no trailing comma, so a string ending in
                                // Sun needs no trim.
                                case 7:
                                    days += " Sun";
                                    break;
                            }
                        }

                        // Drops the comma left by the last appended day. The length check matters
                        // when every code was outside 1 to 7, which leaves days empty and would
                        // otherwise read charAt(-1).
                        if (days.length() > 0 && days.charAt(days.length() - 1) == ',') {
                            days = days.substring(0, days.length() - 1);
                        }
                    }

                    time = obj.getString("time");
                    price = obj.getString("price");
                    female = obj.getString("female");
                    shareContact = obj.getString("shareContact");
                    added = obj.getString("added");
                    offerId = obj.getString("offerid");

                    list.add(new DummyModel(id, image, name, mobile, email, from, to, date, days, time, price, female, shareContact, added, offerId));
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("RequestLift", e.getMessage());
            }

        }

    }

    /**
     * Switches between listView and the empty text, then builds a whole new adapter chain from
     * list rather than updating the old one. Does nothing while list is null, as it is before the
     * first response arrives.
     */
    public void refreshList() {
        TextView emptyText = (TextView) rootView.findViewById(R.id.empty_text_view_r);

        if (list != null) {
            if (list.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            }

            mGoogleCardsAdapter = new GoogleCardsSocialAdapter(getActivity(), list);
            // Swipes reach this fragment's onDismiss through SwipeDismissAdapter, and the outer
            // adapter animates cards in from the bottom; only the outer adapter is handed to the
            // list view.
            SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(((new SwipeDismissAdapter(mGoogleCardsAdapter, this))));
            // The animation adapter is attached to the list view before its view animator is read
            // on the next lines.
            swingBottomInAnimationAdapter.setAbsListView(listView);
            assert swingBottomInAnimationAdapter.getViewAnimator() != null;
            swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);

            listView.setClipToPadding(false);
            listView.setDivider(null);

            Resources r = getResources();
            int px;

            // Converts 8dp to pixels for the gap between cards: 16px at density 2.0 and 12px at
            // 1.5. The int cast drops any fraction.
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    r.getDisplayMetrics());
            listView.setDividerHeight(px);
            listView.setFadingEdgeLength(0);
            listView.setFitsSystemWindows(true);
            // 12dp of padding on every side, which is 24px at density 2.0. Because clip-to-padding
            // is off, cards scroll through this padding instead of being cut off at its edge.
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    r.getDisplayMetrics());
            listView.setPadding(px, px, px, px);
            listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            listView.setAdapter(swingBottomInAnimationAdapter);
        }
    }
    
    /**
     * Inflates the layout, fills the city spinner from R.array.citynames and requests posts
     * whenever a city is picked.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_request_lift_mypost,
                container, false);

        listView = (ListView) rootView.findViewById(R.id.list_view_request_mypost);

        Spinner city_spinner=(Spinner)rootView.findViewById(R.id.spinner_city_request);
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.citynames, R.layout.item_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city_spinner.setAdapter(adapter);

        city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of the city list is sent as an empty city string, and any other
                // position as its displayed name.
                if(position==0){
                    String cityName="";
                    getRecentPosts(cityName);
                }else {
                    String cityName=city_spinner.getSelectedItem().toString();
                    getRecentPosts(cityName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // On a first creation list is still null, so this call does nothing. If the view is
        // recreated after a response has arrived, the list from that response is shown again at
        // once.
        refreshList();

        return rootView;
    }

    /**
     * Sends the logged-in user's id and the chosen city as POST parameters to recentPost.php on
     * the base URL from Strings, with JSON accept and content-type headers. Without a connection
     * it only shows a toast and leaves the current list as it is.
     */
    private void getRecentPosts(String cityName) {
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {

            SessionManager session = new SessionManager(getActivity());
            String userid = session.getUserDetails().get("id");

            ArrayList<NameValuePair> headers = new ArrayList<>();
            ArrayList<NameValuePair> params = new ArrayList<>();

            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type", "application/json"));
            params.add(new BasicNameValuePair("userid", userid));
            params.add(new BasicNameValuePair("city", cityName));

            LoginAsyncTask mAuthTask = new LoginAsyncTask(headers, params, getActivity(), "POST");
            // The delegate is set before execute so the task already holds its callback when it
            // starts; this fragment's processFinish handles the reply.
            mAuthTask.delegate = this;
            String url = new Strings().getUrl() + "/recentPost.php";
            mAuthTask.execute(url);
        } else {

            String message = getResources().getString(R.string.no_internet_connection);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only on a non-empty response whose tag is recent_post; other tags are ignored and the
     * list stays as it is. A response without a request array becomes the "empty" marker, which
     * clears the list and shows the empty text. Invalid JSON or a missing tag goes to the catch
     * and also leaves the list unchanged.
     */
    @Override
    public void processFinish(String result) {

        try{

            if (result != null && !result.equals("null") && !result.isEmpty()) {
                Log.e("FilterCity", result);
                JSONObject jsonObject = new JSONObject(result);
                String tag = jsonObject.getString("tag");
                if (tag.equals("recent_post")) {

                    String jsonPostArray;
                    if (jsonObject.has("request"))
                        jsonPostArray = jsonObject.getJSONArray("request").toString();
                    else
                        jsonPostArray = "empty";

                    createList(jsonPostArray);
                    refreshList();
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }


    }


    /**
     * Positions arrive sorted from highest to lowest, so removing one never shifts an index still
     * waiting to be removed. For [5, 2], removing 2 first would move the item at 5 to index 4.
     */
    @Override
    public void onDismiss(@NonNull ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
        for (int position : reverseSortedPositions) {
            mGoogleCardsAdapter.remove(mGoogleCardsAdapter.getItem(position));
        }
    }

 }
