/*
 * Signs a user in with a mobile number and password. onClick handles three buttons: login checks
 * the input and posts both values through LoginAsyncTask to "/login.php", forgot-password opens
 * ForgetPasswordActivity, and back opens WelcomeActivity. When the task finishes, processFinish
 * parses the JSON reply; for a positive code it stores profile fields in MyPreferences and starts
 * a session through SessionManager. strMobile is shared between the click and the callback,
 * carrying the number entered at click time into the stored login.
 */
package com.ralvevik.easepool;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvevik.easepool.utils.AsyncResponse;
import com.ralvevik.easepool.utils.CheckNetworkConnection;
import com.ralvevik.easepool.utils.MyLog;
import com.ralvevik.easepool.utils.MyPreferences;
import com.ralvevik.easepool.utils.SessionManager;
import com.ralvevik.easepool.utils.Strings;
import com.ralvevik.easepool.view.CustomDialog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends Activity implements
        View.OnClickListener, AsyncResponse {
    private CustomDialog mCustomDialog;
    private Button btn_login;
    private Button forget_password, login_back;
    EditText mobileNo, password;
    SessionManager session;
    /**
     * Set on each login or forgot-password click and read later in processFinish, so editing the
     * field after the click does not change what is saved.
     */
    private String strMobile;
    private MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_page_travel);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        session = new SessionManager(this);
        btn_login = (Button) findViewById(R.id.login);
        forget_password = (Button) findViewById(R.id.forget_password);

        login_back = (Button) findViewById(R.id.login_back);

        mobileNo = (EditText) findViewById(R.id.edit_mobileno);
        password = (EditText) findViewById(R.id.edit_password);
        btn_login.setOnClickListener(this);
        forget_password.setOnClickListener(this);
        login_back.setOnClickListener(this);
        // Each time this screen is created, the stored device-registered flag and GCM registration
        // id are reset, so registration state starts empty before a new login.
        myPreferences = new MyPreferences(this);
        myPreferences.setDeviceRegistered(false);
        myPreferences.setGCMRegistrationId("");
    }

    @Override
    public void onClick(View v) {
        String url;
        // Hides the soft keyboard for whichever view has focus before any button is handled.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (v == btn_login) {

            strMobile = mobileNo.getText().toString();
            String strPassword = password.getText().toString();
            // Checks run in order and stop at the first failure: empty, under 10, over 10
            // characters, then empty password. For example, "12345678901" (11 chars) gets the
            // over-10 error, and the password is not checked.
            if (strMobile.isEmpty() || strMobile.length() < 0) {
                mobileNo.setError("Please Enter Mobile Number");
            } else if (strMobile.length() < 10) {
                mobileNo.setError("Please Enter 10-digit mobile number");
            } else if (strMobile.length() > 10) {
                mobileNo.setError("Mobile Number should not greater than 10-digits");
            } else if (strPassword.isEmpty() || strPassword.length() < 0) {
                password.setError("Please Enter Password");
            } else if (CheckNetworkConnection.isConnectionAvailable(LoginActivity.this)) {
                ArrayList<NameValuePair> headers = new ArrayList<>();
                ArrayList<NameValuePair> params = new ArrayList<>();

                /**************** Setting request headers ******************/
                headers.add(new BasicNameValuePair("Accept", "application/json"));
                headers.add(new BasicNameValuePair("Content-type", "application/json"));

                /**************** Setting parameters for POST ******************/
                params.add(new BasicNameValuePair("Mobile", strMobile));
                params.add(new BasicNameValuePair("Password", strPassword));

                /*************** Generating URL for request ****************/
                LoginAsyncTask mAuthTask = new LoginAsyncTask(headers, params, LoginActivity.this, "POST");
                // Set before execute so that the reply reaches processFinish on the UI thread.
                mAuthTask.delegate = this;
                Strings mStrings = new Strings();
                url = mStrings.getUrl();
                url = url + "/login.php";
                mAuthTask.execute(url);//Executing login task

                // Saved as "recipient" right after the request starts, before any reply, so it is
                // stored whether or not the login succeeds.
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("recipient", strMobile);
                editor.commit();

            } else {
                String message = getResources().getString(R.string.no_internet_connection);
                showAlertDialog(message, false);
            }

        }
        else if (v == forget_password) {
            strMobile = mobileNo.getText().toString();
            // Only a full 10-character number is passed on; anything else becomes an empty string,
            // which ForgetPasswordActivity treats as nothing to prefill. The extra is therefore
            // never null.
            if(strMobile.length()!=10)
                strMobile = "";
            Intent forgetintent = new Intent(LoginActivity.this,ForgetPasswordActivity.class);
            forgetintent.putExtra("MobileNo", strMobile);
            startActivity(forgetintent);
        } else if (v == login_back) {
            Intent start = new Intent(LoginActivity.this, WelcomeActivity.class);
            startActivity(start);

        }

    }


    /**
     * Shows a dialog that cannot be cancelled; OK dismisses it and closes the activity only when
     * finish is true. The one caller here passes false.
     */
    public void showAlertDialog(String message, final boolean finish) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finish) {
                    finish();
                }
            }
        });
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back opens WelcomeActivity instead of the default finish, which leaves this activity in
        // the back stack.
        Intent start = new Intent(LoginActivity.this, WelcomeActivity.class);
        startActivity(start);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void processFinish(String result) {

        try {
            // A null reply (an exception in the task) and an empty one (an IOException or no body)
            // both end here with a toast.
            if (result == null || result.isEmpty()) {
                Toast.makeText(this, "Please check network connection... Try again", Toast.LENGTH_LONG).show();
            } else {
                MyLog.e("Result: " + result);
                JSONObject json = new JSONObject(result);
                int code = json.getInt("code");
                // A positive code is taken as the user id, so code 57 stores "57"; zero or a
                // negative code is handled as rejected credentials.
                if (code > 0) {
                    // getInt and getString throw if a key is missing, and all of these reads come
                    // before any preference is written, so a reply lacking a field goes to the
                    // catch below and nothing is saved.
                    int firstLogin = json.getInt("firstLogin");
                    String userId = Integer.toString(code);
                    String gender = json.getString("gender");
                    String Company=json.getString("Company");
                    String userName = json.getString("name");
                    String img = json.getString("img");
                    myPreferences.setUserName(userName);
                    myPreferences.setCompanyName(Company);
                    myPreferences.setUserImage(img);
                    MyLog.e("userId" + userId);
                    MyLog.e("mob" + strMobile);
                    MyLog.e("Company"+Company);
                    MyLog.e("Name"+userName);
                    // A second MyPreferences for the same context stores the number from the click
                    // and the user id; it shadows the field for the rest of this block.
                    MyPreferences myPreferences = new MyPreferences(LoginActivity.this);
                    myPreferences.setMobileNo(strMobile);
                    myPreferences.setUserId(userId);

                    session.createLogin(strMobile, userId, gender,firstLogin,Company);

                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(LoginActivity.this);
                    builder1.setIcon(R.drawable.alert);
                    builder1.setTitle("Alert");
                    builder1.setMessage("Invalid Mobile number or Password.");
                    // OK only clears the password field, which keeps the mobile number for another
                    // try.
                    builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            password.setText("");

                        }
                    });

                    AlertDialog alertDialog = builder1.create();
                    alertDialog.show();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Failed...3", ex.toString());
        }
    }
}
