/*
 * Builds the list of lift requests shown in the user's own posts and lets the user swipe cards
 * away. onCreate parses a JSON array passed in the fragment arguments under "request" into
 * DummyModel items. The "days" field is rewritten into readable day names along the way.
 * onCreateView then wraps the card adapter in swipe-to-dismiss and swing-in animation adapters and
 * styles the list. onDismiss removes swiped items from that same adapter, so the parsed list is
 * shared state between all three callbacks.
 */
package com.ralvevik.easepool.fragment.mypost;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvevik.easepool.R;
import com.ralvevik.easepool.adapter.GoogleCardsMyPostAdapter;
import com.ralvevik.easepool.model.DummyModel;
import com.ralvevik.easepool.utils.MyLog;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the dismiss callback for the swipe adapter built in onCreateView.
 */
public class MyPost_RequestFragment extends Fragment implements OnDismissCallback {
    private static final int INITIAL_DELAY_MILLIS = 300;
    View rootView;

    /**
     * Kept as a field so onDismiss can remove items from the same adapter the list view shows.
     */
    private GoogleCardsMyPostAdapter mGoogleCardsAdapter;
    /**
     * Filled in onCreate, which the fragment lifecycle runs before onCreateView reads it.
     */
    ArrayList<DummyModel> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<DummyModel>();
        // The string "empty" marks that there are no requests, so parsing is skipped and the list
        // stays empty.
        String jlistData = getArguments().getString("request");
        MyLog.e("RequestLift" + jlistData);
        if (jlistData != null && !jlistData.equals("empty")) {
            try {
                // Any parse failure or missing key jumps to the catch below, which ends the loop;
                // items added before the failure stay in the list.
                JSONArray jsonArray = new JSONArray(jlistData);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject childJSONObject = jsonArray.getJSONObject(i);

                            // The item id is just the element's position in the JSON array.
                            long id =i;
                            String image = childJSONObject.getString("image");
                            String name = childJSONObject.getString("name");
                            String mobile = childJSONObject.getString("mobile");
                            String email = childJSONObject.getString("email");
                            String from = childJSONObject.getString("from");
                            String to = childJSONObject.getString("to");
                            String date = childJSONObject.getString("date");
                            String frequency = childJSONObject.getString("frequency");
                            String days = childJSONObject.getString("days");

                            // Frequency "1" means weekdays and replaces whatever the server sent
                            // in "days"; any other frequency except "2" keeps the raw value.
                            if (frequency.equals("1")) {
                                days = "Mon, Tue, Wed, Thr, Fri";
                            } else if (frequency.equals("2")) {

                                // Convert comma-separated day numbers (1 = Monday) to short day names
                                String values[] = days.split(",");
                                days = "";
                                for (int x = 0; x < values.length; x++) {
                                    // Day 1 is prepended so Monday always comes first, and the
                                    // others are appended in input order. For "3,1,5" the steps
                                    // are " Wed,", then "Mon, Wed,", then "Mon, Wed, Fri,", which
                                    // the trim below turns into "Mon, Wed, Fri". Numbers outside 1
                                    // to 7 add nothing, and a non-numeric entry throws and ends
                                    // the whole parse.
                                    switch (Integer.parseInt(values[x])) {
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
                                        case 7:
                                            days += " Sun";
                                            break;
                                    }
                                }
                                // Strips the trailing comma left by every case except Sunday,
                                // which appends none. The length check covers the case where no
                                // number matched.
                                if (days.length() > 0 && days.charAt(days.length() - 1) == ',') {
                                    days = days.substring(0, days.length() - 1);
                                }

                            }
                            String time = childJSONObject.getString("time");
                            String price = childJSONObject.getString("price");
                            String female = childJSONObject.getString("female");
                            String shareContact = childJSONObject.getString("shareContact");
                            String added = childJSONObject.getString("added");
                            String offerId = childJSONObject.getString("offerid");

                            list.add(new DummyModel(id, image, name, mobile, email, from, to, date, days, time, price, female, shareContact, added, offerId));

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("RequestLift", e.getMessage());
            }
        }
    }

    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_request_lift_mypost, container, false);
            Spinner city_spinner = (Spinner) rootView.findViewById(R.id.spinner_city_request);
            ListView listView = (ListView) rootView.findViewById(R.id.list_view_request_mypost);
            TextView emptyText = (TextView) rootView.findViewById(R.id.empty_text_view_r);

            // The spinner visibility is set from a static flag on the parent post fragment.
            if (MainMyPostFragment.hideCitySpinner) {
                city_spinner.setVisibility(View.GONE);
            }
            // With no requests the list is hidden and the empty message is shown. The adapters are
            // still attached below.
            if (list.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }

            mGoogleCardsAdapter = new GoogleCardsMyPostAdapter(getActivity(), list);
            // The chain runs from the card adapter, to the swipe-dismiss wrapper that reports to
            // onDismiss, to the swing-in animation wrapper that the list view uses.
            SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(new SwipeDismissAdapter(mGoogleCardsAdapter, this));
            // The view animator is read only after the list view has been attached.
            swingBottomInAnimationAdapter.setAbsListView(listView);
            assert swingBottomInAnimationAdapter.getViewAnimator() != null;
            swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);

            listView.setClipToPadding(false);
            listView.setDivider(null);

            Resources r = getResources();
            // Converts 8 dp to pixels for the gap between cards; at a density of 2.0 this gives 16
            // px.
            int px = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8,
                    r.getDisplayMetrics()
            );
            listView.setDividerHeight(px);
            listView.setFadingEdgeLength(0);
            listView.setFitsSystemWindows(true);
            // Padding of 12 dp on all sides, used with setClipToPadding(false) so cards can scroll
            // into the padding.
            px = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    12,
                    r.getDisplayMetrics()
            );
            listView.setPadding(px, px, px, px);
            listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            listView.setAdapter(swingBottomInAnimationAdapter);


            return rootView;
        }

    @Override
    public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
        // Positions arrive highest first, so each removal leaves the lower positions still to be
        // removed unchanged. For [5, 2], removing 5 does not shift item 2.
        for (int position : reverseSortedPositions) {
            mGoogleCardsAdapter.remove(mGoogleCardsAdapter.getItem(position));

        }

    }
}
