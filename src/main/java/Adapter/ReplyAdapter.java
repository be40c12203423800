/*
 * Shows the replies to one message and lets the message's owner rate a confirmed donor or report
 * abuse. getView picks a status label or the two action icons from each reply's status and whether
 * the logged-in user owns the message. Each icon opens a dialog whose button builds a query URL
 * and runs ReplyAdapterAsync. That task calls the API off the UI thread, replaces the replies list
 * from the response, shows the returned message as a toast and then closes the dialog. The context
 * must be a MessageReplyActivity, because UI work is posted through it by a cast.
 */
package Adapter;

import Helper.AppConstant;
import Helper.AppSettings;
import Helper.GsonHelper;
import Helper.WebHelper;

import Model.APIResult;
import Model.MessageReply;
import Model.MessageSent;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import lanrilio.blooddonorhub.MessageReplyActivity;
import lanrilio.blooddonorhub.R;

import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {

    private List<MessageReply> messageRepliesList = new ArrayList<>();
    Context mContext;
    /**
     * Hold the feedback and abuse dialogs opened most recently; onPostExecute dismisses through
     * these fields, so a finished task closes whichever dialog the field holds at that moment.
     */
    private Dialog FeedBackdialog;
    private Dialog Abusedialog;
    /**
     * The two ids are compared in getView to decide who sees which label or icon; MesssageId is
     * sent as the messageid parameter by both API calls.
     */
    private long loggedInUserId;
    private long messageOwnerId;
    private String MesssageId;

    public ReplyAdapter(Context context, List<MessageReply> _list, long userId, long MessageOwnerId, String _MessageId) {
        mContext = context;
        messageRepliesList = _list;
        loggedInUserId = userId;
        messageOwnerId = MessageOwnerId;
        MesssageId = _MessageId;
    }

    @Override
    public int getCount() {
        return messageRepliesList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index, not the MessageReply at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final ViewHolder holder;

        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.msglistitem, null);
            holder = new ViewHolder();
            holder.personName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.personImage = (ImageView) convertView.findViewById(R.id.iv_contact_profile);
            holder.date = (TextView) convertView.findViewById(R.id.tv_msg_date);
            holder.message = (TextView) convertView.findViewById(R.id.tv_message);
            holder.satusmsg = (TextView) convertView.findViewById(R.id.tv_satusmsg);
            holder.img_abuse_donor = (ImageView) convertView.findViewById(R.id.imgAbuse);
            holder.img_feedback_donor = (ImageView) convertView.findViewById(R.id.imgFeedBack);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Status codes: 1 shows INTERESTED and 2 shows CONFIRMED to non-owners. 2 shows the
        // feedback and abuse icons to the owner. 3 shows DONATED and 4 shows NOT DONATED to the
        // owner. A recycled row starts from the layout's hidden state.
        holder.satusmsg.setVisibility(View.INVISIBLE);
        holder.img_abuse_donor.setVisibility(View.INVISIBLE);
        holder.img_feedback_donor.setVisibility(View.INVISIBLE);
        // Each reply has one status, so only the blocks for that status run and the owner check
        // picks between them; a status and viewer with no matching block, such as status 1 seen by
        // the owner or 3 seen by anyone else, keeps the hidden state.
        if (messageRepliesList.get(position).getStatus() == 1) {
            if (messageOwnerId != loggedInUserId) {
                holder.satusmsg.setVisibility(View.INVISIBLE);
                holder.satusmsg.setVisibility(View.VISIBLE);
                holder.satusmsg.setText("INTERESTED");
            }
        }
        if (messageRepliesList.get(position).getStatus() == 2) {
            if (messageOwnerId != loggedInUserId) {
                holder.satusmsg.setVisibility(View.INVISIBLE);
                holder.satusmsg.setVisibility(View.VISIBLE);
                holder.satusmsg.setText("CONFIRMED");
            }
        }
        if (messageRepliesList.get(position).getStatus() == 2) {
            if (messageOwnerId == loggedInUserId) {
                holder.satusmsg.setVisibility(View.INVISIBLE);
                holder.img_abuse_donor.setVisibility(View.VISIBLE);
                holder.img_feedback_donor.setVisibility(View.VISIBLE);
                // Listeners capture the final position and read the list only when clicked, so
                // they act on whatever reply sits at that index after a refresh.
                holder.img_abuse_donor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAbusePopup(mContext, messageRepliesList.get(position));
                    }
                });

                holder.img_feedback_donor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFeedBackPopup(mContext, messageRepliesList.get(position));
                    }
                });
            }
        }
        if (messageRepliesList.get(position).getStatus() == 3) {
            if (messageOwnerId == loggedInUserId) {
                holder.img_abuse_donor.setVisibility(View.INVISIBLE);
                holder.img_feedback_donor.setVisibility(View.INVISIBLE);
                holder.satusmsg.setVisibility(View.VISIBLE);
                holder.satusmsg.setText("DONATED");
            }
        }
        if (messageRepliesList.get(position).getStatus() == 4) {
            if (messageOwnerId == loggedInUserId) {
                holder.img_abuse_donor.setVisibility(View.INVISIBLE);
                holder.img_feedback_donor.setVisibility(View.INVISIBLE);
                holder.satusmsg.setVisibility(View.VISIBLE);
                holder.satusmsg.setText("NOT DONATED");
            }
        }

        // Only these three views get the app font here; satusmsg is not passed to TVOnlyFontStyle.
        AppSettings.TVOnlyFontStyle(holder.personName);
        AppSettings.TVOnlyFontStyle(holder.date);
        AppSettings.TVOnlyFontStyle(holder.message);


        holder.personName.setText(String.valueOf(messageRepliesList.get(position).getSenderName().toString()));
        holder.date.setText(String.valueOf(messageRepliesList.get(position).getSentOnStr().toString()));
        holder.message.setText(String.valueOf(messageRepliesList.get(position).getMessage().toString()));

        String url;
        // A value containing "https:" is used as the full URL; any other value is appended to
        // AppConstant.ImageBaseURL, so the value must be non-null.
        if (messageRepliesList.get(position).getProfilePic().contains("https:")) {
            url = messageRepliesList.get(position).getProfilePic();
        } else {
            url = AppConstant.ImageBaseURL + messageRepliesList.get(position).getProfilePic();
        }

        Picasso.with(mContext).load(url).into(holder.personImage);

        return convertView;
    }

    public void showFeedBackPopup(final Context context, final MessageReply messageReply) {
        FeedBackdialog = new Dialog(context);
        FeedBackdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FeedBackdialog.setContentView(R.layout.donor_feed_back_layout);

        ImageView cancel = (ImageView) FeedBackdialog.findViewById(R.id.image_cancel);
        Button btn_Ok = (Button) FeedBackdialog.findViewById(R.id.btnOk);
        final RatingBar feedbacckrating = (RatingBar) FeedBackdialog.findViewById(R.id.DonorRatingBar);
        final EditText feedbackMessage = (EditText) FeedBackdialog.findViewById(R.id.evMessage);
        final CheckBox IsDonated = (CheckBox) FeedBackdialog.findViewById(R.id.chkDonatedBlood);

        btn_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All values go in the query string: the rating is cast to int, so 3.5 stars sends
                // 3; the message is URL-encoded, so text with spaces or "&" cannot split the
                // query; and isdonated sends "true" or "false".
                String URL = AppConstant.BaseURL + AppConstant.UpdateDonorFeedbackAPI + "?messageid=" + MesssageId + "&fuid=" + messageReply.getSenderId() + "&rating=" + (int) feedbacckrating.getRating() + "&fmessage=" + URLEncoder.encode(String.valueOf(feedbackMessage.getText())) + "&userid=" + loggedInUserId + "&isdonated=" + IsDonated.isChecked();
                String[] params = {URL, ""};
                // The tag "UpdateDonorFeedback" tells onPostExecute to close the feedback dialog.
                new ReplyAdapterAsync(mContext, "UpdateDonorFeedback").execute(params);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is sent.
                FeedBackdialog.dismiss();
            }
        });

        FeedBackdialog.show();
    }

    public void showAbusePopup(final Context context, final MessageReply messageReply) {
        Abusedialog = new Dialog(context);
        Abusedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Abusedialog.setContentView(R.layout.donor_abuse_layout);

        ImageView cancel = (ImageView) Abusedialog.findViewById(R.id.image_cancel);
        Button btn_Ok = (Button) Abusedialog.findViewById(R.id.buttonSend);
        final EditText abuseMessage = (EditText) Abusedialog.findViewById(R.id.evMessage);

        btn_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the reply sender's id as userid, the encoded reason and the message id;
                // unlike feedback, it sends no logged-in user id.
                String URL = AppConstant.BaseURL + AppConstant.ReportAbuseAPI + "?userid=" + messageReply.getSenderId() + "&reason=" + URLEncoder.encode(String.valueOf(abuseMessage.getText())) + "&messageid=" + MesssageId;
                String[] params = {URL, ""};
                new ReplyAdapterAsync(mContext, "ReportAbuse").execute(params);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Abusedialog.dismiss();
            }
        });

        Abusedialog.show();
    }

    /**
     * Posts the toast through the activity's runOnUiThread so it can be called from
     * doInBackground; mContext must be a MessageReplyActivity or the cast throws.
     */
    public void ShowMessage(final String messsage) {
        ((MessageReplyActivity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mContext, messsage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public class ViewHolder {

        ImageView img_feedback_donor, img_abuse_donor;
        TextView personName, satusmsg;
        TextView date;
        TextView message;
        ImageView personImage;

    }

    /**
     * A raw AsyncTask whose args[0] is the request URL and args[1] the second executeAPI argument;
     * its result is always null, and CallingFor selects the dialog to close afterwards.
     */
    public class ReplyAdapterAsync extends AsyncTask {

        private Context context;
        private String CallingFor;
        private ProgressDialog statusDialog;

        public ReplyAdapterAsync(Context activity, String _calingFor) {
            context = activity;
            CallingFor = _calingFor;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Calls the API in a background thread and refreshes the replies list from the response.
         */
        @Override
        protected Object doInBackground(Object... args) {
            WebHelper webHelper = new WebHelper();

            String resJSON = webHelper.executeAPI(
                    args[0].toString(),
                    args[1].toString(), context);

            try {

                // The status is read from WebHelper.code, a static field and so shared by every
                // WebHelper, right after the call returns.
                if (WebHelper.code == 200) {

                    if (resJSON != null) {

                        // The same JSON is parsed twice: as APIResult for the toast text and as
                        // MessageSent for the updated replies.
                        APIResult apiResult = (APIResult) GsonHelper.convertToAPIResult(resJSON);
                        MessageSent userMessages = (MessageSent) GsonHelper.convertFromJSON(resJSON, MessageSent.class);
                        // The list is swapped on the UI thread, together with notifyDataSetChanged.
                        final List<MessageReply> replies = userMessages.getMessageReplies();
                        ((MessageReplyActivity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                messageRepliesList = replies;
                                notifyDataSetChanged();
                            }
                        });
                        ShowMessage(apiResult.getRtnMessage());
                    } else {
                        ShowMessage(GsonHelper.RtnMessage.toString());
                    }
                } else {
                    // On a status other than 200 the raw response body is shown as the toast.
                    ShowMessage(resJSON);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ShowMessage(GsonHelper.RtnMessage);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... progress) {

        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread after doInBackground, including after a caught error, so the
            // dialog closes whether or not the call succeeded.
            if (CallingFor.equalsIgnoreCase("UpdateDonorFeedback")) {
                FeedBackdialog.dismiss();
            }
            if (CallingFor.equalsIgnoreCase("ReportAbuse")) {
                Abusedialog.dismiss();
            }
        }
    }

}
