/*
 * Shows the cab-share entries passed in as a JSON string in the "cab" fragment argument, as
 * animated cards that can be swiped away. onCreate parses the argument into list once, using the
 * same day conversion as RecentPost_RequestFragment.createList, and onCreateView binds that list
 * to a new adapter chain. onCreate must therefore have run before the view is built. Swiped cards
 * are removed in onDismiss.
 */
package com.ralvevik.easepool.fragment.searchpool;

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
import android.widget.TextView;

import com.ralvevik.easepool.R;
import com.ralvevik.easepool.adapter.GoogleCardsSocialAdapter;
import com.ralvevik.easepool.model.DummyModel;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CabRequestFragment extends Fragment implements
		OnDismissCallback {

	public CabRequestFragment() {

	}

	View rootView;
	/**
	 * Filled once in onCreate and not null afterwards, so onCreateView can call isEmpty on it
	 * directly.
	 */
	ArrayList<DummyModel> list;
	private static final int INITIAL_DELAY_MILLIS = 300;
	/**
	 * Held so onDismiss can remove swiped items from the cards' data.
	 */
	private GoogleCardsSocialAdapter mGoogleCardsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		list = new ArrayList<>();

		// The fragment must be created with an arguments Bundle, because getArguments() returns
		// null otherwise and this line throws. A missing key or the value "empty" leaves list
		// empty.
		String cabList = getArguments().getString("cab");

		Log.e("Cab Share", cabList);

		if (cabList != null && (!cabList.equals("empty"))) {

			try {
				JSONArray jsonArray = new JSONArray(cabList);

				// Each element's index becomes its card id. A missing key in any element throws
				// JSONException, which the catch below handles, so only the earlier elements are
				// kept.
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

					// Get days in string format if frequency is selected
					days = obj.getString("days");
					if (frequency.equals("1"))
						days = "Mon, Tue, Wed, Thr, Fri";
					else if (frequency.equals("2")) {
						String values[] = days.split(",");
						days = "";
						for (int j = 0; j < values.length; j++) {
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
							case 7:
								days += " Sun";
								break;
							}
						}

						// Removes the comma after the last appended day; an empty result skips
						// this step.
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

					list.add(new DummyModel(id, image, name, mobile, email,
							from, to, date, days, time, price, female,
							shareContact, added, offerId));
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("CabShare", e.getMessage());
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_cab_request, container,
				false);

		ListView listView = (ListView) rootView
				.findViewById(R.id.list_view_cab);

		TextView emptyText = (TextView) rootView
				.findViewById(R.id.empty_text_view);

		// Visibility is set here only for the empty case; otherwise the list and the empty text
		// keep whatever visibility the layout gives them.
		if (list.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}

		mGoogleCardsAdapter = new GoogleCardsSocialAdapter(getActivity(), list);
		// SwipeDismissAdapter routes swipes to onDismiss, and the outer adapter animates cards up
		// from the bottom after INITIAL_DELAY_MILLIS.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				((new SwipeDismissAdapter(mGoogleCardsAdapter, this))));
		swingBottomInAnimationAdapter.setAbsListView(listView);
		assert swingBottomInAnimationAdapter.getViewAnimator() != null;
		swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(
				INITIAL_DELAY_MILLIS);

		listView.setClipToPadding(false);
		listView.setDivider(null);

		Resources r = getResources();
		int px;

		// Sets an 8dp gap between cards and, below, 12dp of padding on every side; at density 3.0
		// these become 24px and 36px.
		px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				r.getDisplayMetrics());
		listView.setDividerHeight(px);

		listView.setFadingEdgeLength(0);
		listView.setFitsSystemWindows(true);
		px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				r.getDisplayMetrics());
		listView.setPadding(px, px, px, px);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		listView.setAdapter(swingBottomInAnimationAdapter);

		return rootView;
	}

	/**
	 * Removes from the highest position down, so earlier removals never shift the positions still
	 * waiting.
	 */
	@Override
	public void onDismiss(@NonNull ViewGroup listView,
			@NonNull final int[] reverseSortedPositions) {
		for (int position : reverseSortedPositions) {
			mGoogleCardsAdapter.remove(mGoogleCardsAdapter.getItem(position));
		}
	}

}
