/*
 * Lets a user ask for a password reset by mobile number. onCreate prefills the field from the
 * "MobileNo" extra and wires two buttons. Submit checks the number and connectivity, then posts
 * the number through LoginAsyncTask to the "/forget.php" endpoint, with this activity as the
 * delegate. processFinish then reads the JSON "code" and either opens ThankYou or marks the field
 * with an error.
 */
package com.ralvevik.easepool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvevik.easepool.utils.AsyncResponse;
import com.ralvevik.easepool.utils.CheckNetworkConnection;
import com.ralvevik.easepool.utils.Strings;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements AsyncResponse {
	Button btn_submit,forget_back;
	String url;
	EditText mobileNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Intent ic=getIntent();
		// The extra must be present, because isEmpty is called on it directly; LoginActivity
		// always passes either a 10-character number or an empty string.
		String mob=ic.getStringExtra("MobileNo");
		
		btn_submit=(Button)findViewById(R.id.forget_submit);
		forget_back=(Button)findViewById(R.id.forget_back);
		mobileNo=(EditText)findViewById(R.id.edit_mobileno_forget);
		if(!mob.isEmpty())
		{
			mobileNo.setText(mob);
		}
		Strings mStrings = new Strings();
		url = mStrings.getUrl();
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onForgetPasswordClick();
					
			}

			
		});
		forget_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts LoginActivity without finishing this one, so this screen stays in the
				// back stack.
				Intent start = new Intent(ForgetPasswordActivity.this,LoginActivity.class);
				startActivity(start);
				
			}
		});
	}
	public void onForgetPasswordClick()
	{
		String mobileno=mobileNo.getText().toString();
		// Only the length is checked: "98765" (5 chars) clears the field and shows the error,
		// while any 10 characters pass on.
		if(mobileno.length()!=10)
		{
			mobileNo.setText("");
			mobileNo.setError("Please Enter 10 digit Mobile No.");
		
		}
		
		else if(CheckNetworkConnection.isConnectionAvailable(ForgetPasswordActivity.this)){
			ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();	
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			headers.add(new BasicNameValuePair("Accept", "application/json"));
			headers.add(new BasicNameValuePair("Content-type", "application/json"));
			params.add(new BasicNameValuePair("Mobile", mobileno));
			LoginAsyncTask mAuthTask = new LoginAsyncTask(headers, params, ForgetPasswordActivity.this, "POST");
			// Set before execute so that onPostExecute can hand the response back to
			// processFinish.
			mAuthTask.delegate = this;
			String requestUrl = url +"/forget.php";
			mAuthTask.execute(requestUrl);
		}else{
			String message = getResources().getString(R.string.no_internet_connection);
			showAlertDialog(message,false);
		}
	}
	
	@Override
	public void processFinish(String result) {
		try {
			// An empty response leaves the screen unchanged, with no message to the user.
			if (result.equals("") || result.isEmpty()) {
			} else {
				
				JSONObject json = new JSONObject(result);
				String code = json.getString("code");
				// Code "0" is handled as an accepted reset and opens ThankYou with msgid
				// "forgotpass"; "N" marks the number as unknown on the field; any other code
				// changes nothing.
				if(code.equalsIgnoreCase("0"))
				{
				
					Intent thankYouIntent=new Intent(ForgetPasswordActivity.this,ThankYou.class);
					thankYouIntent.putExtra("msgid", "forgotpass");
					startActivity(thankYouIntent);
				}
				else if(code.equalsIgnoreCase("N"))
				{
					mobileNo.setError("Mobile number Not exists.Enter a different mobile number");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("Failed", ex.toString());
		}

	}
	/**
	 * Shows a dialog that cannot be cancelled; its OK button dismisses it and, when finish is
	 * true, also closes this activity.
	 */
	public void showAlertDialog(String message, final boolean finish){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Setting Dialog Message
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(finish){
					finish();
				}
			}
		});
		alertDialog.show();
	}
	@Override
	public void onBackPressed() {
		finish();
	}
}
