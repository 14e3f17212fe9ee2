/*
 * Shows the signed-in user's own ride posts as cards and lets the user delete one. getView binds
 * each DummyModel into a recycled card layout and tags the edit and delete icons with the row
 * position. A delete click reads that tag and asks for confirmation in showDialog. deletePost then
 * sends the offer id to the server in a POST through LoginAsyncTask. The adapter registers itself
 * as that task's AsyncResponse delegate, so the reply comes back to processFinish, which on
 * success asks the hosting MainActivity to reload the posts.
 */
package com.ralvevik.easepool.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevik.easepool.LoginAsyncTask;
import com.ralvevik.easepool.MainActivity;
import com.ralvevik.easepool.R;
import com.ralvevik.easepool.model.DummyModel;
import com.ralvevik.easepool.utils.AsyncResponse;
import com.ralvevik.easepool.utils.CheckNetworkConnection;
import com.ralvevik.easepool.utils.ImageUtil;
import com.ralvevik.easepool.utils.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleCardsMyPostAdapter extends ArrayAdapter<DummyModel> implements View.OnClickListener,AsyncResponse{
    /**
     * Obtained once from the context in the constructor and reused for every card that getView
     * inflates.
     */
    private LayoutInflater mInflater;
    /**
     * Used for the inflater, the dialog, toasts, the network check and the server task;
     * processFinish also casts it to MainActivity, so it must be one for a successful delete to
     * finish.
     */
    Context mContext;

    public GoogleCardsMyPostAdapter(Context context, List<DummyModel> items) {
        // Resource id 0 is passed because getView inflates its own card layout instead of letting
        // ArrayAdapter do it.
        super(context, 0, items);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        DummyModel item = getItem(position);
        // Returns the model's own id rather than the list position, so the id stays with the post
        // whatever row it sits in.
        return item.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A card is inflated and its child views looked up only when there is no recycled view;
        // the holder is stored as the view's tag so later reuse skips every findViewById call.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_google_cards_my_post, parent, false);
            holder = new ViewHolder();
            holder.profileImage = (ImageView) convertView.findViewById(R.id.list_item_profile_image_mypost);
            holder.username = (TextView) convertView.findViewById(R.id.list_item_username_text_mypost);
            holder.mobile_no = (TextView) convertView.findViewById(R.id.list_item_mobile_text_mypost);
            holder.email = (TextView) convertView.findViewById(R.id.list_item_email_text_mypost);
            holder.from = (TextView) convertView.findViewById(R.id.list_item_from_text_mypost);
            holder.to=(TextView) convertView.findViewById(R.id.list_item_to_text_mypost );
            holder.date = (TextView) convertView.findViewById(R.id.list_item_date_text_mypost);
            holder.time = (TextView) convertView.findViewById(R.id.list_item_time_text_mypost);
            holder.price = (TextView) convertView.findViewById(R.id.list_item_price_text_mypost);
            holder.femaleOnly = (TextView) convertView.findViewById(R.id.list_item_female_only_icon_mypost);
            holder.btnEdit = (TextView) convertView.findViewById(R.id.list_item_edit_icon);
            holder.btnDelete = (TextView) convertView.findViewById(R.id.list_item_delete_icon);
            // Listeners are attached once per inflated card, with the adapter itself as listener,
            // so the clicked row has to be recovered from the position tag rather than from a
            // per-row listener.
            holder.btnDelete.setOnClickListener(this);
            holder.btnEdit.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            // Recycled card: reuse the holder saved when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        final DummyModel dummyModel = getItem(position);

        ImageUtil.displayRoundImage(holder.profileImage,dummyModel.getImageURL(), null);

        holder.username.setText(dummyModel.getUserName());
        // A share-contact value of exactly "1" hides the mobile number and email; any other value
        // fills and shows them. Both branches set visibility explicitly so a recycled card does
        // not keep the state of the row it showed before.
        if(dummyModel.getShareContact().equals("1"))
        {
            holder.mobile_no.setVisibility(View.GONE);
            holder.email.setVisibility(View.GONE);
        }else{

            holder.mobile_no.setText(dummyModel.getMobileNo());
            holder.email.setText(dummyModel.getEmailID());
            holder.mobile_no.setVisibility(View.VISIBLE);
            holder.email.setVisibility(View.VISIBLE);
        }
        holder.from.setText(dummyModel.getFrom());
        holder.to.setText(dummyModel.getTo());
        // When days is empty the single date is shown; otherwise the days text replaces it in the
        // same view.
        if(dummyModel.getDays().isEmpty())
        {
            holder.date.setText(dummyModel.getDate());
        }
        else {
            holder.date.setText(dummyModel.getDays());
        }
        holder.time.setText(dummyModel.getTime());
        // An empty price hides the field; otherwise it gets a currency prefix, so a price of "150"
        // shows as "INR 150".
        if(dummyModel.getPrice().isEmpty())
        {
            holder.price.setVisibility(View.GONE);
        }
        else {
            holder.price.setText("INR "+dummyModel.getPrice());
            holder.price.setVisibility(View.VISIBLE);
        }

        // Only the exact value "1" shows the female-only marker; anything else hides it.
        if(dummyModel.getFemaleOnly().equals("1"))
        {
            holder.femaleOnly.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.femaleOnly.setVisibility(View.GONE);
        }

        // The tags are rewritten on every bind, which keeps them right for recycled cards: a card
        // first inflated for row 0 and reused for row 7 now carries 7, so a delete click acts on
        // row 7.
        holder.btnEdit.setTag(position);
        holder.btnDelete.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The clicked row is read back from the tag set in getView, and the view id then chooses
        // the action.
        final int position = (Integer) v.getTag();
        switch (v.getId()){
            case R.id.list_item_delete_icon:
                showDialog(position);
                break;
            default:
                break;
        }
    }


    /**
     * Asks for confirmation before deleting. pos is captured by the Yes listener so the row chosen
     * at click time is the one passed to deletePost. The dialog is cancelable, so Back dismisses
     * it without sending anything.
     */
    public void showDialog(final int pos) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        // set dialog message
        alertDialogBuilder
                .setMessage("Are you sure want to delete?")
                .setCancelable(true)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        deletePost(pos);

                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
    /*
    Method deletePost() to delete existing post...
     */
    public void deletePost(final int pos) {

        // Without a connection no request is made and only a toast is shown.
        if (CheckNetworkConnection.isConnectionAvailable(mContext)) {
            ArrayList<NameValuePair> headers = new ArrayList<>();
            ArrayList<NameValuePair> params = new ArrayList<>();
            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type", "application/json"));


            // The server identifies the post by its offer id alone; no user id is sent with this
            // request.
            params.add(new BasicNameValuePair("offerid",getItem(pos).getOfferid()));

            // A new task is created for every delete; making this adapter the delegate is what
            // routes the reply to processFinish.
            LoginAsyncTask mAuthTask = new LoginAsyncTask(headers, params, mContext, "POST");
            mAuthTask.delegate = this;
            // The endpoint is the shared base URL from Strings with the delete script's path
            // appended.
            String url = new Strings().getUrl() + "/deleteMyPost.php";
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
            // A null reference, the literal text "null" and an empty string all count as no reply
            // and give the generic error toast.
            if(result!=null && !result.equals("null") && !result.isEmpty()) {
                JSONObject jsonObject = new JSONObject(result);
                String tag = jsonObject.getString("tag");
                // A reply whose tag is not "deleteMyPost" is ignored without any message.
                if(tag.equals("deleteMyPost")) {
                    int code = jsonObject.getInt("code");
                    // Code 0 means the server did not delete and code 1 means success; any other
                    // code produces no feedback.
                    if (code == 0) {
                        Toast.makeText(mContext, "Sorry, Entry not deleted...Try again", Toast.LENGTH_SHORT).show();
                    } else if (code == 1) {
                        // On success the list is reloaded through the host activity instead of
                        // removing the item locally; this cast throws ClassCastException if the
                        // adapter was built with any other context.
                        MainActivity mainActivity = (MainActivity)mContext;
                        mainActivity.getMyPost();
                        Toast.makeText(mContext, "Deleted successfully...",Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(mContext, "Oopps... Something went wrong. Try again",Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // Malformed JSON, or a missing tag or code field, is only logged, so the user sees no
            // message in that case.
            e.printStackTrace();
        }
    }

    /**
     * Caches the child views of one card so rebinding does not search the layout again.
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
        public TextView btnEdit;
        public TextView btnDelete;
    }

}
