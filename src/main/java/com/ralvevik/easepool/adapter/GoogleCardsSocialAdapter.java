/*
 * Lists other users' ride posts as cards and offers three actions on each: open a chat, dial the
 * poster, or request a lift by SMS. getView binds each DummyModel into a recycled card and tags
 * the three buttons with the row position, and onClick reads that tag to find the post. The chat
 * action starts ChatLoginActivity with the poster's name and number, and the call action opens the
 * dialer. sendSms posts the signed-in user's id with the post's details through LoginAsyncTask,
 * whose reply this adapter receives in processFinish as its AsyncResponse delegate.
 */
package com.ralvevik.easepool.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevik.easepool.ChatLoginActivity;
import com.ralvevik.easepool.LoginAsyncTask;
import com.ralvevik.easepool.MessagingActivity;
import com.ralvevik.easepool.R;
import com.ralvevik.easepool.SinchService;
import com.ralvevik.easepool.model.DummyModel;
import com.ralvevik.easepool.utils.AsyncResponse;
import com.ralvevik.easepool.utils.CheckNetworkConnection;
import com.ralvevik.easepool.utils.ImageUtil;
import com.ralvevik.easepool.utils.SessionManager;
import com.ralvevik.easepool.utils.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleCardsSocialAdapter extends ArrayAdapter<DummyModel> implements View.OnClickListener,AsyncResponse{
    private LayoutInflater mInflater;
    private SinchService.SinchServiceInterface mSinchServiceInterface;
    private ProgressDialog mSpinner;
    Context mContext;
    String userName="";
    String senderMobNo="";
    public GoogleCardsSocialAdapter(Context context, List<DummyModel> items) {
        // Resource id 0 is passed because getView inflates the card layout itself.
        super(context, 0, items);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        DummyModel item = getItem(position);
        // The model's own id is returned, not the position, so the id follows the post rather than
        // its row.
        return item.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only when there is no view to recycle; the holder
        // is kept as the view's tag for later reuse.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_google_cards_social, parent, false);
            holder = new ViewHolder();
            holder.profileImage = (ImageView) convertView.findViewById(R.id.list_item_profile_image);
            holder.username = (TextView) convertView.findViewById(R.id.list_item_username_text);
            holder.mobile_no = (TextView) convertView.findViewById(R.id.list_item_mobile_text);
            holder.email = (TextView) convertView.findViewById(R.id.list_item_email_text);
            holder.from = (TextView) convertView.findViewById(R.id.list_item_from_text);
            holder.to=(TextView) convertView.findViewById(R.id.list_item_to_text);
            holder.date = (TextView) convertView.findViewById(R.id.list_item_date_text);
            holder.time = (TextView) convertView.findViewById(R.id.list_item_time_text);
            holder.price = (TextView) convertView.findViewById(R.id.list_item_price_text);
            holder.femaleOnly = (TextView) convertView.findViewById(R.id.list_item_female_only_icon);
            holder.btnSendSms = (ImageButton) convertView.findViewById(R.id.list_item_send_sms_button);
            holder.btnCall = (ImageButton) convertView.findViewById(R.id.list_item_call);
            holder.btnChat = (ImageButton) convertView.findViewById(R.id.list_item_chat);
            // All three buttons share this adapter as listener; onClick tells them apart by view
            // id and finds the row from the tag.
            holder.btnSendSms.setOnClickListener(this);
            holder.btnChat.setOnClickListener(this);
            holder.btnCall.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DummyModel dummyModel = getItem(position);

        ImageUtil.displayRoundImage(holder.profileImage,dummyModel.getImageURL(), null);
        holder.username.setText(dummyModel.getUserName());
        userName = dummyModel.getUserName().toString();
        senderMobNo=dummyModel.getMobileNo().toString();
        Log.e("Item",dummyModel.getUserName()+"--");
        // A share-contact value of "1" hides the email and the call button, so that poster can be
        // reached from this card only by chat or SMS. Each branch sets visibility explicitly so a
        // recycled card does not carry over the previous row's state.
        if(dummyModel.getShareContact().equals("1"))
        {
            holder.mobile_no.setVisibility(View.GONE);
            holder.email.setVisibility(View.GONE);
            holder.btnCall.setVisibility(View.GONE);
            Log.e("NoCall",dummyModel.getEmailID()+"--"+dummyModel.getMobileNo());
        }else{

            holder.mobile_no.setText(dummyModel.getMobileNo());
            holder.email.setText(dummyModel.getEmailID());
            holder.mobile_no.setVisibility(View.GONE);
            holder.email.setVisibility(View.VISIBLE);
            holder.btnCall.setVisibility(View.VISIBLE);
            Log.e("Call",dummyModel.getEmailID()+"--"+dummyModel.getMobileNo());
        }
        holder.from.setText(dummyModel.getFrom());
        holder.to.setText(dummyModel.getTo());
        // When days is empty the single date is shown; otherwise the days text takes its place in
        // the same view.
        if(dummyModel.getDays().isEmpty())
        {
            holder.date.setText(dummyModel.getDate());
        }
        else {
            holder.date.setText(dummyModel.getDays());
        }
        holder.time.setText(dummyModel.getTime());
        // An empty price hides the field; otherwise it is prefixed, so "150" is shown as "INR
        // 150".
        if(dummyModel.getPrice().isEmpty())
        {
            holder.price.setVisibility(View.GONE);
        }
        else {
            holder.price.setText("INR "+dummyModel.getPrice());
            holder.price.setVisibility(View.VISIBLE);
        }

        // Only the exact value "1" shows the female-only marker.
        if(dummyModel.getFemaleOnly().equals("1"))
        {
            holder.femaleOnly.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.femaleOnly.setVisibility(View.GONE);
        }

        // Tags are reset on each bind so a recycled card reports its current row: a card first
        // built for row 2 and reused for row 9 now carries 9, and its buttons act on the post at
        // row 9.
        holder.btnSendSms.setTag(position);
        holder.btnChat.setTag(position);
        holder.btnCall.setTag(position);
        return convertView;
    }

    private void openMessagingActivity(){
        Intent messagingActivity = new Intent(mContext, MessagingActivity.class);
        mContext.startActivity(messagingActivity);
    }

    private void showSpinner() {
        mSpinner = new ProgressDialog(mContext);
        mSpinner.setTitle("Logging in");
        mSpinner.setMessage("Please wait...");
        mSpinner.show();
    }


    @Override
    public void onClick(View v) {
        // Row index from the tag set in getView; every action below looks up the post with getItem
        // at this index.
        final int position = (Integer) v.getTag();
        Log.e("Clicked",position+"");
        switch (v.getId()){

            case R.id.list_item_chat:

                // The chat screen receives the poster's user name and mobile number under the
                // extras "userName" and "ToMobNo".
                Intent i= new Intent(mContext, ChatLoginActivity.class);
                i.putExtra("userName",getItem(position).getUserName().toString());
                i.putExtra("ToMobNo",getItem(position).getMobileNo().toString());
                mContext.startActivity(i);
                break;
            case R.id.list_item_call:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself. The country code is prefixed to the stored number, so "9000000000"
                // becomes "tel:+91-9000000000".
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse("tel:+91-" + getItem(position).getMobileNo()));
                mContext.startActivity(call);
                break;
            case R.id.list_item_send_sms_button:
                sendSms(position);
                break;
            default:
                break;

        }
    }

    protected SinchService.SinchServiceInterface getSinchServiceInterface() {
        return mSinchServiceInterface;
    }

    public void sendSms(final int pos) {

        // Without a connection no request is made and only a toast is shown.
        if (CheckNetworkConnection.isConnectionAvailable(mContext)) {

            // Getting user details from session
            SessionManager session = new SessionManager(mContext);
            // The signed-in user's id is read from the stored session under the key "id", so the
            // server knows who is asking for the lift.
            String sessionUserID  = session.getUserDetails().get("id");
            ArrayList<NameValuePair> headers = new ArrayList<>();
            ArrayList<NameValuePair> params = new ArrayList<>();
            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type", "application/json"));


            // Four fields are sent: the requester's id, the post creator from getAdded, the offer
            // id and the post's mobile number.
            params.add(new BasicNameValuePair("fldID",sessionUserID));//login user
            params.add(new BasicNameValuePair("user",getItem(pos).getAdded()));//post creater user
            params.add(new BasicNameValuePair("offer",getItem(pos).getOfferid()));//offer id
            params.add(new BasicNameValuePair("mobileno",getItem(pos).getMobileNo()));//mobile number



            // A fresh task is built for each request; with the adapter as delegate, the reply
            // arrives in processFinish.
            LoginAsyncTask mAuthTask = new LoginAsyncTask(headers, params, mContext, "POST");
            mAuthTask.delegate = this;
            // The endpoint is built from the shared base URL plus the SMS script's path.
            String url = new Strings().getUrl() + "/sendsms.php";
            mAuthTask.execute(url);
        } else {
            //Toast message if internet connection is not available
            String message = mContext.getString(R.string.no_internet_connection);
            Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void processFinish(String result) {
        try {

            // Null, the literal "null" and empty text are treated alike, as a failed request.
            if (result != null && !result.equals("null") && !result.isEmpty()) {
                JSONObject jsonObject = new JSONObject(result);
                // No tag is checked here, so any reply that carries a code field is taken as the
                // answer to the SMS request.
                int code = jsonObject.getInt("code");
                // Code 0 is a failure and code 1 a sent SMS; any other code shows nothing.
                if (code == 0) {
                    Toast.makeText(mContext, "Sorry, Try again", Toast.LENGTH_SHORT).show();
                } else if (code == 1) {
                    Toast.makeText(mContext, "Thank You...Your Request for lift has been sent via sms successfully.",Toast.LENGTH_LONG).show();

                }
            } else {
                Toast.makeText(mContext, "Oopps... Something went wrong. Try again",Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // A reply that is not JSON or lacks "code" is only logged; the user gets no toast.
            e.printStackTrace();
        }
    }
    /**
     * Holds one card's child views so rebinding skips the layout search.
     */
    private static class ViewHolder {
        public ImageView profileImage;
        public TextView username;
        public TextView mobile_no;
        public TextView email;
        public TextView from;
        public TextView to;
        public TextView time;
        public TextView price;
        public TextView date;
        public TextView femaleOnly;
        public ImageButton btnSendSms;
        public ImageButton btnChat;
        public ImageButton btnCall;

    }

}
