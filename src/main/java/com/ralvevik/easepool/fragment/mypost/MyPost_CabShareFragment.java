/*
 * Lists the user's cab-share posts as animated cards that can be swiped away. onCreate parses the
 * JSON array passed under "cab" into DummyModel rows and turns day codes into readable weekday
 * text. onCreateView shows either the cards or an empty message and hides the city spinner when
 * the parent screen asks. onDismiss removes swiped cards through the same adapter the list draws
 * from.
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

public class MyPost_CabShareFragment extends Fragment implements OnDismissCallback {

    /**
     * Delay in milliseconds before the first card's entry animation starts.
     */
    private static final int INITIAL_DELAY_MILLIS = 300;
    /**
     * Filled once in onCreate and handed to the card adapter in onCreateView.
     */
    ArrayList<DummyModel> list;
    View rootView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        list = new ArrayList<>();

        String cab = getArguments().getString("cab");

        MyLog.e("Cab Share" + cab);

        // A null argument or the text "empty" leaves the list empty, and onCreateView then shows
        // the empty message.
        if (cab != null && !cab.equals("empty")) {
            try {
                JSONArray jsonCabArray = new JSONArray(cab);
                // Every listed key must be present, because getString throws JSONException on a
                // missing one. The catch then ends parsing, and only rows added before the failing
                // object remain.
                for (int i = 0; i < jsonCabArray.length(); i++) {
                    JSONObject obj = jsonCabArray.getJSONObject(i);

                    // The row id is the array index; the post's own id is kept separately as
                    // offerId.
                    long id = i;
                    String pic = obj.getString("image");
                    String name = obj.getString("name");
                    String phoneNo = obj.getString("mobile");
                    String email = obj.getString("email");
                    String from = obj.getString("from");
                    String to = obj.getString("to");
                    String date = obj.getString("date");
                    String frequency = obj.getString("frequency");
                    String weekDays = obj.getString("days");
                    String days = weekDays;

                    // Frequency "1" gives a fixed weekday text, and "2" means days holds
                    // comma-separated numbers from 1 to 7. Any other value keeps the raw days
                    // text.
                    if (frequency.equals("1")) {
                        days = "Mon, Tue, Wed, Thr, Fri";
                    } else if (frequency.equals("2")) {

                        String result = "";

                        String values[] = weekDays.split(",");

                        // Monday is prepended and every other day is appended in input order, each
                        // followed by a comma except Sunday. Example: "3,1,5" builds " Wed,", then
                        // "Mon, Wed,", then "Mon, Wed, Fri,", which is trimmed below to "Mon, Wed,
                        // Fri". Numbers outside 1 to 7 are skipped. A non-numeric entry, including
                        // one with spaces, throws NumberFormatException and ends parsing through
                        // the catch.
                        for (int j = 0; j < values.length; j++) {

                            switch (Integer.parseInt(values[j])) {
                                case 1:
                                    result = "Mon," + result;
                                    break;
                                case 2:
                                    result = result + " Tue,";
                                    break;
                                case 3:
                                    result = result + " Wed,";
                                    break;
                                case 4:
                                    result = result + " Thr,";
                                    break;
                                case 5:
                                    result = result + " Fri,";
                                    break;
                                case 6:
                                    result = result + " Sat,";
                                    break;
                                case 7:
                                    result = result + " Sun";
                                    break;
                            }
                        }

                        // Drops the single trailing comma; the length check stops an input with no
                        // matched days from failing on charAt(-1).
                        if (result.length() > 0 && result.charAt(result.length() - 1) == ',') {
                            result = result.substring(0, result.length() - 1);
                        }

                        days= result;
                    }
                    String time = obj.getString("time");
                    String price = obj.getString("price");
                    String female = obj.getString("female");
                    String shareContact = obj.getString("shareContact");
                    String added = obj.getString("added");
                    String offerId = obj.getString("offerid");

                    list.add(new DummyModel(id, pic, name, phoneNo, email, from, to, date, days, time, price, female, shareContact, added, offerId));
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("CabShare",e.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_cab_request_mypost, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.list_view_cab_mypost);
        TextView emptyText = (TextView) rootView.findViewById(R.id.empty_text_view_c);

        Spinner city_spinner=(Spinner)rootView.findViewById(R.id.spinner_city_cab);

        // Only visibility changes here; the adapter below is still attached, holding no rows.
        if(list.isEmpty()){
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

        // The flag is set by MainMyPostFragment.onCreate, which runs before this child fragment
        // builds its view.
        if(MainMyPostFragment.hideCitySpinner){
            city_spinner.setVisibility(View.GONE);
        }


        // GoogleCardsMyPostAdapter draws the cards. SwipeDismissAdapter wraps it so swipes call
        // onDismiss, and the animation adapter wraps that, and only the animation adapter is set
        // on the list.
        mGoogleCardsAdapter = new GoogleCardsMyPostAdapter(getActivity(), list);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter =
                new SwingBottomInAnimationAdapter(new SwipeDismissAdapter(mGoogleCardsAdapter, this));
        // The list is attached to the animation adapter before its view animator is read, and the
        // assert expects that animator to be non-null.
        swingBottomInAnimationAdapter.setAbsListView(listView);
        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);

        // With clipping off, cards scroll through the 12dp padding instead of being cut at its
        // edge.
        listView.setClipToPadding(false);
        listView.setDivider(null);

        Resources r = getResources();
        // Converts 8dp to pixels for the gap between cards. applyDimension multiplies by display
        // density and the cast truncates, so at density 1.5 the gap is 12 pixels and the 12dp
        // padding below becomes 18.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
        listView.setDividerHeight(px);

        listView.setFadingEdgeLength(0);
        listView.setFitsSystemWindows(true);

        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, r.getDisplayMetrics());
        listView.setPadding(px, px, px, px);

        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setAdapter(swingBottomInAnimationAdapter);
        return rootView;
    }


    /**
     * Created in onCreateView, before any card can be swiped, so onDismiss can use it.
     */
    private GoogleCardsMyPostAdapter mGoogleCardsAdapter;

    @Override
    public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {


        // Positions arrive highest first, so each removal leaves the lower indices still to be
        // removed unchanged. Example: for 5 and 2, removing 5 first keeps row 2 in place, while
        // removing 2 first would shift row 5 to 4.
        for (int position : reverseSortedPositions) {
            mGoogleCardsAdapter.remove(mGoogleCardsAdapter.getItem(position));
        }

    }
}
