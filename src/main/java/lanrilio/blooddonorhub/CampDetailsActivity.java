/*
 * Shows one blood donation camp and lets the user act on it. onCreate reads the logged-in user
 * from shared preferences and the device position, then posts a details request for the static
 * mCampId. CampDetailActivityAsync stores the parsed reply in campDetailsRes and calls
 * setAllDetails on the UI thread. setAllDetails fills the header, sets the attend button from the
 * user's status, and builds the list adapters and a two-tab pager whose fragments read those
 * adapters through static fields. The attend button and the send-message dialog post further
 * requests through the same task, told apart by a tag string.
 */
package lanrilio.blooddonorhub;

import Adapter.CampDonorsAdapter;
import Adapter.CampMessgesAdapter;

import Helper.AppConstant;
import Helper.GPSTracker;
import Helper.GsonHelper;
import Helper.MySharedPreferences;
import Helper.WebHelper;

import Model.APIResult;
import Model.AllUserMsg;
import Model.CampDetailReq;
import Model.CampDetailsRes;
import Model.ConfirmDonationReq;
import Model.InterestedToAttendReq;
import Model.LoginRes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

public class CampDetailsActivity extends AppCompatActivity {
    public LoginRes mLoginRes;
    private Toolbar mCampToolbar;
    private Context mContext;
    private ProgressBar campDetail_ProgressBar;
    private LinearLayout mainRootLayout;
    private ShareDialog shareDialog;

    private GPSTracker gps;
    private String[] campDetail = new String[5];
    /**
     * Read by onCreate and by the attend requests, and no intent extra is read, so callers must
     * set it before starting this activity.
     */
    public static int mCampId;
    private MySharedPreferences mySharedPreferences;
    /**
     * Static and null by default; written only when the tracker can get a location and its getters
     * do not throw, so a request may carry null or a position left by an earlier instance.
     */
    public static Double mDbl_latitude;
    public static Double mDbl_longitude;

    private ImageView Camp_Image;
    private TextView CampOn_Date;
    private ImageButton btn_FB_Share;
    private CampDonorsAdapter campDonorsAdapter;
    private CampMessgesAdapter campMessgesAdapter;
    private TextView Camp_name;
    private TextView Camp_Address;
    private Button btn_Attend;

