/*
 * Shows a splash screen with a Ken Burns background, a dropping logo and fading welcome text, then
 * after two seconds runs LoginTask, which fetches a JSON document over HTTP off the UI thread.
 * onPostExecute compares the server's app_version with the local R.string.version and reads
 * user_block_status. From those it either hands off to session.CheckLogin or shows one of two
 * non-cancelable dialogs built from dialog_update. Both dialogs share the dialogDob field, and
 * each button handler dismisses through it before chaining to another dialog, CheckLogin or
 * finish. Network and parse failures both end in CheckLogin.
 */
package com.ralvevik.easepool;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvevik.easepool.font.FontelloTextView;
import com.ralvevik.easepool.utils.MyLog;
import com.ralvevik.easepool.utils.MyPreferences;
import com.ralvevik.easepool.utils.SessionManager;
import com.ralvevik.easepool.utils.Universal;
import com.ralvevik.easepool.view.kbv.KenBurnsView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {

    private FontelloTextView mLogo;
    private KenBurnsView mKenBurns;
    private TextView welcomeText;
    /**
     * Intent extra key whose value picks the splash animation; SPLASH_SCREEN_OPTION_3 is both the
     * default and the only value setAnimation acts on.
     */
    public static final String SPLASH_SCREEN_OPTION = "com.ralvevik.easepool.SplashScreenActivity";
    public static final String SPLASH_SCREEN_OPTION_3 = "Down + fade in + Ken Burns";
    private ProgressBar pBar;
    SessionManager session;
    /**
     * Holds whichever dialog was created last; alertUpdate and alertValidity each overwrite it,
     * and their click handlers dismiss through it, so a chained dialog replaces the reference to
     * the one just dismissed.
     */
    private Dialog dialogDob;
    private Context mContext;
    private MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = this;
        myPreferences=new MyPreferences(mContext);
        session = new SessionManager(this);
        mKenBurns = (KenBurnsView) findViewById(R.id.ken_burns_images);
        mLogo = (FontelloTextView) findViewById(R.id.logo);
        welcomeText = (TextView) findViewById(R.id.welcome_text);
        pBar = (ProgressBar) findViewById(R.id.pBar);
        // Default animation; an extra under SPLASH_SCREEN_OPTION replaces it, and any other string
        // makes setAnimation do nothing.
        String category = SPLASH_SCREEN_OPTION_3;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(SPLASH_SCREEN_OPTION)) {
                category = bundle.getString(SPLASH_SCREEN_OPTION, SPLASH_SCREEN_OPTION_3);
            }
        }
        setAnimation(category);
        // The 2000 ms delay lets the animations mostly play before the network call; the welcome
        // fade ends at 1700 + 500 = 2200 ms, just after LoginTask starts.
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {
                // the user may have left with back during the delay
                if (!isFinishing()) {
                    new LoginTask().execute();
                }


            }
        }, 2000);

    }

    /**
     * Only the exact SPLASH_SCREEN_OPTION_3 string loads the background image and starts both
     * animations; other categories leave the views as laid out.
     */
    private void setAnimation(String category) {
        if (category.equals(SPLASH_SCREEN_OPTION_3)) {

            mKenBurns.setImageResource(R.drawable.splash_screen);
            animation2();
            animation3();

        }

    }

    private void animation2() {
        // Forces the logo fully opaque so the translate animation is visible whatever alpha the
        // layout starts it with.
        mLogo.setAlpha(1f);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_center);

        mLogo.startAnimation(anim);

    }


    private void animation3() {
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(welcomeText, "alpha", 0f, 1f);
        alphaAnimation.setStartDelay(1700);
        alphaAnimation.setDuration(500);
        alphaAnimation.start();

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The "\\A" delimiter matches only at the start of input, so next() returns the whole stream
     * as one token; an empty stream throws NoSuchElementException and the empty string is returned
     * instead.
     */
    private static String convertStreamToString(java.io.InputStream is) {
        String s = "";
        try {
            s = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A").next();

        } catch (NoSuchElementException e) {
        }
        return s;
    }

    /**
     * Prompts for an update. OK calls Universal.rateApp with this context and closes the splash;
     * Cancel also closes it when isForceful is true, otherwise it proceeds to session.CheckLogin.
     */
    private void alertUpdate(final boolean isForceful) {


        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_update, null);
        alertDialogBuilder1.setView(view);

        Button save = (Button) view.findViewById(R.id.btnOk);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDob.dismiss();
                Universal.rateApp(mContext);
                finish();
            }
        });
        Button cancel = (Button) view.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDob.dismiss();
                if (isForceful) {
                    finish();
                } else {
                    session.CheckLogin();
                }
            }
        });
        dialogDob = alertDialogBuilder1.create();
        dialogDob.show();
        // Not cancelable, so back presses and outside touches cannot close it; one of the two
        // buttons must be pressed.
        dialogDob.setCancelable(false);
    }


    /**
     * Warns about account validation. Status "1" shows "Alert!" with the validate-within-5-days
     * text, "2" shows "Sorry!" with the blocked text, and any other status shows "Sorry!" with the
     * layout's own message. versionUpdate "1" means a newer app version exists, so the status "1"
     * path then opens the forceful update dialog.
     */
    private void alertValidity(final String status, final String versionUpdate) {


        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_update, null);
        alertDialogBuilder1.setView(view);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        if (status.equalsIgnoreCase("1")) {
            tvTitle.setText("Alert!");
        } else {
            tvTitle.setText("Sorry!");
        }
        TextView tvDescription = (TextView) view.findViewById(R.id.tvMessage);
        if (status.equalsIgnoreCase("1")) {
            tvDescription.setText("Please check your email and validate your account for using our service. You will not be allowed to use our service if your account is not validated within 5 days time after receiving the email.");

        } else if (status.equalsIgnoreCase("2")) {
            tvDescription.setText("You are now not allowed to use our service, as you have not validated your account in given time.");

        }

        Button save = (Button) view.findViewById(R.id.btnOk);
        save.setText("OK");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDob.dismiss();
                // Status "1" continues to the update prompt or CheckLogin and "2" closes the
                // activity; any other status only dismisses, leaving the splash on screen.
                if (status.equalsIgnoreCase("1")) {
                    if (versionUpdate.equalsIgnoreCase("1")) {
                        alertUpdate(true);
                    } else {
                        session.CheckLogin();
                    }

                }
                if (status.equalsIgnoreCase("2")) {
                    finish();
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDob.dismiss();
                // Cancel handles status "1" the same way as OK, but every other status closes the
                // splash.
                if (status.equalsIgnoreCase("1")) {
                    if (versionUpdate.equalsIgnoreCase("1")) {
                        alertUpdate(true);
                    } else {
                        session.CheckLogin();
                    }

                } else {
                    finish();
                }
            }
        });
        dialogDob = alertDialogBuilder1.create();
        dialogDob.show();
        dialogDob.setCancelable(false);
    }

    /**
     * Fetches the version and status JSON on a background thread, then routes the user from
     * onPostExecute on the UI thread.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pBar.setVisibility(View.VISIBLE);
        }


        @Override
        protected String doInBackground(String... arg0) {

            try {
                HttpClient httpClient = new DefaultHttpClient();
                String url = "";
                // A stored user id is appended as user_id so the response can carry that user's
                // block status; without one, only the plain version request is sent.
                if (myPreferences.getUserId().isEmpty()) {
                    url = "http://app-server.example/gcm_server_php/version.php";
                } else {
                    url = "http://app-server.example/gcm_server_php/version.php?user_id=" + myPreferences.getUserId();
                }
                MyLog.e("URL-" + url);
                HttpGet httpPost = new HttpGet(url);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

                StringBuilder sb = new StringBuilder();

                String line = null;

                while ((line = reader.readLine()) != null) {

                    // readLine strips line endings, so "\n" is re-added; the JSON parses the same
                    // either way.
                    sb.append(line + "\n");

                }
                reader.close();
                httpClient.getConnectionManager().shutdown();

                String response = sb.toString();

                MyLog.e("LoginRes " + httpResponse.getStatusLine().getStatusCode() + "---");

                MyLog.e("RES " + response + " RESPO");

                if (response == null) {

                    return null;

                }
                return response;

            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {

                try {
                    JSONObject json = new JSONObject(result);

                    String version = json.getString("app_version");
                    // Fixed to "true", so every outdated-version branch here opens the forceful
                    // update dialog, whose Cancel ends the activity.
                    String force = "true";

                    // A missing or JSON-null block status is handled exactly like status "0".
                    if (!json.has("user_block_status") || json.isNull("user_block_status")) {
                        // Versions compare as floats. For example, server "2.1" against local
                        // "2.0" gives 2.1 > 2.0 and shows the update dialog, while an equal or
                        // lower value goes straight to CheckLogin. A non-numeric value throws
                        // NumberFormatException, which is caught below.
                        if (Float.valueOf(version) <= Float.valueOf(getString(R.string.version))) {
                            session.CheckLogin();
                        } else {
                            if (force.equalsIgnoreCase("true")) {
                                alertUpdate(true);
                            } else {
                                alertUpdate(false);
                            }

                        }

                    } else {
                        String status = json.getString("user_block_status");
                        if (status.equals("0")) {
                            if (Float.valueOf(version) <= Float.valueOf(getString(R.string.version))) {
                                session.CheckLogin();
                            } else {
                                if (force.equalsIgnoreCase("true")) {
                                    alertUpdate(true);
                                } else {
                                    alertUpdate(false);
                                }

                            }
                        } else {
                            // Every status other than "0" goes to alertValidity; the version check
                            // only decides whether an update prompt follows on its status "1"
                            // path.
                            if (Float.valueOf(version) <= Float.valueOf(getString(R.string.version))) {
                                alertValidity(status, "0");
                            } else {
                                alertValidity(status, "1");
                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing app_version or an unparsable number falls back to CheckLogin, so
                    // the user is not left on the splash.
                    session.CheckLogin();
                }
            } else {
                session.CheckLogin();
            }


        }
    }


}
