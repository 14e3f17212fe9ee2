/*
 * Lets a signed-in user change their password. onStart attaches a click handler that checks the
 * three fields in order and then calls updatePassword with the stored user id. updatePassword
 * posts the old and new passwords to the server's change endpoint through LoginAsyncTask. The
 * server's JSON answer comes back through processFinish, which chooses a thank-you screen or a
 * toast depending on the result code.
 */
package com.ralvevik.easepool.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvevik.easepool.LoginAsyncTask;
import com.ralvevik.easepool.R;
import com.ralvevik.easepool.ThankYou;
import com.ralvevik.easepool.utils.AsyncResponse;
import com.ralvevik.easepool.utils.CheckNetworkConnection;
import com.ralvevik.easepool.utils.SessionManager;
import com.ralvevik.easepool.utils.Strings;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements AsyncResponse {
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // The view is kept in a field because onStart looks up the input fields from it.
        rootView = inflater.inflate(R.layout.fragment_change_password, null);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The user id is read from the saved session each time onStart runs.
        SessionManager session = new SessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        // get user id
        final String sessionUserID = user.get("id");
        Button done;
        final EditText old = (EditText) rootView.findViewById(R.id.old);
        final EditText newPass = (EditText) rootView.findViewById(R.id.cp1);
        final EditText conPass = (EditText) rootView.findViewById(R.id.cp2);
        done = (Button) rootView.findViewById(R.id.done);
        // The listener is set again on every onStart, replacing the earlier one on the same
        // button.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = old.getText().toString();
                String newPassword = newPass.getText().toString();
                String confirmPassword = conPass.getText().toString();
                // Fields are checked in the order old, new, confirm. Only the first empty one gets
                // an error, and the request is sent only when all three are non-empty and the new
                // and confirm values are equal.
                if (!oldPassword.isEmpty() && oldPassword.length() >= 0) {
                    if (!newPassword.isEmpty() && newPassword.length() >= 0) {
                        if (!confirmPassword.isEmpty() && confirmPassword.length() >= 0) {


                            if (!newPassword.equals(confirmPassword)) {
                                conPass.setError("New Password and Confirm Password not match");
                            } else {
                                updatePassword(sessionUserID, oldPassword, newPassword);
                            }
                        } else {
                            conPass.setError("Please Confirm Password");
                        }
                    } else {
                        newPass.setError("Please Enter New Password");
                    }
                } else {
                    old.setError("Enter your Old Password");
                }
            }
        });
    }

    private void updatePassword(String sessionUserID, String old, String newPass) {
        // With no network connection, nothing is sent and only a toast is shown.
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type", "application/json"));
            // These parameter names are the keys the change endpoint receives.
            params.add(new BasicNameValuePair("UserID", sessionUserID));
            params.add(new BasicNameValuePair("Old", old));
            params.add(new BasicNameValuePair("New", newPass));


            LoginAsyncTask mAuthTask = new LoginAsyncTask(headers, params, getActivity(), "POST");
            // Registering the fragment as delegate routes the task's response string into
            // processFinish.
            mAuthTask.delegate = this;
            // The endpoint is built from the base URL returned by Strings, with "/change.php"
            // appended.
            String URL = new Strings().getUrl()+"/change.php";
            mAuthTask.execute(URL);

        } else {
            String message = getResources().getString(R.string.no_internet_connection);
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void processFinish(String result) {
        try {
            Log.e("ChngePass processFinish", result);
            JSONObject response = new JSONObject(result);
            String tag = response.getString("tag");
            // Responses whose tag is not "change" are ignored.
            if (tag.equals("change")) {
                int code = response.getInt("code");

                // Codes 0 and 1 both open ThankYou and differ only in the message id passed; code
                // 2 shows a toast; any other code does nothing.
                if (code == 0) {
                    Intent thankYouIntent = new Intent(getActivity(), ThankYou.class);
                    thankYouIntent.putExtra("msgid", "chpass1");
                    startActivity(thankYouIntent);
                } else if (code == 1) {
                    Intent thankYouIntent = new Intent(getActivity(), ThankYou.class);
                    thankYouIntent.putExtra("msgid", "chpass");
                    startActivity(thankYouIntent);
                }else if (code == 2) {
                    Toast.makeText(getActivity(), "Code 2", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (Exception e) {
            // Invalid JSON or a missing "tag" or "code" key ends up here and is only logged.
            Log.e("Failed...", e.toString());
        }
    }
}