    /**
     * Null until the first successful reply; the share and send-message handlers return early
     * while it is null. It is written on the background thread and read on the UI thread.
     */
    private CampDetailsRes campDetailsRes;
    private int REQUEST_CODE_GPS = 1;
    private ImageView mCampSendImage;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camp_details);
        mContext = this;
        mCampToolbar = (Toolbar) findViewById(R.id.Camptoolbar);
        setSupportActionBar(mCampToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        campDetail_ProgressBar = (ProgressBar) findViewById(R.id.CD_ProgressBar);

        mainRootLayout = (LinearLayout) findViewById(R.id.myCD_RootLayout);

        shareDialog = new ShareDialog(this);

        gps = new GPSTracker(this);

        // check if GPS enabled
        if (gps.canGetLocation()) {
            // If a getter throws, the trace is printed and both coordinates keep their previous
            // static values.
            try {

                mDbl_latitude = gps.getLatitude();
                mDbl_longitude = gps.getLongitude();

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        mySharedPreferences = new MySharedPreferences(mContext);
        // Must run before GsonHelper.gson is used on the next line.
        GsonHelper.Initialize();
        // Every later request casts this user's id to int.
        mLoginRes = GsonHelper.gson.fromJson(mySharedPreferences.readPreferences(AppConstant.LoginRes_KEY), LoginRes.class);

        mCampSendImage = (ImageView) findViewById(R.id.camp_send_Msg_button);
        Camp_Image = (ImageView) findViewById(R.id.campImage_round);
        Camp_name = (TextView) findViewById(R.id.tv_camp_name);
        CampOn_Date = (TextView) findViewById(R.id.tvCampOnDate);
        Camp_Address = (TextView) findViewById(R.id.txtCampAddress);
        btn_Attend = (Button) findViewById(R.id.btnAttend);
        btn_FB_Share = (ImageButton) findViewById(R.id.btn_fbShare);

        mViewPager = (ViewPager) findViewById(R.id.container);

        CampDetailReq campDetailReq = new CampDetailReq();
        campDetailReq.setCampId(mCampId);
        campDetailReq.setLatitude(mDbl_latitude);
        campDetailReq.setLongitude(mDbl_longitude);
        campDetailReq.setUserId((int) mLoginRes.getUserId());
        // The details request sends status 0, while the confirmation request below sends 2.
        campDetailReq.setStatus(0);

        String URL = AppConstant.BaseURL + AppConstant.CampDetailsAPI;
        String reqJson = GsonHelper.convertToJSON(campDetailReq);

        String[] params = new String[]{URL, reqJson};
        // The tag picks the branch taken in onPreExecute, doInBackground and onPostExecute;
        // params[0] is the URL and params[1] the JSON body.
        new CampDetailActivityAsync(mContext, "CampDetails").execute(params);


        mCampSendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 sendMsgToAllUser();
            }
        });
        btn_FB_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ShareDialog.canShow(ShareLinkContent.class)) {

                    // The share description is built from the loaded camp fields, so nothing is
                    // shared before they arrive.
                    if (campDetailsRes == null)
                        return;

                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("http://camps.example"))
                            .setImageUrl(Uri.parse("http://camps.example/Images/share.png"))
                            .setContentTitle("Upcoming Blood Donation Camp, Click to Attend")
                            .setQuote("Upcoming Blood Donation Camp, Visit us to attend")
                            .setContentDescription(campDetailsRes.getCampName() + ", " + campDetailsRes.getCampAddress() + ", " + campDetailsRes.getCampOnDateStr() + ".")
                            .build();

                    shareDialog.show(content);

                }

            }
        });

        btn_Attend.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // The button's text is its state: a label of exactly "I'M INTERESTED" sends an
                // interest request, and "CONFIRM" (set by setAllDetails when status is 1) sends a
                // confirmation. Any other text does nothing.
                if (btn_Attend.getText().equals("I'M INTERESTED")) {

                    InterestedToAttendReq interestedToAttendReq = new InterestedToAttendReq();
                    interestedToAttendReq.setCampId(mCampId);
                    interestedToAttendReq.setLatitude(mDbl_latitude);
                    interestedToAttendReq.setLongitude(mDbl_longitude);
                    interestedToAttendReq.setUserId((int) mLoginRes.getUserId());

                    String URL = AppConstant.BaseURL + AppConstant.InterestedToAttendAPI;
                    String reqJson = GsonHelper.convertToJSON(interestedToAttendReq);

                    String[] params = new String[]{URL, reqJson};
                    // The reply is parsed as a full CampDetailsRes and redrawn through
                    // setAllDetails, the same as the initial load.
                    new CampDetailActivityAsync(mContext, "InterestedToAttend").execute(params);


                } else if (btn_Attend.getText().equals("CONFIRM")) {

                    //confirmation request async


                    ConfirmDonationReq confirmDonationReq = new ConfirmDonationReq();
                    confirmDonationReq.setCampId(mCampId);
                    confirmDonationReq.setLatitude(mDbl_latitude);
                    confirmDonationReq.setLongitude(mDbl_longitude);
                    confirmDonationReq.setUserId((int) mLoginRes.getUserId());
                    // Confirmation sends status 2, unlike the status 0 of the details request.
                    confirmDonationReq.setStatus(2);


                    String URL = AppConstant.BaseURL + AppConstant.ConfirmDonationForCampAPI;
                    String reqJson = GsonHelper.convertToJSON(confirmDonationReq);

                    String[] params = new String[]{URL, reqJson};
                    new CampDetailActivityAsync(mContext, "ConfirmDonation").execute(params);

                }
            }
        });
    }

    /**
     * Opens a dialog prefilled with the camp's name, date and address. Send posts the edited text
     * as an AllUserMsg, with ids converted to strings, and dismisses the dialog; the close icon
     * and Cancel only dismiss it.
     */
    private void sendMsgToAllUser() {

        // camp details are not loaded yet
        if (campDetailsRes == null)
            return;

        final Dialog dialogue = new Dialog(mContext);
        dialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogue.setContentView(R.layout.dialog_camp_sendmsg);

        final ImageView campmsgcancel = (ImageView) dialogue.findViewById(R.id.close_campmsg);
        Button btnSend = (Button) dialogue.findViewById(R.id.campbuttonSend);
        Button btnCancel = (Button) dialogue.findViewById(R.id.campbuttonCancel);
        final EditText etcampMsg = (EditText) dialogue.findViewById(R.id.evcampMessage);
        // The user can edit this draft before sending; Send reads whatever the field holds at
        // click time.
        etcampMsg.setText("Hi, \n" +
                campDetailsRes.getCampName() + "\t is going to be held on \t" + campDetailsRes.getCampOnDateStr() + "\tlocation" + campDetailsRes.getCampAddress());


        btnSend

                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Any exception while building the request is shown in a toast, and the
                        // dialog is still dismissed below.
                        try {


                            AllUserMsg userMsg = new AllUserMsg();
                            userMsg.setCampId(String.valueOf(campDetailsRes.getCampId()));
                            Log.d("CampId", "id" + campDetailsRes.getCampId());
                            userMsg.setTitle(campDetailsRes.getCampName().toString());
                            Log.d("title", "t" + campDetailsRes.getCampName());
                            userMsg.setMessage(etcampMsg.getText().toString());
                            Log.d("msg", "m" + etcampMsg.getText().toString());
                            userMsg.setUserId(String.valueOf(mLoginRes.getUserId()));
                            Log.d("Userid", "a" + mLoginRes.getUserId());

                            String reqJson = GsonHelper.convertToJSON(userMsg);
                            String URL = AppConstant.BaseURL + AppConstant.NotifyConfirmDoners;
                            String[] params = new String[]{URL, reqJson};
                            // With the "SendMsgToUsers" tag, doInBackground matches none of its
                            // branches, so the reply is not parsed; onPostExecute then restarts
                            // this screen.
                            new CampDetailActivityAsync(mContext, "SendMsgToUsers").execute(params);

                        } catch (Exception ex) {
                            Toast.makeText(mContext, "Error" + ex.toString(), Toast.LENGTH_SHORT).show();

                        }
                        dialogue.dismiss();
                    }
                });

        campmsgcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogue.dismiss();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogue.dismiss();
            }
        });


        dialogue.setTitle("Send Message");
        dialogue.show();
    }

    /**
     * Every menu item, including the toolbar's up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Must run on the UI thread with campDetailsRes non-null; both async callers check for null
     * first.
     */
    public void setAllDetails() {
        String url = AppConstant.CampImageBaseURL
                + campDetailsRes.getCampImage();
        Picasso.with(mContext).load(url).into(Camp_Image);
        Camp_name.setText(campDetailsRes.getCampName());
        CampOn_Date.setText(campDetailsRes.getCampOnDateStr());
        Camp_Address.setText(campDetailsRes.getCampAddress());

        // The button shows only when status is at most 1 and the user did not create the camp. For
        // example, status 1 from another user's camp shows "CONFIRM", while status 2 or the
        // creator's own camp hides it. Status 0 keeps the current label, and a negative status
        // leaves visibility unchanged.
        if (campDetailsRes.getCurrentUserStatus() <= 1 && campDetailsRes.getCreatedBy() != mLoginRes.getUserId()) {
            if (campDetailsRes.getCurrentUserStatus() == 0) {
                btn_Attend.setVisibility(View.VISIBLE);
            } else if (campDetailsRes.getCurrentUserStatus() == 1) {
                btn_Attend.setVisibility(View.VISIBLE);
                btn_Attend.setText("CONFIRM");
            }
        } else {
            btn_Attend.setVisibility(View.INVISIBLE);
        }


        // An adapter is rebuilt only for a non-empty list; when a list is empty, the field keeps
        // whatever adapter it held before.
        if (campDetailsRes.getDonors().size() > 0) {
            campDonorsAdapter = new CampDonorsAdapter(mContext, campDetailsRes.getDonors());
        }
        if (campDetailsRes.getMessages().size() > 0) {
            campMessgesAdapter = new CampMessgesAdapter(mContext, campDetailsRes.getMessages());
        }


        // A new pager adapter is created on each call. Its getItemPosition returns POSITION_NONE,
        // so the fragments are rebuilt and pick up the current adapters.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mSectionsPagerAdapter.notifyDataSetChanged();

        // The tab labels come from getPageTitle.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);


    }

    /**
     * Raw AsyncTask taking a URL and a JSON body as Objects. CallingFor selects the behaviour:
     * "CampDetails" also toggles the progress bar, and "SendMsgToUsers" restarts the activity when
     * done.
     */
    public class CampDetailActivityAsync extends AsyncTask {

        private Context context;
        private APIResult apiResult;
        private WebHelper webHelper;
        private String CallingFor;
        private String resJSON;

        public CampDetailActivityAsync(Context activity, String callingFor) {
            this.context = activity;
            this.CallingFor = callingFor;
        }

        @Override
        protected void onPreExecute() {
            // Only the initial load hides the content behind the spinner; button actions run
            // without it.
            if (CallingFor.equalsIgnoreCase("CampDetails")) {
                mainRootLayout.setVisibility(View.GONE);
                campDetail_ProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            webHelper = new WebHelper();
            String resJSON = webHelper.executeAPI(params[0].toString(), params[1].toString(), context);

            try {
                // WebHelper.code is a static status read after the call. Only 200 is parsed; any
                // other status shows the raw response text in a toast.
                if (WebHelper.code == 200) {
                    // A branch runs only when the return code is 0; any other code is dropped
                    // without feedback.
                    apiResult = (APIResult) GsonHelper.convertToAPIResult(resJSON);
                    if (CallingFor.equalsIgnoreCase("CampDetails")
                            && apiResult.getRtnCode() == 0) {

                        // Assigned on the background thread; the posted Runnable rechecks it on
                        // the UI thread before redrawing.
                        campDetailsRes = (CampDetailsRes) GsonHelper
                                .convertFromJSON(resJSON,
                                        CampDetailsRes.class);


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (campDetailsRes != null)
                                    setAllDetails();
                            }
                        });
                    } else if (CallingFor.equalsIgnoreCase("InterestedToAttend")
                            && apiResult.getRtnCode() == 0) {

                        // The server's reply to an interest request is expected in the same shape
                        // as the camp details.
                        campDetailsRes = (CampDetailsRes) GsonHelper
                                .convertFromJSON(resJSON,
                                        CampDetailsRes.class);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (campDetailsRes != null)
                                    setAllDetails();
                            }
                        });
                    } else if (CallingFor.equalsIgnoreCase("ConfirmDonation")
                            && apiResult.getRtnCode() == 0) {

                        // The reply to a confirmation is parsed the same way, so the button label
                        // and lists refresh from it.
                        campDetailsRes = (CampDetailsRes) GsonHelper
                                .convertFromJSON(resJSON,
                                        CampDetailsRes.class);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (campDetailsRes != null)
                                    setAllDetails();
                            }
                        });
                    }


                } else {

                    ShowMessage(resJSON);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Object... values) {

        }

        @Override
        public void onPostExecute(Object result) {

            // Runs on the UI thread. The spinner is hidden even when loading failed, which leaves
            // the layout empty.
            if (CallingFor.equalsIgnoreCase("CampDetails")) {
                campDetail_ProgressBar.setVisibility(View.GONE);
                mainRootLayout.setVisibility(View.VISIBLE);

            } else if (CallingFor.equals("SendMsgToUsers")) {

                // Once a message send finishes, a fresh copy of this screen replaces this one. It
                // reloads the camp through the same static id.
                Intent intent = new Intent(CampDetailsActivity.this, CampDetailsActivity.class);
                startActivity(intent);
                finish();

            }
        }

    }

    /**
     * Posts to the UI thread, so it can be called from doInBackground.
     */
    public void ShowMessage(final String messsage) {
        CampDetailsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, messsage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Static, so all instances share them, and each newInstance call overwrites them. Every
         * tab therefore shows the adapters passed most recently, and fragments the system
         * recreates on its own may find null here and show the empty text.
         */
        private static CampDonorsAdapter campDonorsAdapter;
        private static CampMessgesAdapter campMessgesAdapter;

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, CampDonorsAdapter campDAdapter, CampMessgesAdapter campMAdapter) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            campDonorsAdapter = campDAdapter;
            campMessgesAdapter = campMAdapter;
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main2, container, false);
            ListView listView = (ListView) rootView.findViewById(R.id.lv_donors_items);
            TextView noItems = (TextView) rootView.findViewById(R.id.txtNoItems);
            // Section 1 lists donors and section 2 lists messages; any other number leaves both
            // views as inflated.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {

                // A missing or empty adapter shows the placeholder text instead of the list.
                if (campDonorsAdapter != null && campDonorsAdapter.campDonorsList.size() > 0) {
                    noItems.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(campDonorsAdapter);

                } else {
                    listView.setVisibility(View.GONE);
                    noItems.setVisibility(View.VISIBLE);
                    noItems.setText("No Interested Attendees Yet");
                }
            } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {

                if (campMessgesAdapter != null && campMessgesAdapter.messagesList.size() > 0) {
                    noItems.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(campMessgesAdapter);
                } else {

                    listView.setVisibility(View.GONE);
                    noItems.setVisibility(View.VISIBLE);
                    noItems.setText("No Messages(s) Available Yet");
                }
            }

            return rootView;
        }
    }


    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pager position 0 becomes section 1 and position 1 becomes section 2.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class).
            return PlaceholderFragment.newInstance(position + 1, campDonorsAdapter, campMessgesAdapter);
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Makes every notifyDataSetChanged rebuild all pages rather than reuse old fragments.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 get a null title.
            String title = null;
            switch (position) {
                case 0:
                    title = "USER(S)";
                    break;
                case 1:
                    title = "MESSAGE(S)";
                    break;
            }
            return title;
        }
    }
    /**
     * Recomputes active from the count, so it stays true while any other instance is still
     * started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = started > 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Example: with two instances started, the first stop leaves started at 1 and active true;
        // the second leaves 0 and false.
        active = --started > 0;
    }

    /**
     * Static, so other classes can read it. It is true while any instance is between onStart and
     * onStop; started counts those instances.
     */
    public static boolean active = false;
    private static int started;

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the flag without touching the count.
        active = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Must pair with the decrement in onStop to keep the count accurate.
        started++;
        active = true;
    }
}
