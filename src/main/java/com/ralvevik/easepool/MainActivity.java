/*
 * Runs the app's main screen: a navigation drawer whose items swap fragments into one container,
 * plus one-time push-messaging registration done on startup. Drawer taps and back presses go
 * through setFragment, which asks getFragmentByDrawerTag for the fragment; that call also sets
 * mTitle and the checked menu item, and the drawer toggle's close callback then pushes mTitle to
 * the action bar. The "my post" item first posts to the server, and the reply comes back through
 * processFinish, which builds that fragment with the reply's arrays. On startup a registration id
 * is fetched or read from preferences and then posted to the backend by background tasks. Those
 * tasks share gcmRegId, mobileNo and the static preferences with the activity.
 */
package com.ralvevik.easepool;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevik.easepool.fragment.ChatHistoryFragment;
import com.ralvevik.easepool.fragment.FAQFragment;
import com.ralvevik.easepool.fragment.FeedbackFragment;
import com.ralvevik.easepool.fragment.HomeFragment;
import com.ralvevik.easepool.fragment.mypost.MainMyPostFragment;
import com.ralvevik.easepool.fragment.profile.MainProfileFragment;
import com.ralvevik.easepool.fragment.recentpost.MainRecentPostFragment;
import com.ralvevik.easepool.fragment.searchpool.FragmentMyCompanySelection;
import com.ralvevik.easepool.fragment.searchpool.MainSearchFragment;
import com.ralvevik.easepool.utils.AsyncResponse;
import com.ralvevik.easepool.utils.CheckNetworkConnection;
import com.ralvevik.easepool.utils.MyLog;
import com.ralvevik.easepool.utils.MyPreferences;
import com.ralvevik.easepool.utils.SessionManager;
import com.ralvevik.easepool.utils.Strings;
import com.ralvevik.easepool.view.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements AsyncResponse
{
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Request code passed to the Play Services error dialog that checkPlayServices shows when the
     * problem can be resolved by the user.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Title of the current section, set by getFragmentByDrawerTag and setTitle and shown whenever
     * the drawer closes; onBackPressed compares it with the home title to decide whether a back
     * press is the first step of exiting.
     */
    private CharSequence mTitle;
    /**
     * Title shown while the drawer is open; it is fixed to the activity title read in onCreate.
     */
    private CharSequence mDrawerTitle;
    private NavigationView navigationView;

    private TextView tvUser, tvUserCompany;
    private RoundedImageView ivUser;

    /**
     * Set by the first back press on the home screen and cleared whenever a fragment is chosen, so
     * a second back press only leaves the app if no navigation happened in between.
     */
    private boolean mShouldFinish = false;

    private MenuItem menuHome, menuSearch, menuMyPost, menuFeedback,
            menuRecent,
            menuFAQ, menuChat, menuMyCompany, menuPassword, menuMyProfile;

    /**
     * Static, so every instance and the inner task classes share it; onCreate replaces it each
     * time the activity is created.
     */
    private static MyPreferences myPreferences;

    /**
     * Mobile number read from preferences in onCreate and sent with the registration id to the
     * backend.
     */
    private String mobileNo;

    private GoogleCloudMessaging gcm;
    private Context context;

    private String URL_FEED_GCM = "http://www.gcm-feed.example/register_gcm.php";

    private String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private AtomicInteger msgId = new AtomicInteger();

    /**
     * Registration id shared between onCreate, which loads it from preferences, and
     * GCMRegisterTask, which overwrites it from its background thread.
     */
    private String gcmRegId = "";

    private SendRegistrationIdToBackendTask sendRegisterationIdToServerTask;
    private GCMRegisterTask gcmRegistrationTask;

    /**
     * Set only by SendRegistrationIdToBackendTask when the server answers with success 1.
     */
    private boolean isRegistered;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Locks the screen to portrait, so rotation does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        myPreferences = new MyPreferences(this);

        mobileNo = myPreferences.getMobileNo();
        getIntent().getIntExtra("firstLogin", 1);

        // Universal Image Loader
        ImageLoader imageLoader = ImageLoader.getInstance();

        // The image loader is a process-wide singleton that outlives this activity, so it is
        // configured only when no earlier creation has done so.
        if (!imageLoader.isInited())
        {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed before getSupportActionBar, or that call would have no
        // action bar to return.
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("EasePool");

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The user name, company and photo views live in the first header of the navigation view,
        // not in the activity layout.
        View header = navigationView.getHeaderView(0);
        tvUser = (TextView) header.findViewById(R.id.tvUserName);
        tvUserCompany = (TextView) header.findViewById(R.id.tvUserCompany);
        ivUser = (RoundedImageView) header.findViewById(R.id.ivUser);


        if (navigationView != null)
        {
            setupDrawerContent(navigationView);
        }

        // Get menu item on navigationView by their id's
        menuPassword = navigationView.getMenu().findItem(R.id.nav_menu_change_password);
        // Keeping these items lets later code mark the right one checked, even when a screen is
        // opened without a drawer tap, such as by the back button.
        menuMyCompany = navigationView.getMenu().findItem(R.id.nav_company);
        menuMyPost = navigationView.getMenu().findItem(R.id.nav_menu_mypost);
        menuMyProfile = navigationView.getMenu().findItem(R.id.nav_profile);

        menuRecent = navigationView.getMenu().findItem(R.id.nav_menu_recent);
        menuSearch = navigationView.getMenu().findItem(R.id.nav_menu_search);
        menuHome = navigationView.getMenu().findItem(R.id.nav_home);
        menuChat = navigationView.getMenu().findItem(R.id.nav_chat);

        menuFAQ = navigationView.getMenu().findItem(R.id.nav_menu_faq);
        menuFeedback = navigationView.getMenu().findItem(R.id.nav_menu_feedback);

        // Create drawerToggle
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close)
        {

            // Shows the section title when the drawer closes; setFragment and processFinish also
            // call this directly to refresh the title without a real close.
            @Override
            public void onDrawerClosed(View view)
            {
                getSupportActionBar().setTitle(mTitle);
                // Rebuilds the options menu, which runs onPrepareOptionsMenu again.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                // Shows the activity title while the drawer is open.
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // GCM Registration
        if (CheckNetworkConnection.isConnectionAvailable(this))
        {
            // Registration needs both a connection and Play Services; if either check fails,
            // nothing is registered, and the next onCreate tries again.
            if (checkPlayServices())
            {
                Log.e("GCM", "Play Service Success.");

                gcm = GoogleCloudMessaging.getInstance(this);

                gcmRegId = myPreferences.getGCMRegistrationId();

                // An empty stored id means no id was ever fetched. GCMRegisterTask fetches and
                // stores one, then sends it to the backend itself.
                if (gcmRegId.isEmpty())
                {
                    Log.e("GCM", "Registering");

                    if (CheckNetworkConnection.isConnectionAvailable(this))
                    {
                        registerInBackground();
                    } else
                    {
                        Log.e("GCM", "Check your internet connection");
                    }
                } else
                {
                    Log.e("GCM-ID", gcmRegId);

                    // An id exists but the backend has not confirmed it yet, so it is sent again;
                    // ExecuteSendRegistrationIdToBackendTask sets the registered flag once the
                    // server reports success 1.
                    if (!myPreferences.isDeviceRegistered())
                    {
                        Log.e("GCM", "Sending To Server.");

                        new ExecuteSendRegistrationIdToBackendTask().execute(gcmRegId, mobileNo);

                    } else
                    {
                        Log.e("GCM-ID", "Already Registered");
                    }
                }
            } else
            {
                Log.e("GCM", "Play Service Not Success.");
            }
        } else
        {
            Log.e("GCM", "Check your internet connection");
        }

        // Show the home fragment by default
        setFragment(10);

        tvUserCompany.setText(myPreferences.getCompanyName());
        tvUser.setText(myPreferences.getUserName());

        // Loads the stored user photo into the header, showing the app logo until the load
        // finishes.
        Glide.with(ivUser.getContext())
                .load(myPreferences.getUserImage())
                .centerCrop()
                .placeholder(R.drawable.home_logo)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Glide passes no exception when the image could not be decoded
                        if (e != null) {
                            e.printStackTrace();
                            MyLog.e("Error: " + e.getMessage());
                        }
                        // Returning false lets Glide handle the failure as usual, so the
                        // placeholder stays in place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        MyLog.e("Success: " + model);
                        ivUser.invalidate();
                        ivUser.setImageDrawable(resource);
                        // Returning false also lets Glide hand the drawable to the target view, so
                        // the view is set both here and by Glide.
                        return false;
                    }
                })
                .into(ivUser);



    }

    private void setupDrawerContent(NavigationView navigationView)
    {
        // Maps each drawer item to a drawer tag for setFragment, or to an action that does not
        // replace the fragment (disclaimer, logout and "my post").
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener()
                {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem)
                    {
                        switch (menuItem.getItemId())
                        {
                            // Select Nav Drawer Item as Home [Latest News]
                            case R.id.nav_home:
                            {
                                menuItem.setChecked(true);
                                mDrawerLayout.closeDrawers();
                                setFragment(10);
                                break;
                            }
                            // Select Nav Drawer Item as Search
                            case R.id.nav_menu_search:
                            {
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                setFragment(18);
                                break;
                            }

                            // Select Nav Drawer Item as MyPost
                            case R.id.nav_menu_mypost:
                            {
                                menuItem.setChecked(true);
                                mDrawerLayout.closeDrawers();
                                // The "my post" screen is not shown here; getMyPost starts a
                                // server request, and processFinish shows the fragment when the
                                // reply arrives.
                                getMyPost();
                                break;
                            }

                            // Select Nav Drawer Item as RecentPost
                            case R.id.nav_menu_recent:
                            {
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                setFragment(12);
                                break;
                            }

                            // Select Nav Drawer Item as profile
                            case R.id.nav_profile:
                            {
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                setFragment(13);
                                break;
                            }

                            //Select Nav Drawer Item as CHAT
                            case R.id.nav_chat:
                            {
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                setFragment(21);
                                break;
                            }

                            // Select Nav Drawer Item as My Company
                            case R.id.nav_company:
                            {
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                setFragment(20);
                                break;
                            }

                            // Select Nav Drawer Item as ChangePassword
                            case R.id.nav_menu_change_password:
                            {
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                setFragment(14);
                                break;
                            }

                            case R.id.nav_menu_faq:
                                // FAQ and feedback are not checked here; getFragmentByDrawerTag
                                // checks their menu items when it builds the fragment.
                                mDrawerLayout.closeDrawers();
                                setFragment(16);
                                break;

                            case R.id.nav_menu_feedback:
                                mDrawerLayout.closeDrawers();
                                setFragment(17);
                                break;

                            case R.id.nav_menu_disclaimer:
                            {
                                mDrawerLayout.closeDrawers();
                                // Opens the disclaimer page in an outside browser and leaves the
                                // current fragment as it is.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pool-server.example/disclaimer.php"));
                                startActivity(browserIntent);
                                break;
                            }

                            // Select Nav Drawer Item as Logout
                            case R.id.nav_logout:
                            {
                                // The drawer stays open behind the logout dialog; choosing "No"
                                // there opens it again.
                                showDialog();
                                break;
                            }
                        }

                        // Returning true tells the navigation view that the tap was handled, so
                        // the tapped item is shown as selected.
                        return true;
                    }
                });
    }

    /**
     * Shows the fragment for a drawer tag in the content container. The order matters:
     * getFragmentByDrawerTag sets mTitle and the checked item first, then the fragment is
     * replaced, and last the toggle's close callback writes mTitle to the action bar. For example,
     * setFragment(12) shows MainRecentPostFragment with the recent-post title.
     */
    public void setFragment(int drawerTag)
    {
        // For fragment Items
        Fragment fragment = getFragmentByDrawerTag(drawerTag);

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();

        // replace removes whatever fragment was in the container. The transaction is not added to
        // the back stack, so the back button is handled only by onBackPressed.
        mFragmentTransaction.replace(R.id.containerView, fragment).commit();

        // Update the action bar title
        mDrawerToggle.onDrawerClosed(mDrawerLayout);
    }


    /**
     * Posts the session user's id to the myPost endpoint while a connection is available. The
     * reply is delivered to processFinish, because this activity is set as the task's delegate.
     * Without a connection, only a toast is shown and the screen stays unchanged.
     */
    public void getMyPost()
    {


        if (CheckNetworkConnection.isConnectionAvailable(this))
        {
            // The item is checked before the request, so the drawer shows the selection while the
            // reply is pending.
            menuMyPost.setChecked(true);

            SessionManager session = new SessionManager(this);
            String sessionUserID = session.getUserDetails().get("id"); // current session userid

            ArrayList<NameValuePair> headers = new ArrayList<>();
            ArrayList<NameValuePair> params = new ArrayList<>();

            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type", "application/json"));

            // The user id comes from the session's details map under "id", not from the
            // preferences object.
            params.add(new BasicNameValuePair("userId", sessionUserID));

            LoginAsyncTask mAuthTask = new LoginAsyncTask(headers, params, this, "POST");

            mAuthTask.delegate = this;

            String url = new Strings().getUrl() + "/myPost.php";

            mAuthTask.execute(url);
        } else
        {
            String message = getResources().getString(R.string.no_internet_connection);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Works like getMyPost, but sends both the session user id and the session's "Company" value
     * to the myCompany endpoint; its reply also arrives in processFinish.
     */
    public void getMyCompany()
    {


        if (CheckNetworkConnection.isConnectionAvailable(this))
        {
            menuMyCompany.setChecked(true);

            SessionManager session = new SessionManager(this);
            HashMap<String, String> user = session.getUserDetails();
            // current session userid
            String sessionUserID = user.get("id");
            String sessioncompany = user.get("Company");

            ArrayList<NameValuePair> headers = new ArrayList<>();
            ArrayList<NameValuePair> params = new ArrayList<>();

            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type", "application/json"));

            params.add(new BasicNameValuePair("userId", sessionUserID));
            params.add(new BasicNameValuePair("Company", sessioncompany));

            LoginAsyncTask mAuthTask = new LoginAsyncTask(headers, params, this, "POST");

            mAuthTask.delegate = this;

            String url = new Strings().getUrl() + "/myCompany.php";

            mAuthTask.execute(url);
        } else
        {
            String message = getResources().getString(R.string.no_internet_connection);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Builds the fragment for a drawer tag. As side effects it sets mTitle, checks the matching
     * drawer item and clears mShouldFinish. Tags 10 to 14, 16 to 18, 20 and 21 have cases; any
     * other tag, such as 15 or 19, returns null with the title and checked item left unchanged.
     */
    public Fragment getFragmentByDrawerTag(int drawerTag)
    {
        Fragment fragment = null;

        switch (drawerTag)
        {
            // Drawer Fragments and Activities
            case 10:
            {
                fragment = HomeFragment.newInstance();
                menuHome.setChecked(true);

                mTitle = getResources().getString(R.string.drawer_title_home);
                break;
            }
            //My Post
            case 11:
            {
                mTitle = getResources().getString(R.string.drawer_title_my_post);
                fragment = MainMyPostFragment.newInstance();
                menuMyPost.setChecked(true);
                break;
            }
            //Recent Post
            case 12:
            {
                mTitle = getResources().getString(R.string.drawer_title_recent_post);
                fragment = MainRecentPostFragment.newInstance();
                menuRecent.setChecked(true);

                break;
            }
            // Profile
            case 13:
            {
                mTitle = getResources().getString(R.string.drawer_title_my_profile);
                fragment = MainProfileFragment.newInstance();
                // Profile and change password share one fragment class, told apart only by the
                // "tab_select" argument: "profile" here and "password" for tag 14.
                Bundle b = new Bundle();
                b.putString("tab_select", "profile");
                fragment.setArguments(b);
                menuMyProfile.setChecked(true);
                break;
            }
            //Change Password
            case 14:
            {
                mTitle = getResources().getString(R.string.drawer_title_change_password);
                fragment = MainProfileFragment.newInstance();
                Bundle b = new Bundle();
                b.putString("tab_select", "password");
                fragment.setArguments(b);
                menuPassword.setChecked(true);
                break;
            }

            //FAQ
            case 16:
            {
                mTitle = getResources().getString(R.string.drawer_title_faq);
                fragment = FAQFragment.newInstance();
                menuFAQ.setChecked(true);
                break;
            }
            //Feedback
            case 17:
            {
                mTitle = getResources().getString(R.string.drawer_title_feedback);
                fragment = FeedbackFragment.newInstance();
                menuFeedback.setChecked(true);
                break;
            }
            //Search
            case 18:
            {
                fragment = MainSearchFragment.newInstance();
                menuSearch.setChecked(true);
                mTitle = getResources().getString(R.string.drawer_title_search);
                break;
            }
            //My Company
            case 20:
            {
                mTitle = getResources().getString(R.string.drawer_title_my_COMPANY);
                fragment = FragmentMyCompanySelection.newInstance();
                menuMyCompany.setChecked(true);
                break;
            }
            //Recent Chat
            case 21:
            {
                mTitle = getResources().getString(R.string.drawer_title_recent_chat);
                fragment = ChatHistoryFragment.newInstance();
                menuChat.setChecked(true);
                break;
            }

        }

        // Any navigation cancels a pending exit confirmation, so the next back press on home asks
        // again.
        mShouldFinish = false;

        return fragment;
    }

    @Override
    public void setTitle(int titleId)
    {
        // Resolves the string resource and passes it to the CharSequence version, so both forms
        // keep mTitle in sync.
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Storing the title in mTitle keeps it when the drawer later closes, since closing resets
        // the action bar to mTitle.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The drawer toggle handles the home button, opening or closing the drawer, and then
        // consumes the event.
        if (mDrawerToggle.onOptionsItemSelected(item))
        {
            return true;
        } else
        {
            if (item.getItemId() == R.id.action_facebook)
            {

                shareOnFb();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the page link as plain text. If an installed app whose package starts with
     * "com.facebook.katana" can take the share, the intent is sent straight to it. Otherwise a
     * browser intent opens the web sharer with the link appended. For example, with no such app
     * installed, the first intent is dropped and the sharer URL is viewed instead.
     */
    private void shareOnFb()
    {
        String urlToShare = "https://www.facebook.com/example-carpool-page/";
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");

        // putting url for facebook
        intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

        // checking if any facebook app is installed on device ?
        boolean facebookAppFound = false;

        // Lists every activity that can take a plain-text ACTION_SEND, so the loop can look for
        // the app by package name.
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);

        for (ResolveInfo info : matches)
        {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana"))
            {
                intent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }

        if (!facebookAppFound)
        {
            // The link is appended without URL encoding, so the sharer gets it as one raw query
            // value.
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }

        // Request code 99 goes with the share, but no result handler is shown in this activity.
        startActivityForResult(intent, 99);
    }

    /**
     * Back behaves in steps. An open drawer is closed first. On any other screen, back returns to
     * home. On home, the first press shows a confirmation toast and sets mShouldFinish, and the
     * next press sends the user to the launcher. The activity itself is not finished.
     */
    @Override
    public void onBackPressed()
    {
        if (!mShouldFinish && !mDrawerLayout.isDrawerOpen(GravityCompat.START))
        {
            // Home is recognised by comparing the current title with the home title string,
            // ignoring case, not by checking the fragment.
            if (mTitle.toString().equalsIgnoreCase(getResources().getString(R.string.drawer_title_home)))
            {
                Toast.makeText(getApplicationContext(), R.string.confirm_exit, Toast.LENGTH_SHORT).show();

                mShouldFinish = true;

                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else
            {
                setFragment(10);

                menuHome.setChecked(true);

                // Repeats what setFragment(10) already set, so the title stays home even if the
                // toggle callback reads it later.
                mTitle = getResources().getString(R.string.drawer_title_home);
            }
        } else if (!mShouldFinish && mDrawerLayout.isDrawerOpen(GravityCompat.START))
        {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else
        {
            // Once exit is confirmed, the launcher's home screen is started in a new task, which
            // puts the app in the background while this activity stays alive.
            Intent intent = new Intent(Intent.ACTION_MAIN);

            intent.addCategory(Intent.CATEGORY_HOME);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(config);
    }

    /**
     * Receives the server reply started by getMyPost or getMyCompany. A missing, empty or literal
     * "null" reply shows the no-result dialog. Otherwise the reply is parsed as JSON, and a
     * "my_post" tag leads to the post fragment. Any parse or later exception is only printed, so
     * the current screen stays.
     */
    @Override
    public void processFinish(String output) {
        try {
            if (output != null && !output.equals("null") && !output.isEmpty()) {

                Log.e("MyPost", output);

                Fragment fragment = null;
                // "empty" is the marker the post fragment receives when the reply has no array for
                // a key.
                String offer = "empty", request = "empty", cab = "empty";

                JSONObject job = new JSONObject(output);
                if (job.getString("tag").equals("my_post")) {

                    // Each array is turned back into its JSON text for the bundle. For example,
                    // {"tag":"my_post","offer":[{...}]} gives offer "[{...}]" and leaves request
                    // and cab as "empty".
                    if (job.has("offer")) {
                        offer = job.getJSONArray("offer").toString();
                    } else {
                        offer = "empty";
                    }

                    if (job.has("request")) {
                        request = job.getJSONArray("request").toString();
                    } else {
                        request = "empty";
                    }

                    if (job.has("cab")) {
                        cab = job.getJSONArray("cab").toString();
                    } else {
                        cab = "empty";
                    }


                    // Tag 11 also sets the "my post" title and checked item, which the toggle call
                    // below shows.
                    fragment = getFragmentByDrawerTag(11);

                }

                Bundle b = new Bundle();
                b.putString("offer", offer);
                b.putString("request", request);
                b.putString("cab", cab);
                // For a reply whose tag is not "my_post", fragment is still null here.
                assert fragment != null;
                fragment.setArguments(b);

                mFragmentManager = getSupportFragmentManager();
                mFragmentTransaction = mFragmentManager.beginTransaction();

                mFragmentTransaction.replace(R.id.containerView, fragment).commit();

                // Update the action bar title
                mDrawerToggle.onDrawerClosed(mDrawerLayout);
            } else {
                showNoResultDialog();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    /**
     * Shows a cancelable "No Result Found" alert whose only button closes it; it runs when
     * processFinish gets an empty or null reply.
     */
    public void showNoResultDialog() {

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setMessage("No Result Found").setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Asks before logging out. "Yes" first clears the stored mobile number and then lets the
     * session manager log the user out. "No" closes the dialog and opens the drawer again, since
     * the logout item was tapped from it.
     */
    public void showDialog()
    {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Do you want to logout?").setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                myPreferences.setMobileNo("");
                SessionManager session = new SessionManager(MainActivity.this);
                session.logoutUser();
            }
        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                });


        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * The override leaves the bundle empty and does not call the superclass, so no view or
     * fragment state is saved; a recreated activity starts again from onCreate on the home
     * fragment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices()
    {
        // Any result other than SUCCESS makes the method return false, which stops registration
        // for this launch.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else
            {
                Log.e("GCM", "This device is not supported.");
                // An unsupported device closes this activity; a recoverable error only shows the
                // dialog and keeps the activity open.
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID in the application's preferences.
     */
    private void registerInBackground()
    {
        // The task is kept in a field, and its completion goes on to send the id to the backend.
        gcmRegistrationTask = new GCMRegisterTask();
        gcmRegistrationTask.execute();
    }

    /**
     * Sends the registration id (param[0]) and mobile number (param[1]) to the backend as form
     * fields "regId" and "mobile". It marks the device registered in preferences when the JSON
     * reply's "success" field is 1.
     */
    private class ExecuteSendRegistrationIdToBackendTask extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... param)
        {
            Integer result=null;
            String regId = param[0];

            try
            {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://pool-server.example/gcm_server_php/register.php");

                ArrayList<NameValuePair> headers = new ArrayList<>();
                ArrayList<NameValuePair> params = new ArrayList<>();

                headers.add(new BasicNameValuePair("Accept", "application/json"));
                headers.add(new BasicNameValuePair("Content-type", "application/json"));

                params.add(new BasicNameValuePair("mobile", param[1]));
                params.add(new BasicNameValuePair("regId", regId));

                // Only the form parameters become the request body.
                post.setEntity(new UrlEncodedFormEntity(params));

                HttpResponse response = client.execute(post);

                String responseBody = EntityUtils.toString(response.getEntity());

                Log.e("ST", responseBody + "--");

                JSONObject jObj = new JSONObject(responseBody);

                // The "success" value is read as a string and parsed. For example, {"success":"1"}
                // gives 1. A missing field, a non-number or a network error throws, the exception
                // is printed, and result stays null.
                result=Integer.valueOf(jObj.getString("success"));

            } catch (JSONException e2)
            {
                e2.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer response)
        {
            if(response != null)
            {
                // Only a reply of 1 sets the preference flag, and that flag is what lets later
                // onCreate calls skip sending.
                if(response == 1)
                {
                    Log.e("GCM", "Done registration id.");

                    myPreferences.setDeviceRegistered(true);
                } else
                {
                    Log.e("GCM", "Error from server while accepting registration id.");
                }
            } else
            {
                Log.e("GCM", "Error sending registration id to server.");
            }
        }
    }

    /**
     * Gets a registration id from the messaging service on a background thread and saves it in
     * preferences and gcmRegId. When the returned message equals that id, it starts the backend
     * send on the main thread.
     */
    private class GCMRegisterTask extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            Log.e("GCM", "DoInBack");

            String msg;

            try
            {
                // onCreate sets gcm before this task is started, so this branch runs only if the
                // field has been cleared since.
                if (gcm == null)
                {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }

                // register blocks until the service answers, which is why it runs in
                // doInBackground; a failure throws IOException and skips the preference write.
                gcmRegId = gcm.register(SENDER_ID);

                msg = gcmRegId;

                Log.e("GCM", gcmRegId + "");

                // Store the registration id in preferences
                myPreferences.setGCMRegistrationId(gcmRegId);
            } catch (IOException ex)
            {
                // The message begins with "Error :", which makes onPostExecute see that
                // registration failed.
                msg = "Error :" + ex.getMessage();

                ex.printStackTrace();
            }

            return msg;
        }

        @Override
        protected void onPostExecute(String msg)
        {
            Log.e("GCM", "onPost: " + msg);

            // on an IOException msg holds the error text, not the registration id
            if (msg != null && msg.equals(gcmRegId))
            {
                new ExecuteSendRegistrationIdToBackendTask().execute(gcmRegId, mobileNo);
            }
        }
    }

    /**
     * Static, so the system can create this receiver without an activity instance. It hands each
     * incoming message intent to GcmIntentService.
     */
    public static class GcmBroadcastReceiver extends WakefulBroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Points the received intent at the service class in this app's package, so it is
            // delivered there instead of being broadcast again.
            ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());

            Log.e("GCM", "Notification Arrived");

            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, (intent.setComponent(comp)));

            // Marks an ordered broadcast as handled successfully.
            setResultCode(Activity.RESULT_OK);
        }
    }

    /**
     * Posts the id in a form field "post" holding the JSON {"action":"add","deviceid":<id>} to the
     * URL given as param[1]. It reads the integer "success" inside the reply's "data" object and
     * sets isRegistered only when that value is 1.
     */
    private class SendRegistrationIdToBackendTask extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            Log.e("#2 GCM", "ExecuteSendRegistrationIdToBackendTask");
        }

        @Override
        protected Integer doInBackground(String... param)
        {
            Integer result=null;
            // param[0] is the registration id and param[1] is the endpoint URL, a different order
            // of meanings from ExecuteSendRegistrationIdToBackendTask.
            String regId = param[0];

            try
            {
                // Send to Server
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(param[1]);

                List<NameValuePair> list = new ArrayList<NameValuePair>(2);

                JSONObject jObj = new JSONObject();
                jObj.put("action", "add");
                jObj.put("deviceid", regId);

                list.add(new BasicNameValuePair("post", jObj.toString()));
                post.setEntity(new UrlEncodedFormEntity(list));

                HttpResponse response = client.execute(post);

                String responseBody = EntityUtils.toString(response.getEntity());

                Log.e("Server Res For Reg gcm", responseBody + "--");

                JSONObject jsonData = new JSONObject(responseBody);

                // Expects a reply like {"data":{"success":1}}; a missing "data" object or
                // "success" key throws JSONException, which is printed and returns null.
                JSONObject data = jsonData.getJSONObject("data");
                result=data.getInt("success");

            } catch (JSONException e2)
            {
                e2.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer response)
        {
            // Null means the request or parsing failed, and any number other than 1 means the
            // server answered but did not accept the id; in both cases isRegistered keeps its
            // previous value.
            if(response != null)
            {
                if(response == 1)
                {
                    isRegistered = true;
                } else
                {
                    Log.e("GCM", "Error from server while accepting registration id.");
                }
            } else
            {
                Log.e("GCM", "Error sending registration id to server.");
            }
        }
    }
}
