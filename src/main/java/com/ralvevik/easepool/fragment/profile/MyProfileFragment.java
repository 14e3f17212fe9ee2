/*
 * Shows the signed-in user's profile for editing, with car make and model spinners filled from a
 * web service. onCreate asks for the make list, and the handler's make message then asks for the
 * profile. The profile reply fills the text fields and selects the stored make, whose listener
 * requests that make's models; the first model selection then restores the stored model. Each
 * request is a MyProfileAsyncTask with this fragment as delegate, and processFinish parses each
 * reply, branching on its "tag" field. modelFlag is shared state that gates both the profile load
 * and the one-time model restore.
 */
package com.ralvevik.easepool.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvevik.easepool.MyProfileAsyncTask;
import com.ralvevik.easepool.R;
import com.ralvevik.easepool.ThankYou;
import com.ralvevik.easepool.utils.AsyncResponse;
import com.ralvevik.easepool.utils.CheckNetworkConnection;
import com.ralvevik.easepool.utils.SessionManager;
import com.ralvevik.easepool.utils.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileFragment extends Fragment implements AsyncResponse {

    /**
     * These codes are handed to each task along with mHandler, but only MESSAGE_CAR_MAKE has a
     * case in handleMessage.
     */
    public static final int MESSAGE_CAR_MAKE = 1;
    public static final int MESSAGE_CAR_MODEL = 2;
    public static final int MESSAGE_PROFILE = 3;
    public static final int MESSAGE_UPDATE = 4;

    /**
     * Holds only the most recently started request; each request helper overwrites it, and
     * processFinish clears the delegate of whichever task it holds then.
     */
    MyProfileAsyncTask mAuthTask;

    /**
     * Title lists feed the spinner adapters. makeTitleList has a leading "Select Maker" entry that
     * carMake_ID lacks, so make position n maps to carMake_ID at n - 1.
     */
    private List<String> modelTitleList;
    private List<String> makeTitleList;
    private List<String> carMake_ID;

    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtAddress;
    private EditText edtCity;
    private EditText edtRegistrationNo;
    private EditText edtGender;
    private EditText edtMail;
    private EditText edtMobileNo;


    private Spinner spinnerCMake;
    private Spinner spinnerCModel;
    /**
     * selectedCMake holds a make id from carMake_ID or the "Select Maker" text. selectedCModel
     * holds a model spinner position as text, not a server id.
     */
    private String selectedCMake;
    private String selectedCModel;
    private String sessionMobileNo;
    /**
     * True means the next make message may load the profile and the next model selection restores
     * webModelID. It is set in onCreate, on each profile reply and in onStop, and cleared by the
     * first model selection.
     */
    private boolean modelFlag;
    /**
     * The profile's fldMakeModel value, used as a position in the model spinner, so it must parse
     * as a decimal integer.
     */
    private String webModelID;
    private View rootView;


    /**
     * Built with no looper argument, so it runs handleMessage on the looper of the thread that
     * creates the fragment.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MESSAGE_CAR_MAKE:
                    // the profile is loaded once the make list is available
                    if (modelFlag) {
                        userDetails();
                    }
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        modelFlag = true;
        // made with the make request, whose response alone adds ids to it
        carMake_ID = new ArrayList<>();
        // The make list is requested before any view exists; the profile load waits for this
        // request's message.
        getMakeDetails();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        rootView = inflater.inflate(R.layout.fragment_my_profile, null);
        return rootView;
    }


    @Override
    public void onStart() {
        // onStart follows onCreateView, so rootView is set. Views and listeners are rebound on
        // every start, and any exception here is printed and swallowed, which can leave later
        // fields unbound.
        super.onStart();
        try {
            SessionManager session = new SessionManager(getActivity());
            HashMap<String, String> user = session.getUserDetails();
            // The session's "email" entry is stored here and later sent as the "Mobile" parameter
            // of the profile request.
            sessionMobileNo = user.get("email");

            edtFirstName = (EditText) rootView.findViewById(R.id.f);
            edtLastName = (EditText) rootView.findViewById(R.id.l);
            edtMail = (EditText) rootView.findViewById(R.id.mail);
            edtMobileNo = (EditText) rootView.findViewById(R.id.mn);
            edtAddress = (EditText) rootView.findViewById(R.id.ad);
            edtCity = (EditText) rootView.findViewById(R.id.profile_city);
            edtRegistrationNo = (EditText) rootView.findViewById(R.id.cr);
            edtGender = (EditText) rootView.findViewById(R.id.gendr);
            spinnerCMake = (Spinner) rootView.findViewById(R.id.makes);
            spinnerCModel = (Spinner) rootView.findViewById(R.id.models);
            Button update = (Button) rootView.findViewById(R.id.ok);
            spinnerCMake.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // the make titles start with a "Select Maker" entry that the id list lacks,
                    // so position 0 keeps that entry and position 3 reads carMake_ID[2].
                    selectedCMake = i == 0 ? "Select Maker" : carMake_ID.get(i - 1);
                    // Position 0 sends no request, so the model spinner keeps whatever list it
                    // had.
                    if (!selectedCMake.equals("Select Maker")) {
                        getModelDetails(selectedCMake);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    Toast.makeText(getActivity(), "Please select Car company", Toast.LENGTH_LONG).show();
                }
            });

            spinnerCModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // the first selection restores the model stored in the profile
                    if (modelFlag) {
                        modelFlag = false;
                        // If the profile gave no model, nothing is restored and selectedCModel
                        // keeps its earlier value, null until some selection. With webModelID "4",
                        // position 4 is selected and "4" stored.
                        if (webModelID != null && !webModelID.isEmpty()) {
                            // If this moves the selection, the listener runs again with the flag
                            // already cleared and records that position through the else branch.
                            spinnerCModel.setSelection(Integer.parseInt(webModelID));
                            selectedCModel = webModelID;
                        }
                    } else {
                        // A position, not an id: choosing the first model stores "0".
                        selectedCModel = String.valueOf(i);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    Toast.makeText(getActivity(), "Please select a car model", Toast.LENGTH_LONG).show();
                }
            });

            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Make and model come from the listeners' saved state rather than from the
                    // spinner widgets.
                    String uptFirst = edtFirstName.getText().toString();
                    String uptLast = edtLastName.getText().toString();
                    String uptMobile = edtMobileNo.getText().toString();
                    String uptAddress = edtAddress.getText().toString();
                    String uptCity = edtCity.getText().toString();
                    String uptReg = edtRegistrationNo.getText().toString();
                    String uptCMake = selectedCMake;
                    String uptCModel = selectedCModel;

                    // Checks run first name, last name, then address; only the first empty field
                    // gets an error and nothing is sent. The length test never fails, so emptiness
                    // alone decides, and mobile, city and registration may be empty.
                    if (uptFirst.isEmpty() || !(uptFirst.length() >= 0)) {
                        edtFirstName.setError("Please enter First Name");
                    } else if (uptLast.isEmpty() || !(uptLast.length() >= 0)) {
                        edtLastName.setError("Please enter Last Name");
                    } else if (uptAddress.isEmpty() || !(uptAddress.length() >= 0)) {
                        edtAddress.setError("Please enter Address");
                    } else {
                        updateProfile(uptFirst, uptLast, uptMobile, uptAddress, uptCity, uptReg, uptCMake, uptCModel);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts the session value to profile.php; the reply, tagged "profile", fills the form.
     * Offline, only a toast is shown and nothing retries later.
     */
    private void userDetails() {
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type", "application/json"));

            params.add(new BasicNameValuePair("Mobile", sessionMobileNo));
            // Every request helper follows this pattern: JSON headers, form params, HTTP method,
            // handler and message code, then the delegate is set before execute so the reply
            // reaches processFinish.
            mAuthTask = new MyProfileAsyncTask(headers, params, getActivity(), "POST", mHandler, MESSAGE_PROFILE);
            mAuthTask.delegate = this;
            String URL = new Strings().getUrl() + "/profile.php";
            mAuthTask.execute(URL);
        } else {
            String message = getResources().getString(
                    R.string.no_internet_connection);
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A GET with no parameters to make.php; the reply is tagged "make".
     */
    private void getMakeDetails() {
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type", "application/json"));
            mAuthTask = new MyProfileAsyncTask(headers, params, getActivity(), "GET", mHandler, MESSAGE_CAR_MAKE);
            mAuthTask.delegate = this;
            String URL = new Strings().getUrl() + "/make.php";
            mAuthTask.execute(URL);
        } else {
            String message = getResources().getString(
                    R.string.no_internet_connection);
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the edited values to update.php, with the make as an id and the model as a spinner
     * position; the reply is tagged "update".
     */
    private void updateProfile(String uptFirst, String uptLast, String uptMobile,
                               String uptAddress, String uptCity, String uptReg, String uptCMake, String uptCModel) {
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type", "application/json"));

            params.add(new BasicNameValuePair("First", uptFirst));
            params.add(new BasicNameValuePair("Last", uptLast));
            params.add(new BasicNameValuePair("Mobile", uptMobile));
            params.add(new BasicNameValuePair("Address", uptAddress));
            params.add(new BasicNameValuePair("City", uptCity));
            params.add(new BasicNameValuePair("Reg", uptReg));
            params.add(new BasicNameValuePair("Makes", uptCMake));
            params.add(new BasicNameValuePair("Model", uptCModel));
            mAuthTask = new MyProfileAsyncTask(headers, params, getActivity(), "POST", mHandler, MESSAGE_UPDATE);
            mAuthTask.delegate = this;
            String URL = new Strings().getUrl() + "/update.php";
            mAuthTask.execute(URL);
        } else {
            String message = getResources().getString(
                    R.string.no_internet_connection);
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the chosen make id under "id" to model.php; the reply is tagged "model".
     */
    private void getModelDetails(String selected) {
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type", "application/json"));

            params.add(new BasicNameValuePair("id", selected));
            mAuthTask = new MyProfileAsyncTask(headers, params, getActivity(), "POST", mHandler, MESSAGE_CAR_MODEL);
            mAuthTask.delegate = this;
            String URL = new Strings().getUrl() + "/model.php";
            mAuthTask.execute(URL);
        } else {
            String message = getResources().getString(
                    R.string.no_internet_connection);
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void processFinish(String output) {

        try {
            mAuthTask.delegate = null;
            Log.e("MyProfile processFinish", output);
            // Replies hold numbered entries "0", "1", … beside the "tag" key, so each loop runs
            // length() - 1 times. For {"tag":"make","0":{…},"1":{…}} length is 3 and entries 0 and
            // 1 are read. A missing numbered key throws JSONException, caught below.
            JSONObject jsonObj = new JSONObject(output);
            String tag = jsonObj.getString("tag");
            if (tag.equals("profile")) {
                // Setting the flag here lets the model selection that this reply sets off restore
                // webModelID.
                modelFlag = true;
                // With several entries, each overwrites the fields and adapter, so the last entry
                // wins.
                for (int i = 0; i < jsonObj.length() - 1; i++) {
                    JSONObject obj = jsonObj.getJSONObject(i + "");
                    String First = obj.getString("fldFirstName");
                    String Last = obj.getString("fldLastName");
                    String fldMail = obj.getString("fldEmail");
                    String Mobile = obj.getString("fldMobile");
                    String Gender = obj.getString("fldGender");
                    String Address = obj.getString("fldAddress");
                    String city = obj.getString("fldUserCity");
                    String Reg = obj.getString("fldCarRegistrationNo");
                    String Make = obj.getString("fldMake");
                    webModelID = obj.getString("fldMakeModel");

                    edtFirstName.setText(First);
                    edtLastName.setText(Last);
                    edtMobileNo.setText(Mobile);
                    edtMail.setText(fldMail);
                    edtGender.setText(Gender);
                    edtAddress.setText(Address);
                    edtCity.setText(city);
                    edtRegistrationNo.setText(Reg);

                    // Builds the make adapter from makeTitleList, which the make reply filled.
                    ArrayAdapter<String> makeAdapter = new ArrayAdapter<>(getActivity().
                            getBaseContext(), android.R.layout.simple_spinner_item, makeTitleList);
                    makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCMake.setAdapter(makeAdapter);
                    if (Make != null && !Make.isEmpty()) {
                        // fldMake is used as a spinner position where 0 is the placeholder; "2"
                        // selects the third title, whose listener requests models for
                        // carMake_ID[1].
                        spinnerCMake.setSelection(Integer.parseInt(Make));
                    } else {
                        spinnerCMake.setSelection(0);
                    }

                }

            } else if (tag.equals("model")) {

                // Only the titles are shown; the ids collected alongside them are not kept past
                // this branch.
                List<String> modelIDList = new ArrayList<String>();
                if (modelTitleList != null) {
                    modelTitleList.clear();
                }
                modelTitleList = new ArrayList<String>();
                String id;
                String title;
                for (int i = 0; i < jsonObj.length() - 1; i++) {
                    JSONObject obj = jsonObj.getJSONObject(i + "");
                    id = obj.getString("makeid");
                    title = obj.getString("title");

                    modelIDList.add(id);
                    modelTitleList.add(title);

                }
                ArrayAdapter<String> modelAdapter = new ArrayAdapter<>(getActivity().
                        getBaseContext(), android.R.layout.simple_spinner_item, modelTitleList);
                modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // A new adapter makes the spinner report a selection, which is where the stored
                // model is restored while modelFlag is true.
                spinnerCModel.setAdapter(modelAdapter);

            } else if (tag.equals("update")) {
                try {
                    // Code 1 opens ThankYou with "profile" and any other code with "profile1"; a
                    // missing code is logged and no screen opens.
                    int code = jsonObj.getInt("code");

                    if (code == 1) {
                        Intent send = new Intent(getActivity(), ThankYou.class);
                        send.putExtra("msgid", "profile");
                        startActivity(send);
                    } else {
                        Intent send = new Intent(getActivity(), ThankYou.class);
                        send.putExtra("msgid", "profile1");
                        startActivity(send);
                    }

                } catch (Exception e) {
                    Log.e("Failed...3", e.toString());
                }
            } else if (tag.equals("make")) {

                // Titles are rebuilt with the placeholder first while ids are appended in the same
                // order, so title n + 1 matches id n.
                makeTitleList = new ArrayList<>();
                makeTitleList.add("Select Maker");
                String id;
                String title;
                for (int i = 0; i < jsonObj.length() - 1; i++) {
                    JSONObject obj = jsonObj.getJSONObject(i + "");
                    id = obj.getString("id");
                    title = obj.getString("title");
                    carMake_ID.add(id);
                    makeTitleList.add(title);
                }
            } else {
                // Any other tag only shows a toast; a reply with no "tag" key throws and is logged
                // below.
                Toast.makeText(getActivity(), "Something went wrong in My profile", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("EASEPOOL", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EASEPOOL", e.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The make request is not repeated, so this only makes the first model selection after the
        // fragment returns restore webModelID instead of recording a new position.
        modelFlag = true;
    }
}
