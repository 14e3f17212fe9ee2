/*
 * Holds a ride search screen where the user picks a city, types a source and destination, and
 * chooses a date and a time. The inputs are then sent to a remote script, and the answer is shown
 * as result lists. The layout is inflated in onCreateView, and onStart finds the views and
 * attaches adapters and click listeners. The search button runs searchPool, which checks the
 * inputs and starts a LoginAsyncTask with this fragment as its delegate. The task's reply comes
 * back through processFinish, which either opens SearchPoolResultActivity or shows a no-result
 * dialog that clears the inputs.
 */
package com.ralvevik.easepool.fragment.searchpool;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralvevik.easepool.LoginAsyncTask;
import com.ralvevik.easepool.R;
import com.ralvevik.easepool.SearchPoolResultActivity;
import com.ralvevik.easepool.adapter.GooglePlacesAutoCompleteAdapter;
import com.ralvevik.easepool.utils.AsyncResponse;
import com.ralvevik.easepool.utils.CheckNetworkConnection;
import com.ralvevik.easepool.utils.MyLog;
import com.ralvevik.easepool.utils.SessionManager;
import com.ralvevik.easepool.utils.Strings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as the AsyncResponse delegate for its own search request, so the network result is
 * delivered to processFinish on this instance.
 */
public class SearchPoolFragment extends Fragment implements AsyncResponse{
    /**
     * Both fields are made non-focusable in onStart, so they are filled only through the picker
     * dialogs and never by typing.
     */
    EditText edtDate,edtTime;
    /**
     * Read and written only by the local date listener in onStart and by updateLabel.
     */
    Calendar myCalendar;
    Spinner city_spinner;
    AutoCompleteTextView from,to;
    /**
     * Set once in onCreateView; onStart and searchPool read their views through it, so they need
     * onCreateView to have run first.
     */
    View rootView;

