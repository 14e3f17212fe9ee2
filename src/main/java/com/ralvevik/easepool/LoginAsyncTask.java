package com.ralvevik.easepool;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.ralvevik.easepool.utils.AsyncResponse;
import com.ralvevik.easepool.view.CustomDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs one HTTP request off the UI thread and returns the response body as a string to an
 * AsyncResponse delegate. onPreExecute shows a progress dialog from CustomDialog, and
 * doInBackground sends the request through Apache HttpClient using the method name given to the
 * constructor. onPostExecute then dismisses the dialog and calls the delegate. Failures reach the
 * delegate as null when an exception escapes Execute, or as an empty string when the request
 * itself fails with an IOException.
 */
public class LoginAsyncTask extends AsyncTask<String, Void, String> {
	public enum RequestMethod {
		GET, POST
	}
	public AsyncResponse delegate = null;
	private CustomDialog mCustomDialog;
	private ArrayList<NameValuePair> params;
	private ArrayList<NameValuePair> headers;
	private Context mContext;
	private ProgressDialog progressDialog;
	private AlertDialog mAlertDialog;
	private String requestMethod;

	public LoginAsyncTask(ArrayList<NameValuePair> headers,
			ArrayList<NameValuePair> params, Context context, String requestMethod){
		this.headers = headers;
		this.params = params;
		this.mContext = context;
		// Must be exactly "GET" or "POST"; otherwise RequestMethod.valueOf throws in
		// doInBackground and the delegate receives null.
		this.requestMethod = requestMethod;
		mCustomDialog = new CustomDialog();
	}

	protected void onPreExecute() {
		mAlertDialog = mCustomDialog.getProgressDialog(mContext);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please wait ...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mAlertDialog.show();
	}

	protected String doInBackground(String... params) {
		String successResult = null;
		try {
			// Only the first execute argument is used, as the full URL.
			String URL = params[0];
			/************* Calling Service Methods *****************/

			successResult = Execute(RequestMethod.valueOf(requestMethod), URL,
					headers, this.params);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return successResult;

	}

	protected void onPostExecute(String successResult) {
		// Runs on the UI thread; the dialog is dismissed before the delegate is called, even when
		// the result is null.
		mAlertDialog.dismiss();
		Log.e("Success Again", "Connection success-2" + successResult);
		if (delegate != null) {
			delegate.processFinish(successResult);
		}

	}

	@Override
	protected void onCancelled() {
	}

	public String Execute(RequestMethod method, String url,
			ArrayList<NameValuePair> headers, ArrayList<NameValuePair> params)
			throws Exception {
		String strResponse = "";
		switch (method) {
		case GET: {
			String combinedParams = "";
			// Builds a query string in which the length check skips "&" for the first pair after
			// "?". For example, Mobile=98 and Password "a b" give "?Mobile=98&Password=a+b", with
			// only the values URL-encoded.
			if (!params.isEmpty()) {
				combinedParams += "?";
				for (NameValuePair p : params) {
					String paramString = p.getName() + "="
							+ URLEncoder.encode(p.getValue(), "UTF-8");
					if (combinedParams.length() > 1) {
						combinedParams += "&" + paramString;
					} else {
						combinedParams += paramString;
					}
				}
			}

			HttpGet requestGet = new HttpGet(url + combinedParams);
			strResponse = executeRequest(requestGet);
			break;
		}
		case POST: {
			HttpPost requestPost = new HttpPost(url);

			// The params travel as a form-encoded request body rather than in the URL.
			requestPost.setEntity(new UrlEncodedFormEntity(params));
			strResponse = executeRequest(requestPost);
			break;
		}
		}

		return strResponse;
	}

	private String executeRequest(HttpUriRequest request) {
		HttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse;
		String response = "";
		try {
			httpResponse = client.execute(request);

			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {

				InputStream instream = entity.getContent();
				response = convertStreamToString(instream);

				instream.close();
			}
		} catch (IOException e) {
			// On an IOException the method returns "".
			e.printStackTrace();
		} finally {
			// Each call builds its own client and shuts down its connection manager here, on
			// success or failure.
			client.getConnectionManager().shutdown();
		}
		return response;
	}

	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// readLine drops line breaks, so a multi-line body is joined into one line; on a read
			// error, whatever was read so far is returned.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
