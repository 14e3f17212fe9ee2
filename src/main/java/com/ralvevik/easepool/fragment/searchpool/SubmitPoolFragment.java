/*
 * Collects a single carpool request or offer on one form, validates it, and posts it to the
 * server, optionally with a return journey. onStart binds every view, fills the spinners, wires
 * all listeners and sends a car make/model lookup. Tapping the price field asks for route prices,
 * and choosing a car make asks for its models. The submit button runs one validation chain and
 * then calls submitPool. Every request sets this fragment as delegate, and processFinish tells the
 * replies apart by their JSON "tag" and updates the spinners, suggestions or result screen. Shared
 * state lives in fields: tick-box flags, the last priced route, and the chosen car make and model.
 */
package com.ralvevik.easepool.fragment.searchpool;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralvevik.easepool.LoginAsyncTask;
import com.ralvevik.easepool.R;
import com.ralvevik.easepool.ThankYou;
import com.ralvevik.easepool.adapter.GooglePlacesAutoCompleteAdapter;
import com.ralvevik.easepool.utils.AsyncResponse;
import com.ralvevik.easepool.utils.CheckNetworkConnection;
import com.ralvevik.easepool.utils.SessionManager;
import com.ralvevik.easepool.utils.Strings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves both as the click listener for the three tick-box TextViews and as the delegate that
 * receives every server reply started from this fragment.
 */
public class SubmitPoolFragment extends Fragment implements View.OnClickListener, AsyncResponse {
    /**
     * Set in onCreateView and used by onStart, the listeners and processFinish to look up views,
     * so onStart relies on onCreateView having run first.
     */
    View rootView;

    /**
     * These tick boxes are TextViews whose text switches between the empty and full check icon
     * strings; onClick compares the text with the empty icon to tell the current state.
     */
    private TextView returnJourneyCheck;
    private TextView shareContactCheck;
    private TextView femaleCheck;

    /**
     * These flags mirror the three tick boxes and are what submit and submitPool read, rather than
     * the icon text.
     */
    boolean returnJrnFlag;
    boolean shareContactFlag;
    boolean isFemaleFlag;

    Spinner city_spinner;

    Spinner requestType_spinner;
    Spinner flexibilty_spinner, jrnFreq_spinner;

    /**
     * The price field is an AutoCompleteTextView so that price suggestions from the server can
     * appear as its drop-down.
     */
    AutoCompleteTextView from, to, edtPrice;
    EditText edtDate, edtTime;

    CheckBox chkMon, chkTue, chkWed, chkThurs, chkFri, chkSat, chkSun;


    Spinner re_flexibilty_spinner, re_jrnFreq_spinner;

    /**
     * These fields are display-only: they are filled from the outbound to and from fields,
     * swapped, when the return journey is ticked, and submitPool does not send them.
     */
    private TextView re_from, re_to;
    AutoCompleteTextView re_edtPrice;
    EditText re_edtDate, re_edtTime;

    CheckBox re_chkMon, re_chkTue, re_chkWed, re_chkThurs, re_chkFri, re_chkSat, re_chkSun;


    Calendar myCalendar;

    /**
     * Holds the route whose prices were last requested; the price touch handler compares against
     * it to skip a repeat request for an unchanged route.
     */
    private String priceFrm = "";
    private String priceTo = "";

    /**
     * Holds the ID of the chosen car make from carMakeIDList, and stays null until a make other
     * than the placeholder is picked.
     */
    String selectedCMake;
    private Spinner carMakeSpinner;
    /**
     * carMakeList has the "Select Maker" placeholder at index 0 followed by the make titles, while
     * carMakeIDList has only IDs, so spinner position p maps to ID index p - 1.
     */
    public ArrayList<String> carMakeList;
    public ArrayList<String> carMakeIDList;

    /**
     * Holds the selected model's list position as a string, not its title.
     */
    String selectedCModel;
    private Spinner carModelSpinner;
    public ArrayList<String> carModelList;
    /**
     * Set by the car make/model reply: true only when that reply carried code 1. It decides
     * whether the car section can be shown for request type position 1 and whether submit
     * validates it.
     */
    private boolean carMkMdlFlag;