    public static SearchPoolFragment newInstance() {
        return new SearchPoolFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_pool, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are looked up on every onStart rather than once, so listeners and adapters are
        // attached again each time the fragment becomes visible.
        city_spinner = (Spinner)rootView.findViewById(R.id.city_tab1);
        from = (AutoCompleteTextView) rootView.findViewById(R.id.from1);
        to = (AutoCompleteTextView) rootView.findViewById(R.id.to1);
        edtDate = (EditText) rootView.findViewById(R.id.date1);
        edtTime = (EditText) rootView.findViewById(R.id.time1);
        final TextView btnSearchPool = (TextView) rootView.findViewById(R.id.btn_searchpool);

        // Each autocomplete field gets its own adapter instance, built on the list_item_big row
        // layout.
        from.setAdapter(new GooglePlacesAutoCompleteAdapter(getActivity(),
                R.layout.list_item_big));
        to.setAdapter(new GooglePlacesAutoCompleteAdapter(getActivity(),
                R.layout.list_item_big));

        edtDate.setFocusable(false);
        edtTime.setFocusable(false);

        // The spinner entries come from the citynames array resource; searchPool treats an entry
        // containing "Select City" as no choice.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.citynames, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city_spinner.setAdapter(adapter);

        myCalendar = Calendar.getInstance();
        // Copies the picked day, year and month into myCalendar and rewrites the date text through
        // updateLabel.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.DATE, dayOfMonth);
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                updateLabel();
            }
        };

        // The fields below live as long as this listener instance, so they persist between clicks
        // on the date field.
        edtDate.setOnClickListener(new View.OnClickListener() {

            int year = 0;
            int month = 0;
            int day = 0;
            int year1 = 0;
            int month1 = 0;
            int day1 = 0;
            @Override
            public void onClick(final View v) {
                // Seeds the picker with today's date when any stored part is zero; because January
                // is month 0, the seeding runs again on every click in January.
                if (year == 0 || month == 0 || day == 0) {
                    Calendar mcurrentDate = Calendar.getInstance();
                    year = mcurrentDate.get(Calendar.YEAR);
                    month = mcurrentDate.get(Calendar.MONTH);//january=0 & december 11
                    day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                    String dateString = year + "/" + (month + 1) + "/" + day;
                }
                // The dialog opens at the stored year, month and day, and the selection is never
                // written back to them. The chosen value goes only into year1, month1 and day1 and
                // into the text.
                DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        year1 = selectedyear;
                        // The picker's month is zero-based, so one is added before display; parts
                        // are not zero-padded, so month 3 and day 5 show as "/3/5".
                        month1 = selectedmonth + 1;
                        day1 = selectedday;
                        edtDate.setText(year1 + "/" + month1 + "/" + day1);
                    }
                }, year, month, day);
                mDatePicker.setTitle("Please select date");
                // Setting the minimum to a second before now blocks past days in the picker, so a
                // chosen date is today or later.
                mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                mDatePicker.show();
            }
        });

        edtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current hour and minute are taken when the dialog opens and used later as
                // the lower bound for a time on today's date. The dialog is shown with a 12-hour
                // view.
                Calendar mcurrentTime = Calendar.getInstance();
                final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                final int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker =new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The field is cleared first, so every rejected choice leaves it empty.
                        edtTime.setText("");
                        Date d = null;
                        Date d1 = null;
                        String chosenDate = edtDate.getText().toString();
                        // Parsing with the same pattern as the date text gives both values
                        // midnight of their day, so compareTo equals zero only when the chosen day
                        // is today. SimpleDateFormat also accepts the unpadded "/3/5" form here.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                        String today = sdf.format(new Date());
                        try
                        {
                            d = sdf.parse(chosenDate);
                            d1 = sdf.parse(today);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Log.e("d" , ""+d);
                        Log.e("d1" , ""+d1);
                        // With no date chosen yet the parse fails and the time stays empty.
                        if (d == null) {
                            return;
                        }
                        // The else branch covers every other day, which is later than today
                        // because of the picker's minimum, so any time is accepted there.
                        if(d1.compareTo(d) == 0)
                        {
                            Log.e("date equal","equal");
                            // On today's date a time must be strictly later than the captured one.
                            // With the dialog opened at 14:30, picking 14:30 or 13:59 is rejected
                            // with a toast, while 14:31 gives "14:31".
                            if(selectedHour == hour){
                                Log.e("hour equal","hour");
                                if(selectedMinute > minute){
                                    Log.e("minute greater","minute greater");
                                    String select_min;
                                    // Only the minute is zero-padded; the hour is shown as given
                                    // in 24-hour form, so 9 h 5 min appears as "9:05".
                                    if (selectedMinute < 10) {
                                        select_min = "0" + selectedMinute;
                                    }
                                    else {
                                        select_min = String.valueOf(selectedMinute);
                                    }
                                    edtTime.setText(selectedHour + ":" + select_min);
                                }
                                else{
                                    Log.e("minute less","minute less");
                                    edtTime.setText("");
                                    Toast.makeText(getActivity(), "Select the time greater than current", Toast.LENGTH_LONG).show();
                                }
                            }else if(selectedHour > hour){
                                Log.e("hour greater","greater");
                                String select_min;
                                if (selectedMinute < 10) {
                                    select_min = "0" + selectedMinute;
                                }
                                else {
                                    select_min = String.valueOf(selectedMinute);
                                }
                                edtTime.setText(selectedHour + ":" + select_min);
                            }
                            else{
                                Log.e("hour less","less");
                                edtTime.setText("");
                                Toast.makeText(getActivity(), "Select the time greater than current", Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Log.e("Date greater","greater");
                            String select_min;
                            if (selectedMinute < 10) {
                                select_min = "0" + selectedMinute;
                            }
                            else {
                                select_min = String.valueOf(selectedMinute);
                            }
                            edtTime.setText(selectedHour + ":" + select_min);
                        }
                    }
                }, hour, minute, false);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();

            }
        });


        btnSearchPool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPool();
            }
        });
    }

    /**
     * Reads all five inputs and checks them in a fixed order, stopping at the first failure. Only
     * that field gets an error, so several empty fields are reported one at a time across
     * attempts.
     */
    public void searchPool(){
        String strCity = city_spinner.getSelectedItem().toString();
        String strFrom = from.getText().toString();
        String strTo = to.getText().toString();
        String strDate = edtDate.getText().toString();
        String strTime = edtTime.getText().toString();

        if (strCity.contains("Select City") || strCity.isEmpty() || strCity.length() < 0) {
            // A Spinner has no setError, so the error is set on the TextView that shows the
            // current selection.
            TextView errorText = (TextView)city_spinner.getSelectedView();
            errorText.setError("Please Select City");}
        else  if (strFrom.isEmpty() || strFrom.length() < 0) {
            from.setError("Please Enter Source");
        }
        else  if (strTo.isEmpty() || strTo.length() < 0) {
            to.setError("Please Enter Destination");
        }
        else  if (strDate.isEmpty() || strDate.length() < 0) {
            edtDate.setError("Please Enter Date of Journey");
        }
        else  if (strTime.isEmpty() || strTime.length() < 0) {
            edtTime.setError("Please Enter Time");
        }
        else{
            // When no connection is available, nothing is sent and only a toast appears.
            if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {

            SessionManager session = new SessionManager(getActivity());
                // The user id comes from the stored session details under the "id" key.
                String sessionUserID = session
                        .getUserDetails().get("id");
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type", "application/json"));

            // Sends the session user id, city, source, destination, date and time, in that order,
            // under the parameter names n through s.
            params.add(new BasicNameValuePair("n", sessionUserID));
            params.add(new BasicNameValuePair("o", strCity));
            params.add(new BasicNameValuePair("p", strFrom));
            params.add(new BasicNameValuePair("q", strTo));
            params.add(new BasicNameValuePair("r", strDate));
            params.add(new BasicNameValuePair("s", strTime));


            MyLog.e("PARAMS: "+params.toString());
            LoginAsyncTask mAuthTask = new LoginAsyncTask(headers,
                    params, getActivity(), "POST");
            // The delegate must be set before execute so that the finished task can call
            // processFinish on this fragment.
            mAuthTask.delegate = this;
            // The request URL is the base address from Strings with "/requestData.php" appended.
            String url = new Strings().getUrl() + "/requestData.php";
            MyLog.e("URL: " + url);
            mAuthTask.execute(url);
        }
        else {
            String message = getResources().getString(R.string.no_internet_connection);

            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
    }

    @Override
    public void processFinish(String result) {
        try {
            // A null result, the literal text "null" and an empty string all count as no result.
            // The null test comes first so that equals is never called on null.
            if (result != null && !result.equals("null") && !result.isEmpty()) {
                String offerArray, requestArray, cabArray;
                Log.e("SearchPool", result);
                JSONObject jsonObject = new JSONObject(result);
                // Each of the "offer", "request" and "cab" arrays is passed on as its JSON text. A
                // missing key becomes the marker "empty", so the result screen always receives all
                // three extras.
                if (jsonObject.has("offer")) {
                    offerArray = jsonObject.getJSONArray("offer").toString();
                }
                else {
                    offerArray = "empty";
                }
                if (jsonObject.has("request")) {
                    requestArray = jsonObject.getJSONArray("request").toString();
                }
                else {
                    requestArray = "empty";
                }

                if (jsonObject.has("cab")) {
                    cabArray = jsonObject.getJSONArray("cab").toString();
                }
                else {
                    cabArray = "empty";
                }

                // The result screen gets the three array strings and the title "Search Pool" as
                // extras.
                final Intent intent = new Intent(getActivity(), SearchPoolResultActivity.class);
                intent.putExtra("Title", "Search Pool");
                intent.putExtra("offer", offerArray);
                intent.putExtra("request", requestArray);
                intent.putExtra("cab", cabArray);
                startActivity(intent);
            }
                else {
                showDialog();
            }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }

    /**
     * Clicking OK clears source, destination, date and time but leaves the city selection. The
     * dialog can also be dismissed with back, which clears nothing.
     */
    public void showDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setMessage("No Result Found")
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        from.setText("");
                        to.setText("");
                        edtDate.setText("");
                        edtTime.setText("");
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Writes myCalendar's day into the date field as four-digit year, month and day with zero
     * padding, using US locale digits.
     */
    private void updateLabel() {

        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edtDate.setText(sdf.format(myCalendar.getTime()));

    }

}
