package com.ralvevik.easepool;

import android.content.Intent;

import com.ralvevik.easepool.utils.MyPreferences;

/**
 * Starts the chat client as the signed-in user's mobile number, then opens the chat with the
 * partner given by the extras "userName" and "ToMobNo".
 */
public class ChatLoginActivity extends BaseActivity {

    @Override
    protected void onServiceConnected() {
        if (!getSinchServiceInterface().isStarted()) {
            getSinchServiceInterface().startClient(new MyPreferences(this).getMobileNo());
        }
        Intent intent = new Intent(this, MessagingActivity.class);
        intent.putExtra("userName", getIntent().getStringExtra("userName"));
        intent.putExtra("ToMobNo", getIntent().getStringExtra("ToMobNo"));
        startActivity(intent);
        finish();
    }
}
