/*
 * Fills a suggestion dropdown with place descriptions fetched for the typed text. The Filter runs
 * autocomplete on its worker thread, and publishResults then swaps in the new list on the main
 * thread and refreshes. getCount and getItem read only that list, so ArrayAdapter's own items play
 * no part.
 */
package com.ralvevik.easepool.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralvevik.easepool.utils.MyLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suggests place names for the typed text from Google Places Autocomplete.
 */
public class GooglePlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private static final String PLACES_AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
    private static final String API_KEY = "YOUR_PLACES_API_KEY";

    /**
     * Replaced whole on each result rather than changed in place, so the main thread never sees a
     * half-built list.
     */
    private ArrayList<String> resultList = new ArrayList<>();

    public GooglePlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves count at 0, which publishResults treats as no
                // suggestions.
                if (constraint != null) {
                    ArrayList<String> places = autocomplete(constraint.toString());
                    filterResults.values = places;
                    filterResults.count = places.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero results clear the list and invalidate the adapter rather than just
                // notifying a change.
                if (results != null && results.count > 0) {
                    resultList = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    resultList = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Runs on the filter's worker thread. Returns the predictions' descriptions, or none on error.
     */
    private ArrayList<String> autocomplete(String input) {
        ArrayList<String> places = new ArrayList<>();
        HttpURLConnection conn = null;
        try {
            // The input is URL-encoded, so "Main St, Oslo" goes out as "Main+St%2C+Oslo".
            URL url = new URL(PLACES_AUTOCOMPLETE_URL + "?input=" + URLEncoder.encode(input, "UTF-8")
                    + "&key=" + API_KEY);
            conn = (HttpURLConnection) url.openConnection();
            StringBuilder json = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            // Lines are joined without separators, which the JSON parser doesn't need.
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            reader.close();

            JSONArray predictions = new JSONObject(json.toString()).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                places.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (Exception e) {
            MyLog.e("Places autocomplete: " + e);
        } finally {
            // Runs on both success and failure, so the connection is released either way.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return places;
    }
}
