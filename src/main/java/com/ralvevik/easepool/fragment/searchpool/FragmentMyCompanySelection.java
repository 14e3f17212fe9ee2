/*
 * Lets the user pick a city and a travel date, then searches for pools within their own company.
 * onStart wires the spinner, a date picker on the date field and the search button. searchPool
 * checks both inputs and posts them, with the session's user id and company, to myCompany.php
 * through LoginAsyncTask, with this fragment as delegate. processFinish either opens
 * SearchPoolResultActivity with the offer, request and cab arrays as JSON strings, or shows a
 * no-result dialog that clears the date. The views are looked up in onStart, so they exist only
 * after the fragment has started.
 */
package com.ralvevik.easepool.fragment.searchpool;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevik.easepool.LoginAsyncTask;
import com.ralvevik.easepool.R;
import com.ralvevik.easepool.SearchPoolResultActivity;
import com.ralvevik.easepool.utils.AsyncResponse;
import com.ralvevik.easepool.utils.CheckNetworkConnection;
import com.ralvevik.easepool.utils.SessionManager;
import com.ralvevik.easepool.utils.Strings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FragmentMyCompanySelection extends Fragment implements AsyncResponse{
    View rootView;
    /**
     * Assigned in onStart; searchPool and showDialog read these views, so neither may run before
     * onStart.
     */
    Spinner city_spinner;
    EditText edtDate;
    /**
     * Holds the date that updateLabel formats into edtDate.
     */
    Calendar myCalendar;


    public FragmentMyCompanySelection() {
    }

    public static FragmentMyCompanySelection newInstance() {
        return new FragmentMyCompanySelection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_company_selection, container, false);
        return rootView;
    }

    /**
     * Runs each time the fragment starts, so the spinner adapter and all listeners are created
     * again on every start.
     */
    @Override
    public void onStart() {
        super.onStart();

        city_spinner = (Spinner) rootView.findViewById(R.id.city_tab1);
        edtDate= (EditText) rootView.findViewById(R.id.date1);
        TextView btnSearchPool= (TextView) rootView.findViewById(R.id.btn_searchpool);

        // Not focusable, so tapping the field runs its click listener to open the date picker and
        // does not bring up the keyboard.
        edtDate.setFocusable(false);



        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.citynames, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city_spinner.setAdapter(adapter);

        myCalendar=Calendar.getInstance();

        // Copies a picked date into myCalendar and shows it through updateLabel.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.DATE, dayOfMonth);
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH,monthOfYear);
                updateLabel();
            }

        };

        edtDate.setOnClickListener(new View.OnClickListener() {
            // Date the picker opens on, where zero means not yet set. These fields live inside the
            // listener, so the new listener made by the next onStart starts again at zero.
            int year = 0;
            int month = 0;
            int day = 0;

            int year1 = 0;
            int month1 = 0;
            int day1 = 0;

            @Override
            public void onClick(View v) {

                // show current date first
                if (this.year == 0 || this.month == 0 || this.day == 0) {
                    // When any stored part is zero, the picker opens on today's date. Calendar
                    // months run 0 to 11, so in the first month month is 0 and today is loaded
                    // again on every click.
                    Calendar mcurrentDate = Calendar.getInstance();
                    this.year = mcurrentDate.get(Calendar.YEAR);
                    this.month = mcurrentDate.get(Calendar.MONTH);
                    this.day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                    String defaultDate = "" + this.year + "/" + (this.month+1) + "/" + this.day;
                }

                // The picked month is 0-based and is shifted up by one for display, with no
                // zero-padding. A picked month index 2 and day 7 therefore appear as "/3/7", where
                // updateLabel would write "/03/07".
                DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        year1= selectedyear;
                        month1 =selectedmonth+1;
                        day1=selectedday;
                        edtDate.setText(new StringBuilder().append(year1).append("/")
                                .append(month1).append("/").append(day1));
                    }
                }, this.year, this.month, this.day);
                mDatePicker.setTitle("Please select date");
                // Earlier days are blocked. The minimum sits one second before now, so the current
                // day stays within range.
                mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                mDatePicker.show();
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
     * Checks the city first and then the date, marking only the first field that fails; a city
     * item containing "Select City" counts as no choice. The error is placed on the spinner's
     * selected row, cast to TextView as simple_spinner_item rows are. Valid input is posted as
     * userId, Company, city and dt, where dt is the exact text of edtDate. Without a connection
     * only a toast is shown.
     */
    public void searchPool(){
        String strCity=city_spinner.getSelectedItem().toString();
        String strDate=edtDate.getText().toString();

        if (strCity.contains("Select City") || strCity.isEmpty() || strCity.length() < 0) {
            ((TextView) city_spinner.getSelectedView()).setError("Please Select City");
        }else if(strDate.isEmpty() || strDate.length() < 0) {
            edtDate.setError("Please Enter Date of Journey");
        }else{

            if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {

                SessionManager session = new SessionManager(getActivity());
                HashMap<String, String> user= session.getUserDetails();

                String sessionUserID = user.get("id");
                // The company is read from the saved session, not from anything the user enters
                // here.
                String sessioncompany = user.get("Company");

                ArrayList<NameValuePair> headers = new ArrayList<>();
                ArrayList<NameValuePair> params = new ArrayList<>();

                headers.add(new BasicNameValuePair("Accept", "application/json"));
                headers.add(new BasicNameValuePair("Content-type", "application/json"));
                params.add(new BasicNameValuePair("userId", sessionUserID));
                params.add(new BasicNameValuePair("Company", sessioncompany));
                params.add(new BasicNameValuePair("city", strCity));
                params.add(new BasicNameValuePair("dt", strDate));


                LoginAsyncTask mAuthTask = new LoginAsyncTask(headers, params, getActivity(), "POST");
                mAuthTask.delegate=this;
                String url = new Strings().getUrl() + "/myCompany.php";
                mAuthTask.execute(url);
            } else {

                String message = getResources().getString(R.string.no_internet_connection);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * A non-empty response other than the text "null" opens the results screen, while a null,
     * empty or "null" response shows the dialog. Each missing array is sent as the marker "empty",
     * the same value CabRequestFragment and RecentPost_RequestFragment.createList treat as no
     * entries. Invalid JSON or a non-array value only prints a stack trace and opens neither the
     * screen nor the dialog.
     */
    @Override
    public void processFinish(String result){

        try{

            if (result != null && !result.equals("null") && !result.isEmpty()) {
                Log.e("MyCompany", result);
                JSONObject jsonObject = new JSONObject(result);

                String jsonOfferArray, jsonRequestArray, jsonCabArray;
                if (jsonObject.has("offer"))
                    jsonOfferArray = jsonObject.getJSONArray("offer").toString();
                else
                    jsonOfferArray = "empty";

                if (jsonObject.has("request"))
                    jsonRequestArray = jsonObject.getJSONArray("request").toString();
                else
                    jsonRequestArray = "empty";

                if (jsonObject.has("cab"))
                    jsonCabArray = jsonObject.getJSONArray("cab").toString();
                else
                    jsonCabArray = "empty";

                Intent intent = new Intent(getActivity(), SearchPoolResultActivity.class);
                intent.putExtra("Title", "My Company");
                intent.putExtra("offer", jsonOfferArray);
                intent.putExtra("request", jsonRequestArray);
                intent.putExtra("cab", jsonCabArray);
                startActivity(intent);

            } else {

                showDialog();
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Pressing OK clears the date field, so the next search fails the date check until a new date
     * is picked.
     */
    public void showDialog(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("No Result Found").setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        edtDate.setText("");
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Formats myCalendar as yyyy/MM/dd with zero-padded month and day, using Locale.US so the
     * digits and layout do not depend on the device locale.
     */
    private void updateLabel() {
        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edtDate.setText(sdf.format(myCalendar.getTime()));
    }
}
