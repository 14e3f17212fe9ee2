/*
 * Binds each subclass activity to SinchService from onCreate to onDestroy and keeps the binder
 * that comes back. BIND_AUTO_CREATE starts the service if it isn't running. The connection
 * callbacks store or clear the binder before calling the subclass hooks, so a hook can already use
 * getSinchServiceInterface.
 */
package com.ralvevik.easepool;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity bound to SinchService for its whole life. Subclasses override the no-argument
 * onServiceConnected and onServiceDisconnected hooks.
 */
public abstract class BaseActivity extends AppCompatActivity implements ServiceConnection {

    /**
     * Null until the connection arrives, and null again after a disconnect.
     */
    private SinchService.SinchServiceInterface mSinchServiceInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, SinchService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Stored before the hook runs so that the hook sees a non-null interface.
        mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
        onServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        mSinchServiceInterface = null;
        onServiceDisconnected();
    }

    protected void onServiceConnected() {
    }

    protected void onServiceDisconnected() {
    }

    protected SinchService.SinchServiceInterface getSinchServiceInterface() {
        return mSinchServiceInterface;
    }
}
