/*
 * Lists the user's ride-offer posts as animated cards that can be swiped away. onCreate turns the
 * JSON array received under "offer" into DummyModel rows and rewrites day codes as weekday names.
 * onCreateView hides the city spinner when MainMyPostFragment.hideCitySpinner is set, then shows
 * either the cards or an empty message. onDismiss removes swiped cards through the adapter the
 * list draws from.
 */
package com.ralvevik.easepool.fragment.mypost;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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

public class MyPost_OfferFragment extends Fragment implements OnDismissCallback {

    /**
     * Milliseconds the entry animation waits before the first card appears.
     */
    private static final int INITIAL_DELAY_MILLIS = 300;
    /**
     * Built once in onCreate and then given to the card adapter in onCreateView.
     */
    ArrayList<DummyModel> list;
    View rootView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        list = new ArrayList<>();

        String lift = getArguments().getString("offer");

        MyLog.e("Offer Lift" + lift);

        // The literal "empty" or a missing argument means there are no posts; the list stays empty
        // and onCreateView shows the empty text.
        if (lift != null && !lift.equals("empty")) {
            try {
                JSONArray jsonOfferArray = new JSONArray(lift);
                // A missing key makes getString throw JSONException. The catch only prints the
                // trace, so rows added before the bad object stay and the rest are dropped.
                for (int i = 0; i < jsonOfferArray.length(); i++) {
                    JSONObject obj = jsonOfferArray.getJSONObject(i);

                    // Rows are numbered by array position; the post's own id is carried as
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

                    // "1" stands for the fixed Monday-to-Friday text and "2" for a custom list of
                    // day numbers in days. Other frequencies show days unchanged.
                    if (frequency.equals("1")) {
                        days = "Mon, Tue, Wed, Thr, Fri";
                    } else if (frequency.equals("2")) {

                        String result = "";

                        String values[] = weekDays.split(",");

                        // Day 1 goes to the front and the other days go to the end in input order,
                        // each followed by a comma except Sunday. Example: "2,7,1" gives " Tue,",
                        // then " Tue, Sun", then "Mon, Tue, Sun", which needs no trimming. Unknown
                        // numbers are ignored, and non-numeric entries throw NumberFormatException
                        // and stop parsing in the catch.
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

                        // Removes one trailing comma; the length test guards the empty result left
                        // when no number matched.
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

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_offer_lift_mypost, container, false);

        Spinner city_spinner=(Spinner)rootView.findViewById(R.id.spinner_city_offer);
        // The flag is raised in MainMyPostFragment.onCreate, which runs before this child builds
        // its view.
        if(MainMyPostFragment.hideCitySpinner){
            city_spinner.setVisibility(View.GONE);
        }

        ListView listView = (ListView) rootView.findViewById(R.id.list_view_mypost);
        TextView emptyText = (TextView) rootView.findViewById(R.id.empty_text_view);

        // The adapter below is still attached, but to a hidden list with no rows.
        if (list.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }


        // Three layers work together: the card adapter supplies rows, SwipeDismissAdapter reports
        // swipes to onDismiss, and the outer adapter plays the swing-in animation. The list holds
        // only the outer adapter.
        mGoogleCardsAdapter = new GoogleCardsMyPostAdapter(getActivity(), list);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter =
                new SwingBottomInAnimationAdapter(new SwipeDismissAdapter(mGoogleCardsAdapter, this));
        // Attaching the list first lets the view animator be read, and the assert states that it
        // is non-null.
        swingBottomInAnimationAdapter.setAbsListView(listView);
        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);

        // Turning clipping off lets cards scroll under the padding rather than stop at it.
        listView.setClipToPadding(false);
        listView.setDivider(null);

        Resources r = getResources();
        // 8dp becomes pixels by multiplying by display density and truncating, so at density 2 the
        // gap is 16 pixels and the 12dp padding below is 24.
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
     * Assigned in onCreateView, which runs before any card can be swiped.
     */
    private GoogleCardsMyPostAdapter mGoogleCardsAdapter;

    @Override
    public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {


        // Removing from the highest position down keeps the remaining positions valid; with 4 and
        // 1, removing 1 first would move row 4 to 3.
        for (int position : reverseSortedPositions) {
            mGoogleCardsAdapter.remove(mGoogleCardsAdapter.getItem(position));
        }

    }
}
