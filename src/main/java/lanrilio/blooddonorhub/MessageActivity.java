/*
 * Shows one message whose sender, text, date, picture and title arrive through static fields that
 * the caller must fill before starting the activity. onCreate reads the logged-in user's saved
 * login response and binds the views. It then starts a MessageAsync tagged "SetDeails". That task
 * hides the content behind a progress bar and does no background work for this tag. On completion
 * it calls SetDetails on the UI thread and reveals the content. The static active flag tracks
 * whether the screen is between start and stop.
 */
package lanrilio.blooddonorhub;

import Helper.AppConstant;
import Helper.AppSettings;
import Helper.GsonHelper;
import Helper.MySharedPreferences;
import Helper.SessionManager;
import Helper.WebHelper;

import Model.LoginRes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

public class MessageActivity extends AppCompatActivity {
    /**
     * True from onStart or onResume until onStop or onDestroy, and readable by other classes
     * without an instance.
     */
    public static boolean active = false;

    private Context context;
    private LinearLayout mainRootLayout;
    public SessionManager session;
    private ProgressBar message_ProgressBar;
    TextView tv_UserName, tv_MessageDate, tv_Message, tv_UserId;
    ImageView img_profilePic;
    private MySharedPreferences mySharedPreferences;
    private LoginRes loginRes;
    String my_user_Id;
    /**
     * Static handoff fields: each launch shows whatever values they last held, so a caller sets
     * all of them before starting the activity.
     */
    public static String UserId;
    public static String UserPic;
    public static String UserName;
    public static String Message;
    public static String MessageDate;
    public static String Title;
    public static String MessageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Title must be non-null here, or onCreate throws before any view is bound.
        setTitle(Title.toString());

        context = this;
        mySharedPreferences = new MySharedPreferences(context);
        GsonHelper.Initialize();
        message_ProgressBar = (ProgressBar) findViewById(R.id.MessageProgressBar);
        mainRootLayout = (LinearLayout) findViewById(R.id.MessageRootLayout);
        // The saved login JSON supplies the user id; if parsing yields null, the next line throws.
        loginRes = GsonHelper.gson.fromJson(mySharedPreferences.readPreferences(AppConstant.LoginRes_KEY), LoginRes.class);
        my_user_Id = String.valueOf(loginRes.getUserId());
        img_profilePic = (ImageView) findViewById(R.id.profilePic_round);
        tv_UserName = (TextView) findViewById(R.id.lblUserName);
        tv_Message = (TextView) findViewById(R.id.txtMsg);
        tv_MessageDate = (TextView) findViewById(R.id.tvMessageDate);

        // Started only after every view is bound, since onPostExecute writes into them.
        new MessageActivity.MessageAsync(context, "SetDeails").execute();
    }

    @Override
    public void onBackPressed() {
        // With a stored user id the back press behaves normally; without one the user is sent to
        // HomeActivity and this screen is not finished.
        SessionManager session = new SessionManager(getApplicationContext());
        String user_Id = session.getUserDetails().get(SessionManager.KEY_USER_ID);

        if (user_Id != null) {
            super.onBackPressed();
        } else {
            Intent i = new Intent(this, HomeActivity.class);
            startActivity(i);
        }
    }


    public void SetDetails() {
        tv_UserName.setText(UserName);
        tv_MessageDate.setText(MessageDate);
        tv_Message.setText(Message);

        // The default picture goes in first and stays until the loaded one replaces it.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.profile);
        img_profilePic.setImageBitmap(icon);

        String url;
        // A value containing "https:" is used as a full URL, and anything else is a relative path:
        // "p.jpg" becomes ImageBaseURL + "p.jpg". UserPic must be non-null.
        if (UserPic.contains("https:"))
            url = UserPic;
        else
            url = AppConstant.ImageBaseURL + UserPic;

        Picasso.with(this.context).load(url).noPlaceholder().into(img_profilePic);

        AppSettings.TVOnlyFontStyle(tv_UserName);
        AppSettings.TVOnlyFontStyle(tv_MessageDate);
        AppSettings.TVOnlyFontStyle(tv_Message);

    }

    /**
     * Goes to HomeActivity and finishes this screen, so back does not return here.
     */
    public void Share(View view) {
        Intent intent = new Intent(this.context, HomeActivity.class);
        this.context.startActivity(intent);
        finish();
    }

    public class MessageAsync extends AsyncTask {
        private ProgressDialog statusDialog;
        private Context context;
        private String CallingFor;

        public MessageAsync(Context activity, String callingFor) {
            context = activity;
            CallingFor = callingFor;
        }

        @Override
        protected void onPreExecute() {
            // Only the "SetDeails" load swaps the content for the progress bar, and onPostExecute
            // reverses it.
            if (CallingFor.equalsIgnoreCase("SetDeails")) {
                mainRootLayout.setVisibility(View.GONE);
                message_ProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object doInBackground(Object... args) {
            // The "SetDeails" tag skips this branch and returns null at once. Here args[0] is the
            // URL and args[1] the second argument to executeAPI.
            if (CallingFor.equalsIgnoreCase("ShareContactDetail")) {
                WebHelper webHelper = new WebHelper();
                String resJSON = webHelper.executeAPI(args[0].toString(), args[1].toString(), context);
                try {
                    // WebHelper.code is a static value read after the call. A non-200 status
                    // toasts the raw response text, and a 200 with no body toasts
                    // GsonHelper.RtnMessage.
                    if (WebHelper.code == 200) {
                        if (resJSON != null) {
                            if (CallingFor.equalsIgnoreCase("ShareContactDetail")) {

                                // ShowMessage posts the toast to the UI thread because
                                // doInBackground runs off it.
                                ShowMessage("Contact details shared Succesfully");
                                finish();
                            }
                        } else
                            ShowMessage(GsonHelper.RtnMessage.toString());
                    } else
                        ShowMessage(resJSON);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        public void onProgressUpdate(Object... args) {

        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the UI thread, so SetDetails can touch the views directly.
            if (CallingFor.equalsIgnoreCase("SetDeails")) {
                SetDetails();
                message_ProgressBar.setVisibility(View.GONE);
                mainRootLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    public void ShowMessage(final String messsage) {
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
