/*
 * Persists the signed-in user's profile fields and push-registration state in one private
 * SharedPreferences file. Each setter writes through one shared editor and commits synchronously;
 * getters fall back to an empty string, false or Integer.MIN_VALUE when a key is missing. The push
 * registration id is tied to the app's version code: setGCMRegistrationId records the running
 * version, and getGCMRegistrationId returns an empty string once the running version differs.
 */
package com.ralvevik.easepool.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class MyPreferences {

    private static final String PREFERENCES_NAME = "easepool_mm_pref";
    private static final String GCM_REGISTRATION_ID = "gcmRegistrationId";
    private static final String APP_VERSION_CODE = "applicationVersionCode";
    private static final String ACTIVE_USER = "activeUser";
    private static final String IS_DEVICE_REGISTERED_TO_SERVER = "isDeviceRegisteredToServer";
    private static final String IS_MESSAGING_OPENED = "isMessagingOpened";
    private static final String MOBILE_NO = "mobileNo";
    private static final String USER_NAME = "userName";
    private static final String USER_IMAGE = "userImage";
    private static final String USER_ID = "user_id";
    private static final String COMPANY_NAME = "companyName";

    private Context context;
    private SharedPreferences preferences;
    /**
     * Created once in the constructor and reused by every setter, so each commit writes whatever
     * edits are pending on it.
     */
    private SharedPreferences.Editor editor;

    public MyPreferences(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.commit();
    }

    /**
     * Example: an id stored under version code 7 is returned while the app reports 7, but after an
     * update to 8 this returns "" although the old id is still stored.
     */
    public String getGCMRegistrationId() {
        String registrationId = preferences.getString(GCM_REGISTRATION_ID, "");
        if (registrationId.isEmpty()) {
            Log.e("GCM", "Registration not found.");
            registrationId = "";
        } else {
            int registeredVersion = getAppVersionCode();
            int currentVersion = getAppVersion(context);
            // A missing stored version reads as Integer.MIN_VALUE, which never equals a real
            // version code since Android version codes are positive, so such an id is treated as
            // stale.
            if (registeredVersion != currentVersion) {
                Log.e("GCM", "App version changed.");
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * Stores the running version code with the id so that getGCMRegistrationId accepts it until
     * the installed version changes; the version and the id are committed in two separate writes.
     */
    public void setGCMRegistrationId(String gcmRegId) {
        int appVersion = getAppVersion(context);
        setAppVersionCode(appVersion);
        editor.putString(GCM_REGISTRATION_ID, gcmRegId);
        editor.commit();
    }

    public int getAppVersionCode() {
        return preferences.getInt(APP_VERSION_CODE, Integer.MIN_VALUE);
    }

    public void setAppVersionCode(int appVersionCode) {
        editor.putInt(APP_VERSION_CODE, appVersionCode);
        editor.commit();
    }

    public boolean isDeviceRegistered() {
        return preferences.getBoolean(IS_DEVICE_REGISTERED_TO_SERVER, false);
    }

    public void setDeviceRegistered(boolean isDeviceRegistered) {
        editor.putBoolean(IS_DEVICE_REGISTERED_TO_SERVER, isDeviceRegistered);
        editor.commit();
    }

    /**
     * Static so it can be called without an instance; it reads this package's own version code,
     * and the checked lookup failure is rethrown unchecked.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public boolean isMessagingOpened() {
        return preferences.getBoolean(IS_MESSAGING_OPENED, false);
    }

    public void setMessagingOpened(boolean isMessagingOpened) {
        editor.putBoolean(IS_MESSAGING_OPENED, isMessagingOpened);
        editor.commit();
    }

    /**
     * Like the other string getters, returns "" rather than null when nothing has been saved.
     */
    public String getMobileNo() {
        return preferences.getString(MOBILE_NO, "");
    }

    public void setMobileNo(String mobileNo) {
        editor.putString(MOBILE_NO, mobileNo);
        editor.commit();
    }

    public String getActiveUser() {
        return preferences.getString(ACTIVE_USER, "");
    }

    public void setActiveUser(String activeUser) {
        editor.putString(ACTIVE_USER, activeUser);
        editor.commit();
    }

    public String getUserName() {
        return preferences.getString(USER_NAME, "");
    }

    public void setUserName(String userName) {
        editor.putString(USER_NAME, userName);
        editor.commit();
    }

    public String getCompanyName() {
        return preferences.getString(COMPANY_NAME, "");
    }

    public void setCompanyName(String companyName) {
        editor.putString(COMPANY_NAME, companyName);
        editor.commit();
    }

    public String getUserImage() {
        return preferences.getString(USER_IMAGE, "");
    }

    public void setUserImage(String userImage) {
        editor.putString(USER_IMAGE, userImage);
        editor.commit();
    }

    public String getUserId() {
        return preferences.getString(USER_ID, "");
    }

    public void setUserId(String userId) {
        editor.putString(USER_ID, userId);
        editor.commit();
    }


}
