/*
 * Collects feedback text and posts it, with the signed-in user's id, to the server's feedback
 * endpoint. A click checks the text, and sendFeedback checks the network and starts a
 * LoginAsyncTask with this fragment as its delegate. processFinish reads the JSON reply and tells
 * the user whether the feedback was sent.
 */
package com.ralvevik.easepool.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvevik.easepool.LoginAsyncTask;
import com.ralvevik.easepool.R;
import com.ralvevik.easepool.utils.AsyncResponse;
import com.ralvevik.easepool.utils.CheckNetworkConnection;
import com.ralvevik.easepool.utils.MyLog;
import com.ralvevik.easepool.utils.SessionManager;
import com.ralvevik.easepool.utils.Strings;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Takes the user's feedback and posts it to feedback.php.
 */
public class FeedbackFragment extends Fragment implements AsyncResponse {
    private EditText edtMessage;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        edtMessage = (EditText) rootView.findViewById(R.id.feedback_message);
        Button send = (Button) rootView.findViewById(R.id.feedback_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = edtMessage.getText().toString();
                // Whitespace-only text is rejected, but accepted text is sent untrimmed.
                if (message.trim().isEmpty()) {
                    edtMessage.setError("Please enter your feedback");
                } else {
                    sendFeedback(message);
                }
            }
        });
        return rootView;
    }

    private void sendFeedback(String message) {
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            // The user id comes from the session's stored details under the key "id".
            String userId = new SessionManager(getActivity()).getUserDetails().get("id");

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type", "application/json"));
            params.add(new BasicNameValuePair("userId", userId));
            params.add(new BasicNameValuePair("message", message));

            LoginAsyncTask mAuthTask = new LoginAsyncTask(headers, params, getActivity(), "POST");
            // Set before execute so that the reply comes back to processFinish.
            mAuthTask.delegate = this;
            // Posts to the base URL from Strings followed by "/feedback.php".
            mAuthTask.execute(new Strings().getUrl() + "/feedback.php");
        } else {
            // When offline, nothing is sent and only a short toast appears.
            String text = getResources().getString(R.string.no_internet_connection);
            Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void processFinish(String output) {
        boolean sent = false;
        try {
            JSONObject response = new JSONObject(output);
            // Counts as sent only when the reply's tag is "feedback" and its code is 1, as in
            // {"tag":"feedback","code":1}; code 0 or any other tag counts as failure.
            sent = response.getString("tag").equals("feedback") && response.getInt("code") == 1;
        } catch (Exception e) {
            MyLog.e("Feedback: " + e.getMessage());
        }
        if (sent) {
            Toast.makeText(getActivity(), "Thank you for your feedback", Toast.LENGTH_SHORT).show();
            // The text is cleared only on success, so a failed send leaves it in place for a
            // retry.
            edtMessage.setText("");
        } else {
            Toast.makeText(getActivity(), "Sorry, feedback not sent. Try again", Toast.LENGTH_SHORT).show();
        }
    }
}
