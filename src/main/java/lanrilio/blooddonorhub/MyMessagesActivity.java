/*
 * Shows the signed-in user's message list, their name and their picture, and opens a reply screen
 * when a message is tapped. onCreate reads the stored login JSON to get the user id, builds the
 * messages URL and starts MyMessagesAsync. That task hides the root layout behind a progress bar
 * and fetches and parses the response off the UI thread. It then posts the list, the click
 * handling and the header fill back to the UI thread. The tapped message's id reaches
 * MessageReplyActivity through that class's static MessageId field, which is set just before
 * startActivity.
 */
package lanrilio.blooddonorhub;

import Adapter.MyMessageAdapter;

import Helper.AppConstant;
import Helper.GsonHelper;
import Helper.MySharedPreferences;
import Helper.WebHelper;

import Model.APIResult;
import Model.LoginRes;
import Model.MyMessages;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

public class MyMessagesActivity extends AppCompatActivity {

    /**
     * Static, so one value is shared by all instances and can be read without one; it is true from
     * onStart/onResume until onStop/onDestroy.
     */
    public static boolean active = false;

    private MySharedPreferences mySharedPreferences;
    private LoginRes loginRes;
    /**
     * Set on the worker thread and read by the UI-thread runnable and by the click listener, which
     * both run after it is assigned.
     */
    private MyMessages myMessagesRes;

    private Context context;
    /**
     * Kept as a string for the query string, and parsed back to a long for the adapter.
     */
    private String user_Id;

    private ListView listView;
    private TextView tv_user_name;

    private TextView tv_no_msg;

    private ProgressBar myMessage_ProgressBar;
    private LinearLayout mainRootLayout;

    private ImageView user_image;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_messages);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("Messages");

        context = this;
        user_image=(ImageView) findViewById(R.id.profilePic_round);

        listView = (ListView) findViewById(R.id.lv_message);

        tv_user_name=(TextView) findViewById(R.id.lblUserName);
        tv_no_msg=(TextView)findViewById(R.id.textmsg);
        mySharedPreferences = new MySharedPreferences(context);
        GsonHelper.Initialize();

        //Loading Controls
        myMessage_ProgressBar = (ProgressBar) findViewById(R.id.myMessageProgressBar);
        mainRootLayout = (LinearLayout) findViewById(R.id.myMessageRootLayout);

        // This screen needs a login stored as JSON under LoginRes_KEY; if it is missing, fromJson
        // yields null and getUserId on the next line throws.
        loginRes=GsonHelper.gson.fromJson(mySharedPreferences.readPreferences(AppConstant.LoginRes_KEY), LoginRes.class);
        user_Id = String.valueOf(loginRes.getUserId());

            // Example: with user id 42, the request goes to BaseURL + UserMessagesAPI +
            // "?userid=42".
            String URL = AppConstant.BaseURL + AppConstant.UserMessagesAPI+"?userid="+user_Id;
            // The first element becomes the URL given to WebHelper.executeAPI, and the second
            // element becomes its second argument, which is empty here.
            String params[] = { URL, "" };
            new MyMessagesAsync(context, "UserMessages").execute(params);



    }



    /**
     * Every menu item closes the screen, not only the up arrow; returning true marks the event as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        finish();
        return true;
    }


    /**
     * The toast is posted to the UI thread, so doInBackground can call this directly from the
     * worker.
     */
    public void ShowMessage(final String messsage) {
        runOnUiThread(new Runnable() {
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

    /**
     * CallingFor selects the behaviour, and only "UserMessages" toggles the progress bar and
     * parses the body; any other value still runs the request and shows errors.
     */
    public class MyMessagesAsync extends AsyncTask<Object, Object, Object> {
        private ProgressDialog statusDialog;
        private Context context;
        private WebHelper webHelper;
        private String resJSON;
        private APIResult apiResult;
        private String CallingFor;

        public MyMessagesAsync(Context activity, String callingFor){
            this.context = activity;
            this.CallingFor = callingFor;
        }

        @Override
        protected void onPreExecute() {
            // Hides the content and shows the spinner. onPostExecute reverses this, and because
            // doInBackground catches its exceptions and returns normally, the reverse also runs
            // after a failure.
            if (CallingFor.equalsIgnoreCase("UserMessages")){
                mainRootLayout.setVisibility(View.GONE);
                myMessage_ProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object doInBackground(Object... args) {
            publishProgress("Loading...");
            webHelper = new WebHelper();
            // The branch below is chosen by the static WebHelper.code, read after this call
            // returns, not by this return value.
            String resJSON = webHelper.executeAPI(args[0].toString(), args[1].toString(),context);
            try {
                switch ((int)WebHelper.code) {
                    case 200:
                        if (resJSON != null) {
                            if (CallingFor.equalsIgnoreCase("UserMessages")) {
                                myMessagesRes = (MyMessages) GsonHelper.convertFromJSON(resJSON, MyMessages.class);
                                // This runnable is queued on the UI thread before onPostExecute,
                                // so the list is filled before the progress bar hides.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // A non-null list, even an empty one, takes this branch,
                                        // so the no-messages text appears only when parsing failed
                                        // or the list field is null.
                                        if (myMessagesRes != null && myMessagesRes.getUserMessages() != null) {
                                            listView.setAdapter(new MyMessageAdapter(context, myMessagesRes.getUserMessages(), Long.parseLong(user_Id)));

                                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    // Position indexes the same list that was handed to
                                                    // the adapter, and the id must be in the static
                                                    // field before startActivity.
                                                    MessageReplyActivity.MessageId = String.valueOf(myMessagesRes.getUserMessages().get(position).getMessageId());
                                                    Intent intent = new Intent(context, MessageReplyActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);

                                                }
                                            });
                                        } else {
                                            tv_no_msg.setVisibility(View.VISIBLE);
                                            listView.setVisibility(View.GONE);
                                        }


                                    // A body that did not parse has no name or image either, and
                                    // a missing image leaves the layout's default picture.
                                    if (myMessagesRes == null)
                                        return;
                                    tv_user_name.setText(myMessagesRes.getUserName());
                                    if (myMessagesRes.getUserImage() == null)
                                        return;

                                    String url;
                                    // Example: a value containing "https:" is used as it stands,
                                    // while "p.jpg" becomes ImageBaseURL + "p.jpg".
                                    if(myMessagesRes.getUserImage().contains("https:")){
                                        url=myMessagesRes.getUserImage();
                                    }
                                    else {
                                        url = AppConstant.ImageBaseURL + myMessagesRes.getUserImage();
                                    }
                                    Picasso.with(context).load(url).into(user_image);

                                    }
                                });
                            }
                        } else {
                            // A 200 status with a null body shows GsonHelper.RtnMessage instead.
                            ShowMessage(GsonHelper.RtnMessage);
                        }
                        break;
                    default:
                        // Any non-200 status shows the raw response text as the toast.
                        ShowMessage(resJSON);
                        break;
                }
            } catch (Exception e) {
                // Exceptions are only logged; the task still completes normally and the layout is
                // restored.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Empty, so the "Loading..." published above has no visible effect.
         */
        @Override
        public void onProgressUpdate(Object... values) {
        }

        @Override
        public void onPostExecute(Object result) {
            if (CallingFor.equalsIgnoreCase("UserMessages")){
                myMessage_ProgressBar.setVisibility(View.GONE);
                mainRootLayout.setVisibility(View.VISIBLE);
            }
        }

    }
}
