/*
 * Shows one message with its replies and lets the viewer act on it according to the message's
 * status. The message id comes in through the static MessageId, and onCreate fetches the message
 * with a MessageReplyAsync tagged "MessageById". Every network call in that task parses its
 * response as a MessageSent, replaces userMessages and calls RefreshScreen. RefreshScreen rebuilds
 * the header, the reply list and the action button's text and visibility on the UI thread. The
 * button's current label then decides which request the next click sends, and the share button
 * builds a link post from the same userMessages.
 */
package lanrilio.blooddonorhub;

import Adapter.ReplyAdapter;

import Helper.AppConstant;
import Helper.AppSettings;
import Helper.GsonHelper;
import Helper.MySharedPreferences;
import Helper.WebHelper;

import Model.LoginRes;
import Model.MessageSent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;

public class MessageReplyActivity extends AppCompatActivity {
    private Context context;
    private LinearLayout mainRootLayout;
    private ProgressBar messageReply_ProgressBar;
    private MySharedPreferences mySharedPreferences;
    private ShareDialog shareDialog;

    private LoginRes loginRes;
    /**
     * Holds the latest message returned by the server. Every successful response replaces it, and
     * both click listeners read it.
     */
    private MessageSent userMessages = new MessageSent();

    private ImageView user_image;
    private TextView tv_user_name;
    private TextView tv_send_date;
    private TextView tv_send_message;
    public Button btn_ShareDetails;
    private ListView listView;
    /**
     * True from onStart or onResume until onStop or onDestroy.
     */
    public static boolean active = false;
    /**
     * Must be set before launch; it goes into every request URL and into the extra passed to
     * ShareDetailsActivity.
     */
    public static String MessageId;
    private ImageButton btn_FB_Share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("Message Replies");
        setContentView(R.layout.activity_message_reply);
        context = this;
        mySharedPreferences = new MySharedPreferences(context);
        GsonHelper.Initialize();

        messageReply_ProgressBar = (ProgressBar) findViewById(R.id.myMReplyProgressBar);
        mainRootLayout = (LinearLayout) findViewById(R.id.myMReplyRootLayout);
        // The login JSON supplies the user id used in every request URL and in deciding whether
        // the viewer is the sender.
        loginRes = GsonHelper.gson.fromJson(mySharedPreferences.readPreferences(AppConstant.LoginRes_KEY), LoginRes.class);
        shareDialog = new ShareDialog(this);

        user_image = (ImageView) findViewById(R.id.user_profilePic_round);
        listView = (ListView) findViewById(R.id.lv_message);
        tv_user_name = (TextView) findViewById(R.id.tv_name);
        tv_send_date = (TextView) findViewById(R.id.tvMessageDate);
        tv_send_message = (TextView) findViewById(R.id.txtMsg);
        btn_ShareDetails = (Button) findViewById(R.id.btnShareDetails);
        btn_FB_Share = (ImageButton) findViewById(R.id.btn_fbShare);

