package com.ralvevik.easepool;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * LoginAsyncTask that, after handing the reply to the delegate, sends the message what to a
 * handler.
 */
public class MyProfileAsyncTask extends LoginAsyncTask {
    private Handler mHandler;
    private int mWhat;

    public MyProfileAsyncTask(ArrayList<NameValuePair> headers, ArrayList<NameValuePair> params,
                              Context context, String method, Handler handler, int what) {
        super(headers, params, context, method);
        mHandler = handler;
        mWhat = what;
    }

    @Override
    protected void onPostExecute(String successResult) {
        super.onPostExecute(successResult);
        mHandler.sendEmptyMessage(mWhat);
    }
}
