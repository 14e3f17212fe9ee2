package com.ralvevik.easepool;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralvevik.easepool.adapter.ImageSlideAdapter;

import java.util.Arrays;

/**
 * Welcome screen for a signed-out user: six pages about the app and a button to the login screen.
 */
public class WelcomeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Integer[] appScreens = new Integer[6];
        Arrays.fill(appScreens, R.drawable.logo);
        ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
        pager.setAdapter(new ImageSlideAdapter(this, appScreens));
        findViewById(R.id.welcome_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                // the login screen's back opens a new welcome screen
                finish();
            }
        });
    }
}