        btn_FB_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact name, phone and address go into the shared post only when the message
                // has its location shared. Otherwise a generic description is used. A message
                // that could not be loaded has nothing to share.
                if (userMessages == null || userMessages.getLocationShared() == null) {
                    return;
                }
                if (userMessages.getLocationShared()) {
                    // When the share dialog cannot show link content, the click does nothing.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        // With location shared, getLocationDetails must be non-null, since contact
                        // name, phone and address are read from it.
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse("http://share.example"))
                                .setImageUrl(Uri.parse("http://share.example/Images/app.png"))
                                .setContentTitle(userMessages.getMessage())
                                .setQuote(userMessages.getMessage())
                                .setContentDescription("Name : "+userMessages.getLocationDetails().getContactName()+"\nContact Number : "+userMessages.getLocationDetails().getContactPhone()+"\nAddress : "+userMessages.getLocationDetails().getAddress()+"\n")
                                .build();
                        shareDialog.show(linkContent);
                    }

                } else {
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse("http://share.example"))
                                .setImageUrl(Uri.parse("http://share.example/Images/app.png"))
                                .setContentTitle(userMessages.getMessage())
                                .setQuote(userMessages.getMessage())
                                .setContentDescription("Download the app now for Contact Details..")
                                .build();
                        shareDialog.show(linkContent);
                    }
                }
            }
        });

        btn_ShareDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label set by RefreshScreen picks the request. "I'M INTERESTED" asks the
                // server to share contact details, and "CONFIRM" sets donor status 2. Any other
                // label, including whatever the button shows when the viewer is the sender, opens
                // ShareDetailsActivity.
                if (btn_ShareDetails.getText().toString().equalsIgnoreCase("I'M INTERESTED")) {
                    String URL = AppConstant.BaseURL + AppConstant.ShareContactDetailsAPI + "?messageid=" + MessageId + "&userid=" + loginRes.getUserId();
                    String[] params = {URL, ""};
                    // params[0] is the URL and params[1] the empty second argument passed to
                    // executeAPI.
                    new MessageReplyAsync(context, "ShareContactDetail").execute(params);
                } else if (btn_ShareDetails.getText().toString().equalsIgnoreCase("CONFIRM")) {
                    // status=2 is the value that RefreshScreen answers by hiding the button, so a
                    // confirmed message offers no further action.
                    String URL = AppConstant.BaseURL + AppConstant.DonorStatusAPI + "?messageid=" + MessageId + "&userid=" + loginRes.getUserId() + "&status=2";
                    String[] params = {URL, ""};
                    new MessageReplyAsync(context, "DonorStatus").execute(params);
                } else {
                    Intent myIntent = new Intent(context, ShareDetailsActivity.class);
                    // Started with FLAG_ACTIVITY_NEW_TASK, and the message id also travels as the
                    // "MessageId" extra.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("MessageId", MessageId);

                    // The static handoff holds this message's shared location, or null when it has
                    // none, so ShareDetailsActivity never shows another message's details.
                    if (userMessages != null && Boolean.TRUE.equals(userMessages.getLocationShared())) {
                        ShareDetailsActivity.sharedDetails = userMessages.getLocationDetails();
                    } else {
                        ShareDetailsActivity.sharedDetails = null;
                    }

                    context.startActivity(myIntent);
                }
            }
        });
        AppSettings.TVOnlyFontStyle(tv_user_name);
        AppSettings.TVOnlyFontStyle(tv_send_date);
        AppSettings.TVOnlyFontStyle(tv_send_message);

        // The initial load, which keeps the content hidden behind the progress bar until it
        // completes.
        String URL = AppConstant.BaseURL + AppConstant.MessagesByIdAPI + "?messageid=" + MessageId + "&userid=" + loginRes.getUserId();
        String[] params = {URL, ""};
        new MessageReplyAsync(context, "MessageById").execute(params);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home-up arrow enabled in onCreate, closes the screen.
        finish();
        return true;
    }

    public void RefreshScreen() {
        // Called from doInBackground, so all view work is posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            public void run() {

                if (userMessages != null) {
                    // The sender sees the button with whatever label it already has. Other viewers
                    // get a label from status: 0 gives "I'M INTERESTED", 1 gives "CONFIRM" and 2
                    // hides it, while any other status leaves the button as it was. For example,
                    // status 1 shows CONFIRM, a click sends status=2, and the button is hidden if
                    // the reparsed reply comes back with 2.
                    if (userMessages.getSenderId() == loginRes.getUserId()) {
                        btn_ShareDetails.setVisibility(View.VISIBLE);
                    } else {
                        if (userMessages.getStatus() == 0) {
                            btn_ShareDetails.setVisibility(View.VISIBLE);
                            btn_ShareDetails.setText("I'M INTERESTED");
                        } else if (userMessages.getStatus() == 1) {
                            btn_ShareDetails.setVisibility(View.VISIBLE);
                            btn_ShareDetails.setText("CONFIRM");
                        } else if (userMessages.getStatus() == 2) {
                            btn_ShareDetails.setVisibility(View.GONE);
                        }
                    }

                    // A new adapter is built on each refresh from the reply list, the viewer's id,
                    // the sender's id and the message id.
                    listView.setAdapter(new ReplyAdapter(context, userMessages.getMessageReplies(), loginRes.getUserId(), userMessages.getSenderId(), MessageId));
                    // Sender name, date, message text and profile picture must be non-null, since
                    // each is dereferenced.
                    tv_user_name.setText(userMessages.getSenderName().toString());
                    tv_send_date.setText(userMessages.getSentOnStr().toString());
                    tv_send_message.setText(userMessages.getMessage().toString());

                    String url;

                    // A value containing "https:" is used whole; otherwise it is appended to
                    // ImageBaseURL, so "a.png" becomes ImageBaseURL + "a.png".
                    if (userMessages.getProfilePic().contains("https:"))
                        url = userMessages.getProfilePic();
                    else
                        url = AppConstant.ImageBaseURL + userMessages.getProfilePic();

                    Picasso.with(context).load(url).into(user_image);
                } else {
                    // Reached when a response left userMessages null.
                    Toast.makeText(MessageReplyActivity.this, "No message to display", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    public class MessageReplyAsync extends AsyncTask {
        private ProgressDialog statusDialog;
        private Context context;
        private String CallingFor;

        public MessageReplyAsync(Context activity, String callingFor) {
            context = activity;
            CallingFor = callingFor;
        }

        @Override
        protected void onPreExecute() {
            // Only the first load hides the content; the button-triggered requests run with the
            // screen still visible.
            if (CallingFor.equalsIgnoreCase("MessageById")) {
                mainRootLayout.setVisibility(View.GONE);
                messageReply_ProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object doInBackground(Object... args) {
            WebHelper webHelper = new WebHelper();
            // args[0] is the request URL and args[1] the second argument, which is empty for every
            // call here.
            String resJSON = webHelper.executeAPI(args[0].toString(), args[1].toString(), context);
            try {
                // WebHelper.code is a static value read after the call. Non-200 toasts the
                // response text, and 200 with a null body toasts GsonHelper.RtnMessage. Neither
                // case touches userMessages.
                if (WebHelper.code == 200) {
                    if (resJSON != null) {
                        if (CallingFor.equalsIgnoreCase("MessageById")) {

                            userMessages = (MessageSent) GsonHelper.convertFromJSON(resJSON, MessageSent.class);
                            RefreshScreen();
                        } else if (CallingFor.equalsIgnoreCase("ShareContactDetail")) {
                            // The toast is queued before parsing, so it appears even if the parse
                            // below throws.
                            ShowMessage("Contact details shared Successfully");
                            userMessages = (MessageSent) GsonHelper.convertFromJSON(resJSON, MessageSent.class);
                            RefreshScreen();
                        } else if (CallingFor.equalsIgnoreCase("DonorStatus")) {
                            userMessages = (MessageSent) GsonHelper.convertFromJSON(resJSON, MessageSent.class);
                            RefreshScreen();
                        }
                    } else
                        ShowMessage(GsonHelper.RtnMessage);
                } else
                    ShowMessage(resJSON);

            } catch (Exception e) {
                // On a parse failure the screen keeps its previous content; a failed first load
                // says so.
                e.printStackTrace();
                if (CallingFor.equalsIgnoreCase("MessageById"))
                    ShowMessage("No message to display");
            }

            return null;
        }

        public void onProgressUpdate(Object... args) {

        }

        @Override
        public void onPostExecute(Object result) {
            // Restores the content for the first load only. The RefreshScreen runnable was posted
            // from doInBackground before this runs, so the data is already queued ahead of the
            // reveal.
            if (CallingFor.equalsIgnoreCase("MessageById")) {
                messageReply_ProgressBar.setVisibility(View.GONE);
                mainRootLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void ShowMessage(final String messsage) {
        // Posts to the UI thread because it is called from doInBackground.
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, messsage, Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }
}
