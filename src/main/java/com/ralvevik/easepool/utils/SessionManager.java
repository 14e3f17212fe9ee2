package com.ralvevik.easepool.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralvevik.easepool.MainActivity;
import com.ralvevik.easepool.WelcomeActivity;

import java.util.HashMap;

public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    // Sharedpref file name
    private static final String PREF_NAME = "EasyPool";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    // User id (make variable public to access from outside)
    public static final String KEY_ID = "id";
    // Gender (make variable public to access from outside)
    public static final String KEY_GENDER = "gender";

    public static final String KEY_MOBILE_NO = "email";
    public static final String KEY_COMPANY = "Company";

    String UserID;
    String TAG = "EASEPOOL";
    MainActivity mainActivity;
    WelcomeActivity welcomeActivity;

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        mainActivity = new MainActivity();
        welcomeActivity = new WelcomeActivity();

    }

    /**
     * Create login session
     */
    // This method will create a login session
    // It will receive user informations as parameter
    public void createLogin(String phno, String id, String gender, int firstLogin, String Company) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing mobile number in pref
        editor.putString(KEY_MOBILE_NO, phno);

        // Storing id in pref
        editor.putString(KEY_ID, id);

        // Storing gender in pref
        editor.putString(KEY_GENDER, gender);

        // Storing company in pref
        editor.putString(KEY_COMPANY, Company);

        editor.commit();
        UserID = id;
        Log.e("Mobile", phno);
        Intent i = new Intent(_context, MainActivity.class);
        i.putExtra("firstLogin", firstLogin);
        i.putExtra("mobile", phno);

        welcomeActivity.finish();
        _context.startActivity(i);
    }

    /**
     * Check login method will check user login status. If false it will redirect
     * user to the welcome page, else it will open the main page
     */
    public void CheckLogin() {
        // Check login status
        if (!this.isLoggedIn()) {
            // user is not logged in, redirect to welcome page
            Intent i = new Intent(_context, WelcomeActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("From", "From");
            i.putExtra("To", "To");
            i.putExtra("Date", "Date");
            i.putExtra("Time", "Time");
            i.putExtra("flexSpin", "90");
            i.putExtra("Price", "Price");
            // Staring Login Activity
            _context.startActivity(i);
        } else {
            // user is logged in, redirect to main page
            Intent i = new Intent(_context, MainActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
        }
    }

    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // user phone no
        user.put(KEY_MOBILE_NO, pref.getString(KEY_MOBILE_NO, null));
        user.put(KEY_ID, pref.getString(KEY_ID, null));
        user.put(KEY_GENDER, pref.getString(KEY_GENDER, null));
        user.put(KEY_COMPANY, pref.getString(KEY_COMPANY, null));
        // return user
        return user;
    }

    /**
     * Clear session details
     */
    public void logoutUser() {

        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();
        // After logout redirect user to welcome page
        Intent i = new Intent(_context, WelcomeActivity.class);
        // Staring Login Activity
        _context.startActivity(i);
    }

    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }
}
