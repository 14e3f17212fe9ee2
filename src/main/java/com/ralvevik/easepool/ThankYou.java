/*
 * Shows a result message chosen by the "msgid" intent extra. When the ok view is tapped, it either
 * closes itself or closes and opens LoginActivity or MainActivity. The same final msgid drives
 * both the text shown and the click routing, so the two lists of ids must be kept in step.
 */
package com.ralvevik.easepool;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ThankYou extends Activity {

    String From,To,Date,Time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TextView txtmsg  = (TextView)findViewById(R.id.txtmsg);


        Intent i = getIntent();
        // The extra must be present: getStringExtra returns null for a missing extra, and the
        // first equals call would then throw NullPointerException.
        final String msgid = i.getStringExtra("msgid");
        TextView ok   = (TextView)findViewById(R.id.okmsg);
        // Ids match exactly and case-sensitively, and an unknown id leaves txtmsg with its layout
        // text. The checks are separate ifs, but since every id differs, at most one matches.
        if(msgid.equals("notification")){
            txtmsg.setText("This is the result activity opened from the notification");
        }
        if(msgid.equals("Singup")){
            txtmsg.setText("Thank you! A verification email has been sent on Registered Email id");
        }
        if(msgid.equals("Singup1")){
            txtmsg.setText("Thank You For Registration But Mail Not Send.");
        }
        if(msgid.equals("profile")){
            txtmsg.setText("Profile Updated Successfully");
        }
        if(msgid.equals("profile1")){
            txtmsg.setText("Profile Update failed..please try again");
        }
        if(msgid.equals("chpass")){
            txtmsg.setText("Password Changed Successfully");
        }
        if(msgid.equals("chpass1")){
            txtmsg.setText("Wrong Password..!!");
        }
        if(msgid.equals("submit_pool_success")){
            txtmsg.setText("Submitted Successfully");
        }
        if(msgid.equals("submit_pool_failed")){
            txtmsg.setText("Sorry, try again");
        }

        if(msgid.equals("offerlift2")){
            txtmsg.setText("Updated Successfully");
        }
        if(msgid.equals("forgotpass")){
            txtmsg.setText("Password send succesfully, Please check your mobile.");
        }
        if(msgid.equals("RequestLift")){
            txtmsg.setText("Submitted Successfully");
        }
        if(msgid.equals("RequestDetails")){
            txtmsg.setText("Thank You...Your Request for lift has been sent via sms successfully.");
        }
        if(msgid.equals("AskForLift")){
            txtmsg.setText("Request Updated Successfully");
        }
        if(msgid.equals("AskForLift1")){
            txtmsg.setText("Submitted Successfully");
        }

        // "Singup", "Singup1" and "forgotpass" go to LoginActivity. "profile", "chpass",
        // "submit_pool_success", "offerlift2", "RequestLift", "RequestDetails", "AskForLift" and
        // "AskForLift1" go to MainActivity. "profile1", "chpass1" and "submit_pool_failed" only
        // finish, returning to the screen beneath. A tap does nothing for "notification" or an
        // unknown id.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(msgid.equals("Singup")){
                    Intent i = new Intent(ThankYou.this,LoginActivity.class);
                    // finish() only marks the activity for teardown, so startActivity still
                    // launches from this context afterwards, and the thank-you screen does not
                    // stay in the back stack.
                    finish();
                    startActivity(i);
                }
                if(msgid.equals("profile")){
                    Intent i = new Intent(ThankYou.this,MainActivity.class);
                    finish();
                    startActivity(i);
                }
                if(msgid.equals("profile1")){
                    finish();

                }
                if(msgid.equals("chpass")){
                    Intent i = new Intent(ThankYou.this,MainActivity.class);
                    finish();
                    startActivity(i);
                }
                if(msgid.equals("chpass1")){
                    finish();

                }
                if(msgid.equals("submit_pool_success")){
                    Intent i = new Intent(ThankYou.this,MainActivity.class);
                    finish();
                    startActivity(i);
                }

                if(msgid.equals("submit_pool_failed")){
                   finish();
                }


                if(msgid.equals("offerlift2")){
                    Intent i = new Intent(ThankYou.this,MainActivity.class);
                    finish();
                    startActivity(i);
                }
                if(msgid.equals("forgotpass")) {
                    Intent i = new Intent(ThankYou.this,LoginActivity.class);
                    finish();
                    startActivity(i);
                }
                if(msgid.equals("RequestLift")){
                    Intent i = new Intent(ThankYou.this,MainActivity.class);
                    finish();
                    startActivity(i);
                }
                if(msgid.equals("RequestDetails")){
                    Intent i = new Intent(ThankYou.this,MainActivity.class);
                    finish();
                    startActivity(i);
                }
                if(msgid.equals("AskForLift")){
                    Intent i = new Intent(ThankYou.this,MainActivity.class);
                    finish();
                    startActivity(i);
                }
                if(msgid.equals("Singup1")){
                    Intent i = new Intent(ThankYou.this,LoginActivity.class);
                    finish();
                    startActivity(i);
                }
                if(msgid.equals("AskForLift1")){
                    Intent i = new Intent(ThankYou.this,MainActivity.class);
                    finish();
                    startActivity(i);
                }
            }
        });
    }

}