    public static SubmitPoolFragment newInstance() {
        return new SubmitPoolFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_submit_pool, container,
                false);
        return rootView;
    }

    /**
     * All binding happens here rather than in onCreateView, so it runs again each time the
     * fragment starts: views are looked up again, adapters and listeners are replaced, and the car
     * make request is sent again.
     */
    @Override
    public void onStart() {
        super.onStart();

        requestType_spinner = (Spinner) rootView
                .findViewById(R.id.spinner_request_type);
        city_spinner = (Spinner) rootView
                .findViewById(R.id.spinner_city_submitpool);
        jrnFreq_spinner = (Spinner) rootView
                .findViewById(R.id.spinner_journey_freq);
        flexibilty_spinner = (Spinner) rootView
                .findViewById(R.id.spinner_flexibility);

        from = (AutoCompleteTextView) rootView
                .findViewById(R.id.autocomplete_from_submitpool);
        to = (AutoCompleteTextView) rootView
                .findViewById(R.id.autocomplete_to_submitpool);
        edtDate = (EditText) rootView.findViewById(R.id.edt_date_submitpool);
        edtTime = (EditText) rootView.findViewById(R.id.edt_time_submitpool);
        edtPrice = (AutoCompleteTextView) rootView.findViewById(R.id.edt_price_submitpool);

        returnJourneyCheck = (TextView) rootView
                .findViewById(R.id.fragment_check_boxes_travel_check1);
        shareContactCheck = (TextView) rootView
                .findViewById(R.id.fragment_check_boxes_travel_check2);
        femaleCheck = (TextView) rootView
                .findViewById(R.id.fragment_check_boxes_travel_check3);


        re_jrnFreq_spinner = (Spinner) rootView
                .findViewById(R.id.re_spinner_journey_freq);
        re_flexibilty_spinner = (Spinner) rootView
                .findViewById(R.id.re_spinner_flexibility);

        re_from = (TextView) rootView
                .findViewById(R.id.re_from_submitpool);
        re_to = (TextView) rootView
                .findViewById(R.id.re_to_submitpool);
        re_edtDate = (EditText) rootView.findViewById(R.id.re_edt_date_submitpool);
        re_edtTime = (EditText) rootView.findViewById(R.id.re_edt_time_submitpool);
        re_edtPrice = (AutoCompleteTextView) rootView.findViewById(R.id.re_edt_price_submitpool);

        LinearLayout femaleLayout = (LinearLayout) rootView
                .findViewById(R.id.female_layout);

        Button btnSubmitPool = (Button) rootView
                .findViewById(R.id.btn_submitpool);

        SessionManager session = new SessionManager(getActivity());
        HashMap<String, String> user1 = session.getUserDetails();

        // Only female users see the female-only option, so other users cannot tap it and
        // isFemaleFlag stays false. The session map is expected to hold a "gender" entry, because
        // equals is called on its value.
        if (user1.get("gender").equals("female")) {
            femaleLayout.setVisibility(View.VISIBLE);

        } else {
            femaleLayout.setVisibility(View.GONE);

        }

        // Only the outbound places get suggestions; the return places are copied from them and are
        // not edited directly.
        from.setAdapter(new GooglePlacesAutoCompleteAdapter(getActivity(),
                R.layout.list_item_big));
        to.setAdapter(new GooglePlacesAutoCompleteAdapter(getActivity(),
                R.layout.list_item_big));

        // The date and time fields cannot take focus, so a tap reaches the click listeners below
        // and opens a picker instead of the keyboard.
        edtDate.setFocusable(false);
        edtTime.setFocusable(false);
        re_edtDate.setFocusable(false);
        re_edtTime.setFocusable(false);

        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter
                .createFromResource(getActivity(), R.array.request_type,
                        android.R.layout.simple_spinner_item);
        typeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        requestType_spinner.setAdapter(typeAdapter);


        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(getActivity(), R.array.citynames,
                        android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city_spinner.setAdapter(adapter);

        ArrayAdapter<CharSequence> freqAdapter = ArrayAdapter
                .createFromResource(getActivity(), R.array.journey_frequency,
                        android.R.layout.simple_spinner_item);
        freqAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The outbound and return spinners share one adapter, so a position means the same entry
        // in both; the return-journey toggle relies on this when it copies positions across.
        jrnFreq_spinner.setAdapter(freqAdapter);
        re_jrnFreq_spinner.setAdapter(freqAdapter);

        ArrayAdapter<CharSequence> flexAdapter = ArrayAdapter
                .createFromResource(getActivity(), R.array.flexibility,
                        android.R.layout.simple_spinner_item);
        flexAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        flexibilty_spinner.setAdapter(flexAdapter);
        re_flexibilty_spinner.setAdapter(flexAdapter);

        returnJourneyCheck.setOnClickListener(this);
        shareContactCheck.setOnClickListener(this);
        femaleCheck.setOnClickListener(this);

        chkMon = (CheckBox) rootView.findViewById(R.id.chk_mon_submitpool);
        chkTue = (CheckBox) rootView.findViewById(R.id.chk_tue_submitpool);
        chkWed = (CheckBox) rootView.findViewById(R.id.chk_wed_submitpool);
        chkThurs = (CheckBox) rootView.findViewById(R.id.chk_thurs_submitpool);
        chkFri = (CheckBox) rootView.findViewById(R.id.chk_fri_submitpool);
        chkSat = (CheckBox) rootView.findViewById(R.id.chk_sat_submitpool);
        chkSun = (CheckBox) rootView.findViewById(R.id.chk_sun_submitpool);

        re_chkMon = (CheckBox) rootView.findViewById(R.id.re_chk_mon_submitpool);
        re_chkTue = (CheckBox) rootView.findViewById(R.id.re_chk_tue_submitpool);
        re_chkWed = (CheckBox) rootView.findViewById(R.id.re_chk_wed_submitpool);
        re_chkThurs = (CheckBox) rootView.findViewById(R.id.re_chk_thurs_submitpool);
        re_chkFri = (CheckBox) rootView.findViewById(R.id.re_chk_fri_submitpool);
        re_chkSat = (CheckBox) rootView.findViewById(R.id.re_chk_sat_submitpool);
        re_chkSun = (CheckBox) rootView.findViewById(R.id.re_chk_sun_submitpool);

        // This handler acts only when the finger lifts and only while request type position 1 is
        // selected, the same position that makes the price section visible.
        edtPrice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    int pos = requestType_spinner.getSelectedItemPosition();
                    if (pos == 1) {
                        String frm = from.getText().toString();
                        String t = to.getText().toString();
                        // Fetch prices only when the route is set and has changed since the last fetch
                        if (!t.trim().isEmpty() && !frm.trim().isEmpty()
                                && (!t.equals(priceTo) || !frm.equals(priceFrm))) {
                            // The cache is updated before the request goes out, so a reply that
                            // fails or never arrives is not requested again until one of the
                            // places changes. For example, touching twice with the same from and
                            // to sends one request, and the second touch only shows the drop-down.
                            priceFrm = frm;
                            priceTo = t;
                            getPriceInfo(frm, t);
                        } else {
                            edtPrice.showDropDown();
                            edtPrice.requestFocus();

                        }
                    }
                }
                // Returning false lets the field's own touch handling run as well.
                return false;
            }
        });

        // This handler never requests prices itself. It shows whatever suggestions the last
        // getPrice reply set, which are the same ones edtPrice offers.
        re_edtPrice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (arg1.getAction() == MotionEvent.ACTION_UP) {

                    int pos = requestType_spinner.getSelectedItemPosition();
                    if (pos == 1) {
                        re_edtPrice.showDropDown();
                        re_edtPrice.requestFocus();
                    }
                }
                return false;
            }
        });

        requestType_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                LinearLayout price_layout = (LinearLayout) rootView.findViewById(R.id.price_layout);
                TextView tvPrice = (TextView) rootView.findViewById(R.id.tvPrice);
                LinearLayout re_price_layout = (LinearLayout) rootView.findViewById(R.id.re_price_layout);

                LinearLayout carMakeModelLayout = (LinearLayout) rootView.findViewById(R.id.car_make_model_layout);
                View carMakeModelLayoutCard = rootView.findViewById(R.id.car_make_model_layout_card);

                // Position 1 reveals the price label and both price sections, and any other
                // position hides them together with the car section.
                if (position == 1) {
                    tvPrice.setVisibility(View.VISIBLE);
                    price_layout.setVisibility(View.VISIBLE);
                    re_price_layout.setVisibility(View.VISIBLE);

                }else {
                    tvPrice.setVisibility(View.GONE);
                    price_layout.setVisibility(View.GONE);
                    re_price_layout.setVisibility(View.GONE);

                    carMakeModelLayout.setVisibility(View.GONE);
                    carMakeModelLayoutCard.setVisibility(View.GONE);

                }

                // The car section needs both position 1 and a successful car make reply.
                // processFinish does not change the section's visibility, so it appears only when
                // this listener next runs with position 1.
                if (position == 1) {

                    if(carMkMdlFlag){
                        carMakeModelLayout.setVisibility(View.VISIBLE);
                        carMakeModelLayoutCard.setVisibility(View.VISIBLE);
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        myCalendar = Calendar.getInstance();
        // year, month and day seed the picker. They are read from the current date on the first
        // click and then kept, so later clicks open on that first date rather than on the last
        // pick; a month value of 0, which is January, also causes a re-read. year1, month1 and
        // day1 hold the date picked last.
        edtDate.setOnClickListener(new View.OnClickListener() {
            int year = 0;
            int month = 0;
            int day = 0;
            int year1 = 0;
            int month1 = 0;
            int day1 = 0;

            @Override
            public void onClick(View v) {

                if (year == 0 || month == 0 || day == 0) {
                    Calendar mcurrentDate = Calendar.getInstance();
                    year = mcurrentDate.get(Calendar.YEAR);
                    month = mcurrentDate.get(Calendar.MONTH);
                    day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                }
                DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

                        year1 = selectedyear;
                        // DatePicker months are 0-based, so one is added. The text is not
                        // zero-padded: month index 2 and day 5 give "/3/5" after the year, which
                        // the yyyy/MM/dd parsing elsewhere still accepts.
                        month1 = selectedmonth + 1;
                        day1 = selectedday;
                        edtDate.setText(year1 + "/" + month1 + "/" + day1);

                        // A new outbound date clears the return date and time, because those were
                        // chosen against the old start.
                        re_edtDate.setText("");
                        re_edtTime.setText("");
                    }
                }, year, month, day);
                mDatePicker.setTitle("Please select date");

                // Hide past dates in the date picker
                mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                mDatePicker.show();
            }
        });

        edtTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The current time is read when the dialog opens, so the checks below compare
                // against that moment, not the moment the time is set.
                Calendar mcurrentTime = Calendar.getInstance();
                final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                final int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        // The field is cleared first, so any rejected pick leaves it empty.
                        edtTime.setText("");
                        Date d = null;
                        Date d1 = null;
                        String chosenDate = edtDate.getText().toString();
                        // Both dates go through the same format, so they become midnight dates and
                        // only the calendar day is compared. A blank outbound date fails to parse
                        // and leaves d null, so nothing is set and the field stays empty.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                        String today = format.format(new Date());
                        try {
                            d = format.parse(chosenDate);
                            d1 = format.parse(today);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Log.e("d", "" + d);
                        Log.e("d1", "" + d1);

                        if (d1 != null && d != null) {
                            // On the same day, the picked time must be later than the time the
                            // dialog opened. With that at 14:30, 14:45 and 15:05 are accepted,
                            // while 14:30 and 13:50 are rejected.
                            if (d1.compareTo(d) == 0) {
                                Log.e("date equal", "equal");
                                if (selectedHour == hour) {
                                    Log.e("hour equal", "hour");
                                    if (selectedMinute > minute) {
                                        Log.e("minute greater", "minute greater");
                                        // %02d pads the minutes, so hour 9 and minute 5 give
                                        // "9:05". selectedHour runs from 0 to 23 even though the
                                        // dialog shows a 12-hour clock.
                                        edtTime.setText(String.format("%d:%02d", selectedHour, selectedMinute));

                                        re_edtDate.setText("");
                                        re_edtTime.setText("");
                                    } else {
                                        // edtTime is already empty from the start of this
                                        // callback, so only the return fields are cleared here.
                                        Log.e("minute less", "minute less");
                                        re_edtDate.setText("");
                                        re_edtTime.setText("");
                                        Toast.makeText(getActivity(), "Select the time greater than current", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    if (selectedHour > hour) {
                                        Log.e("hour greater", "greater");
                                        edtTime.setText(String.format("%d:%02d", selectedHour, selectedMinute));

                                        re_edtDate.setText("");
                                        re_edtTime.setText("");
                                    } else {
                                        Log.e("hour less", "less");
                                        edtTime.setText("");
                                        Toast.makeText(getActivity(), "Select the time greater than current", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                // Any other day accepts the time without a check, and unlike the
                                // same-day branches it leaves the return date and time as they
                                // are.
                                Log.e("Date greater", "greater");
                                edtTime.setText(String.format("%d:%02d", selectedHour, selectedMinute));
                            }
                        }
                    }
                }, hour, minute, false);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });


        // Same seeding rule as the outbound date listener, with separate fields so the two pickers
        // do not share a starting date.
        re_edtDate.setOnClickListener(new View.OnClickListener() {
            int year = 0;
            int month = 0;
            int day = 0;
            int year1 = 0;
            int month1 = 0;
            int day1 = 0;

            @Override
            public void onClick(View v) {

                try {
                    if (year == 0 || month == 0 || day == 0) {
                        Calendar mcurrentDate = Calendar.getInstance();
                        year = mcurrentDate.get(Calendar.YEAR);
                        month = mcurrentDate.get(Calendar.MONTH);
                        day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                    }
                    DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

                            year1 = selectedyear;
                            month1 = selectedmonth + 1;
                            day1 = selectedday;

                            // Only the return date text is set; an earlier return time is kept
                            // next to the new date.
                            re_edtDate.setText(year1 + "/" + month1 + "/" + day1);
                        }
                    }, year, month, day);
                    mDatePicker.setTitle("Please select date");

                    // The earliest return date is the outbound date. If the outbound date is blank
                    // or unparsable, ParseException skips show() and no dialog appears.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    Date d = format.parse(edtDate.getText().toString());
                    mDatePicker.getDatePicker().setMinDate(d.getTime());
                    mDatePicker.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        re_edtTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Calendar mcurrentTime = Calendar.getInstance();
                // The current time here only sets the dialog's starting position; the check below
                // compares against the outbound date and time instead.
                final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                final int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {


                        try {

                            re_edtTime.setText("");
                            Date startDate = null;
                            Date endDate = null;
                            // Date and time are joined as "date time" and parsed at minute
                            // resolution, and the return must be strictly later. For example, a
                            // start of 8:00 with a return of 8:00 on the same day is rejected, and
                            // 8:01 is accepted.
                            SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");

                            // The outbound date and time must both be filled before any return
                            // time is accepted; the return date is not checked here.
                            if (!edtTime.getText().toString().isEmpty() && !edtDate.getText().toString().isEmpty()) {

                                String strStartDtTm = edtDate.getText().toString() + " " + edtTime.getText().toString();
                                String strEndDt = re_edtDate.getText().toString() + " " + String.format("%d:%02d", selectedHour, selectedMinute);

                                try {
                                    startDate = format1.parse(strStartDtTm);
                                    endDate = format1.parse(strEndDt);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                Log.e("startDate", "" + startDate);
                                Log.e("endDate", "" + endDate);

                                // endDate is null when the return date is blank or unparsable, and
                                // then the field stays empty with no message.
                                if (endDate != null) {

                                    if (endDate.compareTo(startDate) > 0) {
                                        Log.e("Date greater", "greater");
                                        re_edtTime.setError(null);
                                        re_edtTime.setText(String.format("%d:%02d", selectedHour, selectedMinute));
                                    } else {
                                        Log.e("DateTime", "smaller");
                                        re_edtTime.setText("");
                                        re_edtTime.setError("Select Time");
                                        Toast.makeText(getActivity(), "Select the return time greater than start date", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), "Select Start Date and Time", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, hour, minute, false);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        jrnFreq_spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        LinearLayout custom_layout = (LinearLayout) rootView
                                .findViewById(R.id.custom_freq_submitpool);

                        // Position 3 shows the custom-day check boxes. It is the same entry that
                        // submit turns into frequency 2 after subtracting one.
                        if (position == 3) {

                            custom_layout.setVisibility(View.VISIBLE);
                        } else {

                            custom_layout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        re_jrnFreq_spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        LinearLayout re_custom_layout = (LinearLayout) rootView
                                .findViewById(R.id.re_custom_freq_submitpool);

                        // Same rule for the return leg, using the return custom-day boxes.
                        if (position == 3) {

                            re_custom_layout.setVisibility(View.VISIBLE);
                        } else {

                            re_custom_layout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // Every value is read first, then one if-else chain runs. Only the first failing check
        // marks its field, and submitPool is called only when every check passes.
        btnSubmitPool.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                String chkFlag;
                // The return values stay empty strings when no return journey is ticked, and
                // submitPool still sends them that way.
                String customDays = "";
                String re_customDays = "";
                String reDate = "";
                String reTime = "";
                String rePrice = "";
                String reFlexSpin = "";
                String carReg = "";

                String requestType = requestType_spinner.getSelectedItem().toString();
                String strCity = city_spinner.getSelectedItem().toString();
                String strFrom = from.getText().toString();
                String strTo = to.getText().toString();
                String strDate = edtDate.getText().toString();
                String strTime = edtTime.getText().toString();
                String strPrice = edtPrice.getText().toString();
                String flexSpin = flexibilty_spinner.getSelectedItem().toString();
                int jrnFreqPos = jrnFreq_spinner.getSelectedItemPosition();

                // The spinner position is shifted down by one. Position 0 becomes -1 and fails the
                // frequency check, and position 3 becomes 2, the custom-days case.
                jrnFreqPos = jrnFreqPos - 1;
                if (jrnFreqPos == 2) {

                    // The ticked days are joined as a comma list. Monday, Wednesday and Friday
                    // give "1,3,5," and the trailing comma is cut to leave "1,3,5". Sunday adds no
                    // comma, so "1,7" needs no trim, and no ticks give "", which fails validation.
                    customDays += chkMon.isChecked() ? "1," : "";
                    customDays += chkTue.isChecked() ? "2," : "";
                    customDays += chkWed.isChecked() ? "3," : "";
                    customDays += chkThurs.isChecked() ? "4," : "";
                    customDays += chkFri.isChecked() ? "5," : "";
                    customDays += chkSat.isChecked() ? "6," : "";
                    customDays += chkSun.isChecked() ? "7" : "";

                    if (customDays.length() > 0 && customDays.charAt(customDays.length() - 1) == ',') {
                        customDays = customDays.substring(0, customDays.length() - 1);
                    }
                }

                // This stays -1 unless the return journey is ticked, and -1 is then what gets
                // sent. It also stops the return custom-days check below from firing when there is
                // no return journey.
                int reJrnFreqPos = -1;

                if (returnJrnFlag) {

                    chkFlag = "y";

                    reDate = re_edtDate.getText().toString();
                    reTime = re_edtTime.getText().toString();
                    rePrice = re_edtPrice.getText().toString();
                    reFlexSpin = re_flexibilty_spinner.getSelectedItem().toString();
                    reJrnFreqPos = re_jrnFreq_spinner.getSelectedItemPosition();

                    reJrnFreqPos = reJrnFreqPos - 1;
                    if (reJrnFreqPos == 2) {

                        re_customDays += re_chkMon.isChecked() ? "1," : "";
                        re_customDays += re_chkTue.isChecked() ? "2," : "";
                        re_customDays += re_chkWed.isChecked() ? "3," : "";
                        re_customDays += re_chkThurs.isChecked() ? "4," : "";
                        re_customDays += re_chkFri.isChecked() ? "5," : "";
                        re_customDays += re_chkSat.isChecked() ? "6," : "";
                        re_customDays += re_chkSun.isChecked() ? "7" : "";

                        if (re_customDays.length() > 0 && re_customDays.charAt(re_customDays.length() - 1) == ',') {
                            re_customDays = re_customDays.substring(0, re_customDays.length() - 1);
                        }
                    }

                    // Flexibility text becomes a token. An entry such as "+/- 2 hrs" becomes " 2
                    // Hrs", then "PlusMinus 2 Hrs", then "PlusMinus2Hrs"; every lowercase h is
                    // raised. The placeholder is left unchanged so the check below can still
                    // recognise it.
                    if (!reFlexSpin.equals("Select Flexibility")) {
                        reFlexSpin = reFlexSpin.replace("+/-", "");
                        reFlexSpin = reFlexSpin.replace("h", "H");
                        reFlexSpin = "PlusMinus" + reFlexSpin;
                        reFlexSpin = reFlexSpin.replaceAll("\\s", "");
                    }
                } else {
                    chkFlag = "n";
                }

                // Placeholders are matched by their visible text, so these strings must stay in
                // step with the array resources. getSelectedView can be cast to TextView because
                // simple_spinner_item is a TextView.
                if (requestType.contains("Select type") || requestType.isEmpty()) {
                    ((TextView) requestType_spinner.getSelectedView()).setError(
                            "Please Select Type");
                } else if (strCity.contains("Select City") || strCity.isEmpty()) {
                    ((TextView) city_spinner.getSelectedView()).setError("Please Select City");
                } else if (strFrom.equals("") || strFrom.isEmpty()) {
                    from.setError("Enter the From Place");
                } else if (strTo.equals("") || strTo.isEmpty()) {
                    to.setError("Enter the To Place");
                } else if (strDate.equals("") || strDate.isEmpty()) {
                    edtDate.setError("Select the Date");
                } else if (strTime.equals("") || strTime.isEmpty()) {
                    edtTime.setError("Select the Time");
                } else if (requestType.contains("Offer Lift") && (strPrice.equals("") || strPrice.isEmpty())) {
                    edtPrice.setError("Select the Price");
                } else if (flexSpin.equals("Select Flexibility")) {
                    Toast.makeText(getActivity(), "Select the Flexible Time", Toast.LENGTH_SHORT).show();
                    ((TextView) flexibilty_spinner.getSelectedView()).setError("Please Select flexible time");
                } else if (jrnFreqPos < 0) {
                    ((TextView) jrnFreq_spinner.getSelectedView()).setError("Please Select Frequency");
                    Toast.makeText(getActivity(), "Select the frequency", Toast.LENGTH_SHORT).show();
                } else if (jrnFreqPos == 2 && customDays.equals("")) {
                    Toast.makeText(getActivity(), "Please Select Custom days", Toast.LENGTH_SHORT).show();
                } else if (returnJrnFlag && reDate.isEmpty()) { // Return Job Validations
                    re_edtDate.setError("Select the return Date");
                } else if (returnJrnFlag && reTime.isEmpty()) {
                    re_edtTime.setError("Select the return Time");
                } else if (returnJrnFlag && requestType.contains("Offer Lift") && rePrice.trim().isEmpty()) {
                    re_edtPrice.setError("Select the return Price");
                } else if (returnJrnFlag && reFlexSpin.equals("Select Flexibility")) {
                    Toast.makeText(getActivity(), "Select the return Flexible Time", Toast.LENGTH_SHORT).show();
                    ((TextView) re_flexibilty_spinner.getSelectedView()).setError("Please Select return flexible time");
                } else if (returnJrnFlag && reJrnFreqPos < 0) {
                    ((TextView) re_jrnFreq_spinner.getSelectedView()).setError("Please Select Frequency");
                    Toast.makeText(getActivity(), "Select the return frequency", Toast.LENGTH_SHORT).show();
                } else if (reJrnFreqPos == 2 && re_customDays.equals("")) {
                    Toast.makeText(getActivity(), "Please Select return Custom days", Toast.LENGTH_SHORT).show();
                } else if (carMkMdlFlag && requestType_spinner.getSelectedItemPosition() == 1 && !validateCarMkMdl()) {
                    // the car section is shown and validateCarMkMdl marked its first missing field
                } else {

                    // Only the first word of the type is sent, lower-cased, so "Offer Lift"
                    // becomes "offer".
                    String[] words = requestType.split(" ", 2);
                    requestType = words[0].toLowerCase();
                    flexSpin = flexSpin.replace("+/-", "");
                    flexSpin = flexSpin.replace("h", "H");
                    flexSpin = "PlusMinus" + flexSpin;
                    flexSpin = flexSpin.replaceAll("\\s", "");
                    // The registration is read even when the car section is hidden, so it may be
                    // sent empty.
                    EditText edtCarRegNo = (EditText) rootView.findViewById(R.id.edt_carreg_submitpool);
                    carReg = edtCarRegNo.getText().toString();

                    // selectedCMake and selectedCModel are null if no make or model was ever
                    // picked, and they keep their earlier values if the car section is no longer
                    // in use.
                    submitPool(requestType, strCity, strFrom, strTo, strDate, strTime,
                            flexSpin, strPrice, jrnFreqPos, customDays, chkFlag, reDate, reTime,
                            reFlexSpin, rePrice, reJrnFreqPos, re_customDays, carReg, selectedCMake, selectedCModel);
                }
            }


        });

        // Sent on every onStart with the session user id; its reply sets carMkMdlFlag and fills
        // the make spinner.
        String userId = user1.get("id");
        isProfileUpdated(userId);

    }

    /**
     * Checks the registration, then the make, then the model, marking only the first one missing
     * and returning false in that case. The model placeholder appears only after the make is reset
     * to its placeholder, because model lists filled from the server have no placeholder.
     */
    private boolean validateCarMkMdl() {

        boolean flag = true;
        EditText edtCarRegNo = (EditText) rootView.findViewById(R.id.edt_carreg_submitpool);
        String strCarReg = edtCarRegNo.getText().toString();

        if(strCarReg.trim().isEmpty()){
            edtCarRegNo.setError("Enter car registration no.");
            flag = false;
        }else if (carMakeSpinner.getSelectedItem().toString().equals("Select Maker")) {
            ((TextView) carMakeSpinner.getSelectedView()).setError("Please Select Maker");
            flag = false;
        } else if (carModelSpinner.getSelectedItem().toString().equals("Select Car Model")) {
            ((TextView) carModelSpinner.getSelectedView()).setError("Select Car Model");
            flag = false;
        }
        return flag;
    }

    /**
     * Posts the user id to the car make/model endpoint, and processFinish handles the reply under
     * "carMakeModel". Without a connection it only shows a message, so carMkMdlFlag keeps its last
     * value.
     */
    private void isProfileUpdated(String userID) {
        if (CheckNetworkConnection
                .isConnectionAvailable(getActivity())) {
            try {
                ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

                headers.add(new BasicNameValuePair("Accept", "application/json"));
                headers.add(new BasicNameValuePair("Content-type",
                        "application/json"));

                params.add(new BasicNameValuePair("userId", userID));

                LoginAsyncTask mAuthTask = new LoginAsyncTask(headers, params, getActivity(), "POST");
                mAuthTask.delegate = this;
                String url = new Strings().getUrl() + "/carMakeModel.php";
                mAuthTask.execute(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String message = getResources().getString(R.string.no_internet_connection);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Posts the two place strings as "from" and "to", and processFinish handles the reply under
     * "getPrice" by filling the price suggestions.
     */
    private void getPriceInfo(String strFrom, String strTo) {
        if (CheckNetworkConnection
                .isConnectionAvailable(getActivity())) {
            try {
                ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

                headers.add(new BasicNameValuePair("Accept", "application/json"));
                headers.add(new BasicNameValuePair("Content-type",
                        "application/json"));

                params.add(new BasicNameValuePair("from", strFrom));
                params.add(new BasicNameValuePair("to", strTo));

                LoginAsyncTask mAuthTask = new LoginAsyncTask(headers, params, getActivity(), "POST");
                mAuthTask.delegate = this;
                String url = new Strings().getUrl() + "/getPrice.php";
                mAuthTask.execute(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String message = getResources().getString(R.string.no_internet_connection);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Adds the session user id and company to the validated form values and posts them all.
     * processFinish handles the reply under "askforlift" by opening the result screen.
     */
    private void submitPool(String requestType, String strCity,
                            String strFrom, String strTo, String strDate, String strTime, String flexSpin,
                            String strPrice, int jrnFreqPos, String customDays, String chkFlag, String reDate, String reTime,
                            String reFlexSpin, String rePrice, int reJrnFreqPos, String re_customDays, String carReg, String carMake, String carModel) {

        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            SessionManager session = new SessionManager(
                    getActivity());
            HashMap<String, String> user1 = session.getUserDetails();

            String sessionUserID = user1.get("id");
            String sessioncompany = user1.get("Company");

            ArrayList<NameValuePair> headers = new ArrayList<>();
            ArrayList<NameValuePair> params = new ArrayList<>();

            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type",
                    "application/json"));

            params.add(new BasicNameValuePair("UserID", sessionUserID));
            params.add(new BasicNameValuePair("Company", sessioncompany));
            params.add(new BasicNameValuePair("RequestType", requestType));
            params.add(new BasicNameValuePair("City", strCity));
            params.add(new BasicNameValuePair("From", strFrom));
            params.add(new BasicNameValuePair("To", strTo));
            params.add(new BasicNameValuePair("Date", strDate));
            params.add(new BasicNameValuePair("Time", strTime));
            params.add(new BasicNameValuePair("flexSpin", flexSpin));
            params.add(new BasicNameValuePair("Price", strPrice));
            params.add(new BasicNameValuePair("Frequency", String
                    .valueOf(jrnFreqPos)));
            params.add(new BasicNameValuePair("CustomDays", customDays));
            params.add(new BasicNameValuePair("Return", chkFlag));
            params.add(new BasicNameValuePair("r_Date", reDate));
            params.add(new BasicNameValuePair("r_Time", reTime));
            params.add(new BasicNameValuePair("r_flexSpin", reFlexSpin));
            params.add(new BasicNameValuePair("r_Price", rePrice));
            params.add(new BasicNameValuePair("r_Frequency", String
                    .valueOf(reJrnFreqPos)));
            params.add(new BasicNameValuePair("r_CustomDays", re_customDays));
            // share_contact is sent as "0" when the share-contact box is ticked and "1" when it is
            // not, while is_female uses "1" for ticked.
            String shareContact = shareContactFlag ? "0" : "1";
            params.add(new BasicNameValuePair("share_contact", shareContact));

            String isFemale = isFemaleFlag ? "1" : "0";
            params.add(new BasicNameValuePair("is_female", isFemale));

            params.add(new BasicNameValuePair("carRegistration", carReg));
            params.add(new BasicNameValuePair("carMake", carMake));
            params.add(new BasicNameValuePair("carModel", carModel));

            Log.e("PARAMS", params.toString() + "--");
            LoginAsyncTask mAuthTask = new LoginAsyncTask(headers, params, getActivity(), "POST");
            mAuthTask.delegate = this;
            String url = new Strings().getUrl() + "/askforlift_v4.php";
            mAuthTask.execute(url);

        } else {
            String message = getResources().getString(R.string.no_internet_connection);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the chosen make's id, and processFinish handles the reply under "model" by replacing
     * the model spinner's list.
     */
    private void getModelDetails(String selected) {

        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {

            ArrayList<NameValuePair> headers = new ArrayList<>();
            ArrayList<NameValuePair> params = new ArrayList<>();

            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type", "application/json"));

            params.add(new BasicNameValuePair("id", selected));

            LoginAsyncTask mAuthTask = new LoginAsyncTask(headers, params,
                    getActivity(), "POST");
            mAuthTask.delegate = this;
            String URL = new Strings().getUrl() + "/model.php";
            mAuthTask.execute(URL);

        } else {
            String message = getResources().getString(R.string.no_internet_connection);
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * All four requests share this callback and are told apart by their "tag" value. JSON and
     * runtime errors are printed and otherwise ignored, and an unrecognised tag changes nothing.
     */
    @Override
    public void processFinish(String result) {

        try {

            // The literal text "null" is treated the same as a missing or empty reply.
            if (result != null && !result.equals("null") && !result.isEmpty()) {
                Log.e("SubmitPool", result);

                JSONObject jsonObj = new JSONObject(result);
                String tag = jsonObj.getString("tag");

                switch (tag) {

                    case "askforlift":

                        // Codes 0 and 1 open the same screen, with a failure or a success message
                        // id. Any other code leaves the form open and shows no message.
                        int code = jsonObj.getInt("code");

                        if (code == 0) {

                            Intent i1 = new Intent(getActivity(),
                                    ThankYou.class);
                            i1.putExtra("msgid", "submit_pool_failed");
                            startActivity(i1);
                        } else if (code == 1) {

                            Intent i1 = new Intent(getActivity(),
                                    ThankYou.class);
                            i1.putExtra("msgid", "submit_pool_success");
                            startActivity(i1);

                        }
                        break;

                    case "getPrice":

                        ArrayList<String> priceList = new ArrayList<>();
                        String pricing = jsonObj.getString("pricing");

                        // The pricing string is split on commas with no trimming: "100,150,200"
                        // gives three suggestions, while "100, 150" keeps a leading space on the
                        // second one.
                        priceList.addAll(Arrays.asList(pricing.split(",")));

                        ArrayAdapter<String> adapterPrice = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, priceList);
                        // The same adapter goes on both price fields, so the return price offers
                        // the outbound route's prices.
                        edtPrice.setAdapter(adapterPrice);
                        re_edtPrice.setAdapter(adapterPrice);
                        edtPrice.showDropDown();
                        edtPrice.requestFocus();

                        break;

                    case "carMakeModel":

                        int makeModelCode = jsonObj.getInt("code");

                        if(makeModelCode == 1){

                            // Setting the flag here does not show the car section; it only lets
                            // the request type listener show it next time position 1 is selected.
                            carMkMdlFlag = true;
                            carMakeSpinner = (Spinner) rootView.findViewById(R.id.car_make_submitpool);
                            carMakeList = new ArrayList<>();
                            carMakeIDList = new ArrayList<>();
                            // The placeholder sits at index 0, so carMakeList is one item longer
                            // than carMakeIDList.
                            carMakeList.add("Select Maker");

                            JSONArray jsonArray = jsonObj.getJSONArray("carMake");

                            for (int j = 0 ; j < jsonArray.length(); j++){
                                JSONObject make = jsonArray.getJSONObject(j);
                                String makeTitle = make.getString("title");
                                String makeId = make.getString("id");
                                carMakeIDList.add(makeId);
                                carMakeList.add(makeTitle);

                            }

                            ArrayAdapter<String> makeAdapter = new ArrayAdapter<>(getActivity(),
                                    android.R.layout.simple_spinner_item, carMakeList);
                            makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            carMakeSpinner.setAdapter(makeAdapter);

                            carMakeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> av, View view, int position, long id) {

                                    // Skip the "Select Maker" placeholder when indexing the ID list
                                    if(position != 0){
                                       position = position - 1;
                                    }

                                    // With makes A and B, position 2 (B) becomes index 1, which is
                                    // B's id. Position 0 stays 0, but the placeholder branch below
                                    // never uses it.
                                    if (!carMakeSpinner.getSelectedItem().toString().equals("Select Maker")) {

                                        selectedCMake = carMakeIDList.get(position);
                                        getModelDetails(selectedCMake);

                                    }else{

                                        // Choosing the placeholder resets the model spinner to
                                        // just its placeholder, which makes validateCarMkMdl flag
                                        // the model as missing.
                                        carModelSpinner = (Spinner) rootView.findViewById(R.id.car_model_submitpool);
                                        carModelList = new ArrayList<>();
                                        carModelList.add("Select Car Model");
                                        ArrayAdapter<String> modelAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, carModelList);
                                        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        carModelSpinner.setAdapter(modelAdapter);
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    Toast.makeText(getActivity(), "Please select Car company", Toast.LENGTH_LONG).show();
                                }

                            });

                        }else{
                            // Any other code keeps the car section hidden when a type is next
                            // selected and skips its validation on submit.
                            carMkMdlFlag = false;
                        }

                        break;

                    case "model":

                        carModelSpinner = (Spinner) rootView.findViewById(R.id.car_model_submitpool);

                        if (carModelList != null) {
                            carModelList.clear();
                        }

                        carModelList = new ArrayList<>();

                        // Models come as numbered keys next to the "tag" key
                        for (int i = 0; i < jsonObj.length()-1; i++) {

                            // Models sit under keys "0", "1" and so on beside "tag". For example,
                            // a reply with "tag" plus "0", "1" and "2" has length 4, so i runs
                            // from 0 to 2.
                            JSONObject obj = jsonObj.getJSONObject(i + "");
                            final String title = obj.getString("title");
                            carModelList.add(title);
                        }

                        ArrayAdapter<String> modelAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, carModelList);
                        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        carModelSpinner.setAdapter(modelAdapter);

                        carModelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> av, View view, int position, long id) {

                                // The position index is stored, so the first model sends "0"; this
                                // list has no placeholder entry.
                                selectedCModel = String.valueOf(position);

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                                Toast.makeText(getActivity(), "Please select a car model", Toast.LENGTH_LONG).show();
                            }
                        });

                        break;
                }

            } else {
                Toast.makeText(getActivity(), "Oopps... Something went wrong. Try again", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e1) {
            e1.printStackTrace();

        }

    }

    /**
     * Toggles whichever of the three tick boxes was tapped, by comparing its text with the
     * empty-icon string and switching both the icon and the matching flag.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_check_boxes_travel_check1:

                LinearLayout re_jrn_layout = (LinearLayout) rootView.findViewById(R.id.re_jrn_layout_submitpool);
                View re_jrn_layout_card = rootView.findViewById(R.id.re_jrn_layout_submitpool_card);

                if (returnJourneyCheck.getText().toString().equals(getString(R.string.material_icon_check_empty))) {

                    // The return journey can be turned on only after checkFields passes for the
                    // outbound leg. On failure the box stays empty and the marked field shows why.
                    boolean allowReJrn = checkFields();

                    if(allowReJrn){
                        returnJourneyCheck.setText(getString(R.string.material_icon_check_full));
                        returnJrnFlag = true;

                        // The return leg is seeded from the outbound one with the places swapped,
                        // and date, time, price, flexibility, frequency and custom days copied as
                        // they are. Submit only checks that the return date and time are not
                        // empty, so the copied values pass it.
                        re_from.setText(to.getText().toString());
                        re_to.setText(from.getText().toString());
                        re_edtDate.setText(edtDate.getText().toString());
                        re_edtTime.setText(edtTime.getText().toString());
                        re_edtPrice.setText(edtPrice.getText().toString());
                        // Copying positions works because each spinner pair shares one adapter.
                        re_flexibilty_spinner.setSelection(flexibilty_spinner.getSelectedItemPosition());
                        re_jrnFreq_spinner.setSelection(jrnFreq_spinner.getSelectedItemPosition());
                        re_chkMon.setChecked(chkMon.isChecked());
                        re_chkTue.setChecked(chkTue.isChecked());
                        re_chkWed.setChecked(chkWed.isChecked());
                        re_chkThurs.setChecked(chkThurs.isChecked());
                        re_chkFri.setChecked(chkFri.isChecked());
                        re_chkSat.setChecked(chkSat.isChecked());
                        re_chkSun.setChecked(chkSun.isChecked());

                        re_jrn_layout.setVisibility(View.VISIBLE);
                        re_jrn_layout_card.setVisibility(View.VISIBLE);
                    }else{
                        returnJrnFlag = false;
                        returnJourneyCheck.setText(getString(R.string.material_icon_check_empty));
                        break;
                    }

                } else {
                    // Unticking hides the return section but keeps its field values, and submit
                    // ignores them because returnJrnFlag is false.
                    returnJrnFlag = false;
                    returnJourneyCheck.setText(getString(R.string.material_icon_check_empty));

                    re_jrn_layout_card.setVisibility(View.GONE);
                    re_jrn_layout.setVisibility(View.GONE);

                }

                break;
            case R.id.fragment_check_boxes_travel_check2:
                // Only the flag reaches submitPool, where it decides the share_contact value.
                if (shareContactCheck.getText().toString().equals(getString(R.string.material_icon_check_empty))) {
                    shareContactCheck.setText(getString(R.string.material_icon_check_full));
                    shareContactFlag = true;
                } else {
                    shareContactFlag = false;
                    shareContactCheck.setText(getString(R.string.material_icon_check_empty));
                }
                break;
            case R.id.fragment_check_boxes_travel_check3:
                // Only reachable when the female layout is visible, that is, for users whose
                // session gender is "female".
                if (femaleCheck.getText().toString().equals(getString(R.string.material_icon_check_empty))) {
                    isFemaleFlag = true;
                    femaleCheck
                            .setText(getString(R.string.material_icon_check_full));
                } else {
                    isFemaleFlag = false;
                    femaleCheck
                            .setText(getString(R.string.material_icon_check_empty));
                }
                break;
        }

    }

    /**
     * Runs the same outbound checks as the submit chain, in the same order, stopping at the first
     * failure; it is used to gate the return-journey box. A change to either copy of these checks
     * needs the same change in the other.
     */
    private boolean checkFields() {

        boolean flag = true;
        String customDays = "";
        String requestType = requestType_spinner.getSelectedItem().toString();
        String strCity = city_spinner.getSelectedItem().toString();
        String strFrom = from.getText().toString();
        String strTo = to.getText().toString();
        String strDate = edtDate.getText().toString();
        String strTime = edtTime.getText().toString();
        String strPrice = edtPrice.getText().toString();
        String flexSpin = flexibilty_spinner.getSelectedItem().toString();
        int jrnFreqPos = jrnFreq_spinner.getSelectedItemPosition();

        // Same shift as in submit: position 0 becomes -1 and fails, and position 3 becomes 2,
        // which requires custom days.
        jrnFreqPos = jrnFreqPos - 1;
        if (jrnFreqPos == 2) {

            customDays += chkMon.isChecked() ? "1," : "";
            customDays += chkTue.isChecked() ? "2," : "";
            customDays += chkWed.isChecked() ? "3," : "";
            customDays += chkThurs.isChecked() ? "4," : "";
            customDays += chkFri.isChecked() ? "5," : "";
            customDays += chkSat.isChecked() ? "6," : "";
            customDays += chkSun.isChecked() ? "7" : "";

            if (customDays.length() > 0 && customDays.charAt(customDays.length() - 1) == ',') {
                customDays = customDays.substring(0, customDays.length() - 1);
            }
        }

        if (requestType.contains("Select type") || requestType.isEmpty()) {
            ((TextView) requestType_spinner.getSelectedView()).setError(
                    "Please Select Type");
            flag = false;
        } else if (strCity.contains("Select City") || strCity.isEmpty()) {
            ((TextView) city_spinner.getSelectedView()).setError("Please Select City");
            flag = false;
        } else if (strFrom.equals("") || strFrom.isEmpty()) {
            from.setError("Enter the From Place");
            flag = false;
        } else if (strTo.equals("") || strTo.isEmpty()) {
            to.setError("Enter the To Place");
            flag = false;
        } else if (strDate.equals("") || strDate.isEmpty()) {
            edtDate.setError("Select the Date");
            flag = false;
        } else if (strTime.equals("") || strTime.isEmpty()) {
            edtTime.setError("Select the Time");
            flag = false;
        } else if (requestType.contains("Offer Lift") && (strPrice.equals("") || strPrice.isEmpty())) {
            edtPrice.setError("Select the Price");
            flag = false;
        } else if (flexSpin.equals("Select Flexibility")) {
            Toast.makeText(getActivity(), "Select the Flexible Time", Toast.LENGTH_SHORT).show();
            ((TextView) flexibilty_spinner.getSelectedView()).setError("Select flexible time");
            flag = false;
        } else if (jrnFreqPos < 0) {
            ((TextView) jrnFreq_spinner.getSelectedView()).setError("Please Select Frequency");
            Toast.makeText(getActivity(), "Select the frequency", Toast.LENGTH_SHORT).show();
            flag = false;
        } else if (jrnFreqPos == 2 && customDays.equals("")) {
            Toast.makeText(getActivity(), "Please Select Custom days", Toast.LENGTH_SHORT).show();
            flag = false;
        }

        return flag;
    }

}
