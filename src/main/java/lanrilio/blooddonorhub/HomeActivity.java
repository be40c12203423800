/*
 * Runs the app's home screen: a map with a navigation drawer where the user searches nearby blood
 * donors and donation camps, messages the donors found, and opens profile, messages, sharing and
 * logout. onCreate reads the stored login, checks connectivity and GPS, and starts a first search.
 * onMapReady keeps the map, and onResume repeats the search on every return after the first. Each
 * search turns a request object into JSON and hands it to the inner HomeActivityAsync task, which
 * stores the results in list_Donor and list_DonationCamps and redraws the map on the UI thread.
 * Markers carry their data in a comma-separated title whose fifth field indexes back into those
 * lists, so the drawing code and the click code must agree on that layout.
 */
package lanrilio.blooddonorhub;

import Adapter.CustomSpinnerAdapter;

import Helper.AppConstant;
import Helper.AppSettings;
import Helper.GPSTracker;
import Helper.GsonHelper;
import Helper.MySharedPreferences;
import Helper.SessionManager;
import Helper.Utility;
import Helper.WebHelper;

import Model.APIResult;
import Model.DonationCampRes;
import Model.Donor;
import Model.LoginRes;
import Model.SearchDonationCampReq;
import Model.SearchDonorRes;
import Model.SearchInput;
import Model.SendMessageToAll;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.splunk.mint.Mint;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own drawer-item listener, its own Google API connection-failure listener and
 * its own map-ready callback. A null loginRes marks a guest, and wherever an action needs an
 * account the guest gets the same login-required dialog instead.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    /**
     * Assigned to this partway through onCreate. Dialogs, toasts, Picasso loads and the async
     * tasks all use it, so code that runs before that assignment sees null.
     */
    protected Context context;
    /**
     * Static visibility flag: it becomes true in onStart and onResume and false in onStop and
     * onDestroy.
     */
    public static boolean active = false;
    public boolean isInternetPreset = false;
    public SessionManager session;
    /**
     * Back-press state: the first press only sets it and shows a hint, and the press after that
     * leaves the screen.
     */
    public boolean flag = false;
    /**
     * Last coordinates read from the GPS tracker. The drawer searches and onResume refresh them,
     * while showSearchDialog reuses whatever they hold at that moment.
     */
    public Double dbl_latitude;
    public Double dbl_longitude;
    Utility utility;
    /**
     * Shared scratch values for the latest search: the endpoint URL, the blood group index and the
     * user id sent as serachBy. onCreate, the drawer items and onResume overwrite them before each
     * call.
     */
    String URL;
    int bgId, serachBy;
    /**
     * Connectivity result used by the drawer's profile item. onCreate declares a local variable of
     * the same name, so its check does not touch this field.
     */
    boolean mobileNwInfo = false;
    private GoogleSignInOptions gso;
    private ImageView loggedInUserImg;
    private TextView loggedInUserName;
    private GoogleApiClient mGoogleApiClient;
    private ImageView sendMsg_button;
    private LoginRes loginRes;
    private GPSTracker gps;
    /**
     * Id sent as the searcher for guests. It is set to 99999 only when no stored login exists, so
     * in every other case it keeps the default 0.
     */
    private long GuestUid;
    /**
     * Donors from the most recent donor search. The async task replaces the whole list, and a
     * donor marker's position field is an index into it.
     */
    private List<Donor> list_Donor = new ArrayList<Donor>();
    /**
     * Camps from the most recent search that returned camps. A camp marker's position field
     * indexes this list, so it must not be replaced between drawing and clicking without the
     * markers being redrawn.
     */
    private List<DonationCampRes> list_DonationCamps = new ArrayList<DonationCampRes>();
    /**
     * Lets onResume skip its refresh on the first resume, because onCreate has already started a
     * search at that point.
     */
    private boolean firstTime = true;
    private MySharedPreferences mySharedPreferences;
    private TextView appVersion;
    private Toolbar toolbar;
    private FloatingActionButton fabSearchDonors;
    private FloatingActionButton fabAddCamps;
    private Context mContext;
    private BitmapDescriptor icon;
    private int REQUEST_CODE_GPS = 1;
    /**
     * Index 0 is a spinner prompt and indexes 1 to 8 are blood-group labels. Search code uses a
     * blood group id directly as an index here to get the label, so index 6 yields "O-".
     */
    String[] blood_groups = new String[]{"Blood Group", "A+", "O+", "B+", "AB+", "A-", "O-", "B-", "AB-"};
    /**
     * Radius choices. Index 0 is the prompt, and each other entry's number before the space is
     * read as kilometres, so "25 KM" becomes 25.
     */
    String[] range = new String[]{"Radius", "10 KM", "20 KM", "25 KM", "50 KM", "100 KM", "200 KM"};
    /**
     * Default search radius in kilometres. Map circles multiply it by 1000 to get metres, and the
     * camp search adds 90 to it.
     */
    long defaultDistance = 10;
    /**
     * Label and radius of the latest donor search, as [blood group label, kilometres].
     * searchOnlyDoner and searchResult fill it, and sendMessageToAll uses it to prefill its text.
     */
    String[] searchedBG_Dis = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the crash-reporting session and the Facebook SDK before the layout is set. The
        // logout path later calls the Facebook LoginManager, which needs the SDK set up.
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_home);
        mContext = this;

        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Replaces the stub with the content_home layout so that its views join the hierarchy
            // before the lookups further down.
            ViewStub stub = (ViewStub) findViewById(R.id.includeContent);
            stub.setLayoutResource(R.layout.content_home);
            stub.inflate();

            // Configure sign-in to request the users basic profile like name and profile pic, and their
            // email address
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            // Build a GoogleApiClient with access to GoogleSignIn.API and the options above.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            // The search button opens the blood group and radius dialog. The add-camp button needs
            // a login.
            fabSearchDonors = (FloatingActionButton) findViewById(R.id.fab_search);
            fabAddCamps = (FloatingActionButton) findViewById(R.id.fab_add_camp);
            fabSearchDonors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSearchDialog();
                }
            });

            fabAddCamps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-in user goes to the camp form with request code 1005.
                    // onActivityResult only passes results on to super, so the result of that
                    // screen is not read here.
                    if (loginRes != null) {
                        Intent intent = new Intent(mContext, AddBDCampActivity.class);
                        startActivityForResult(intent, 1005);
                    } else {
                        // Login-required dialog, repeated in several places. OK starts
                        // MainTabActivity and leaves the dialog open, while Cancel and the close
                        // image only dismiss it.
                        final Dialog loginDialog = new Dialog(context);
                        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        loginDialog.setContentView(R.layout.confirm_dialog);
                        ImageView cancelView = (ImageView) loginDialog.findViewById(R.id.image_cancel);
                        TextView messageView = (TextView) loginDialog.findViewById(R.id.tvMessage);
                        TextView titleView = (TextView) loginDialog.findViewById(R.id.tv_Title);
                        Button okButton = (Button) loginDialog.findViewById(R.id.btnOk);
                        Button cancelButton = (Button) loginDialog.findViewById(R.id.btnCancel);
                        titleView.setText("Login Required");
                        messageView.setText("You have to login to Add the  blood donation camps. Click OK to Login , Cancel to continue as guest");
                        okButton.setText("OK");
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(HomeActivity.this, MainTabActivity.class);
                                startActivity(intent);
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loginDialog.dismiss();
                            }
                        });
                        cancelView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loginDialog.dismiss();
                            }
                        });
                        loginDialog.show();
                    }
                }
            });

            // The toggle links the toolbar's drawer icon to the drawer. syncState makes the icon
            // match the drawer's current open or closed state.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // Dialogs and tasks created from here on use this context. Click listeners set above
            // run later, after this assignment.
            context = this;
            ConnectivityManager conxMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // The preferences helper and the shared Gson instance must exist before the stored
            // login is parsed further down.
            mySharedPreferences = new MySharedPreferences(context);
            GsonHelper.Initialize();
            sendMsg_button = (ImageView) findViewById(R.id.send_Msg_button);

            appVersion = (TextView) findViewById(R.id.txtVersion);
            // Shows the app version in the drawer, with a "V" prefix.
            appVersion.setText("   V " + AppSettings.getAppVersion(this));

            sendMsg_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sending needs loginRes, because sendMessageToAll takes the sender id from
                    // it.
                    if (loginRes != null) {
                        sendMessageToAll();
                    } else {
                        final Dialog loginDialog = new Dialog(context);
                        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        loginDialog.setContentView(R.layout.confirm_dialog);
                        ImageView cancelView = (ImageView) loginDialog.findViewById(R.id.image_cancel);
                        TextView messageView = (TextView) loginDialog.findViewById(R.id.tvMessage);
                        TextView titleView = (TextView) loginDialog.findViewById(R.id.tv_Title);
                        Button okButton = (Button) loginDialog.findViewById(R.id.btnOk);
                        Button cancelButton = (Button) loginDialog.findViewById(R.id.btnCancel);
                        titleView.setText("Login Required ");
                        messageView.setText("You have to login to send messages to users and get responses. Click OK to Login , Cancel to continue as guest.");
                        okButton.setText("OK");
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(HomeActivity.this, MainTabActivity.class);
                                startActivity(intent);
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loginDialog.dismiss();
                            }
                        });
                        cancelView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loginDialog.dismiss();
                            }
                        });
                        loginDialog.show();
                    }
                }
            });

            // getActiveNetworkInfo returns null when no network is active. The
            // NullPointerException that follows is caught, so the local flag stays false and the
            // device is treated as offline.
            boolean mobileNwInfo = false;
            try {
                mobileNwInfo = conxMgr.getActiveNetworkInfo().isConnected();
            } catch (NullPointerException e) {

            }
            if (!mobileNwInfo) {
                boolean status = false;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Internet Connection Error");
                alertDialog.setMessage("Please connect to Internet connection");
                // status is a local constant false, so the dialog always shows the fail icon.
                alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
                alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system Wi-Fi settings with request code 1. Nothing is
                        // re-checked on return, because onActivityResult only calls super.
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivityForResult(intent, 1);
                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }

            try {
                // Starts the background service. Any exception from starting it is ignored, so
                // startup goes on.
                startService(new Intent(this, CheckTimeService.class));
            } catch (Exception ex) {
            }
            // The GPS tracker must exist before the location reads below and before onMapReady,
            // which centres the map on gps.latLng.
            gps = new GPSTracker(this);
            utility = new Utility(this);
            isInternetPreset = utility.isConnectingToInternet();
            session = new SessionManager(getApplicationContext());
            // The login saved as JSON in preferences is parsed here. Gson returns null for a null
            // input string, which leaves the user a guest.
            loginRes = GsonHelper.gson.fromJson(mySharedPreferences.readPreferences(AppConstant.LoginRes_KEY), LoginRes.class);
            if (loginRes == null) {
                GuestUid = 99999;
            }
            if (loginRes != null) {
                // A stored login with user id 0 searches like a guest: blood group index 6 and
                // GuestUid, which is still 0 here because it is only set when loginRes is null.
                if (loginRes.getUserId() == 0) {
                    // Passes the tracker's stored location to its own onLocationChanged so its
                    // cached values are filled before the reads below. Any failure shows as a
                    // toast.
                    if (gps.location != null) {
                        try {

                            gps.onLocationChanged(gps.location);
                        } catch (Exception ex) {
                            Toast.makeText(this, "error 1" + "\n" + ex.toString(), Toast.LENGTH_LONG).show();

                        }
                    }
                    try {

                        // With a location source available, the first search starts at once with
                        // the default 10 km radius. Without one, the user is offered the location
                        // settings screen and no search runs.
                        if (gps.canGetLocation()) {
                            try {
                                dbl_latitude = gps.getLatitude();
                                dbl_longitude = gps.getLongitude();
                                // Index 6 makes the "YOU" snippet and the message prefill read
                                // blood_groups[6], "O-".
                                bgId = 6;
                                serachBy = Integer.parseInt(String.valueOf(GuestUid));
                                URL = AppConstant.BaseURL + AppConstant.SearchedAPI;
                                searchResult(context, URL, serachBy, bgId, defaultDistance, dbl_latitude, dbl_longitude);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle("GPS is settings");
                            alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
                            alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            alertDialog.show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(this, "error 2" + ex.toString(), Toast.LENGTH_LONG).show();
                    }
                    // The location updater service starts whether or not GPS was usable above.
                    startService(new Intent(this, LocationUpdater.class));
                } else {
                    if (gps.location != null) {
                        try {

                            gps.onLocationChanged(gps.location);
                        } catch (Exception ex) {
                            Toast.makeText(this, "error 1" + "\n" + ex.toString(), Toast.LENGTH_LONG).show();

                        }
                    }
                    try {

                        if (gps.canGetLocation()) {
                            try {
                                dbl_latitude = gps.getLatitude();
                                dbl_longitude = gps.getLongitude();
                                // A real login searches with the user's own blood group id and
                                // user id.
                                bgId = loginRes.getBloodGroupId();
                                serachBy = Integer.parseInt(String.valueOf(loginRes.getUserId()));
                                URL = AppConstant.BaseURL + AppConstant.SearchedAPI;
                                searchResult(context, URL, serachBy, bgId, defaultDistance, dbl_latitude, dbl_longitude);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle("GPS is settings");
                            alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
                            alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            alertDialog.show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(this, "error 2" + ex.toString(), Toast.LENGTH_LONG).show();
                    }
                    startService(new Intent(this, LocationUpdater.class));
                }
            } else {
                // Guest branch: the same flow as above, but serachBy is 99999 from GuestUid.
                if (gps.location != null) {
                    try {

                        gps.onLocationChanged(gps.location);
                    } catch (Exception ex) {
                        Toast.makeText(this, "error 1" + "\n" + ex.toString(), Toast.LENGTH_LONG).show();

                    }
                }
                try {

                    if (gps.canGetLocation()) {
                        try {
                            dbl_latitude = gps.getLatitude();
                            dbl_longitude = gps.getLongitude();
                            bgId = 6;
                            serachBy = Integer.parseInt(String.valueOf(GuestUid));
                            URL = AppConstant.BaseURL + AppConstant.SearchedAPI;
                            searchResult(context, URL, serachBy, bgId, defaultDistance, dbl_latitude, dbl_longitude);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle("GPS is settings");
                        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
                        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(this, "error 2" + ex.toString(), Toast.LENGTH_LONG).show();
                }
                startService(new Intent(this, LocationUpdater.class));
            }

            // Fills the drawer header: a real profile shows its picture and upper-cased name, and
            // every other case shows the default image with "GUEST USER".
            loggedInUserImg = (ImageView) navigationView.findViewById(R.id.profilePic_round);
            loggedInUserName = (TextView) navigationView.findViewById(R.id.lblUserName);
            AppSettings.TVOnlyFontStyle(loggedInUserName);
            if (loginRes != null) {
                if (loginRes.getUserId() != 0) {
                    if (loginRes.getProfilePic() != null) {
                        String url;
                        // A stored picture that already contains "https:" is used as is. Otherwise
                        // it is a path under ImageBaseURL, so "p.jpg" becomes ImageBaseURL +
                        // "p.jpg".
                        if (loginRes.getProfilePic().contains("https:")) {
                            url = loginRes.getProfilePic();
                        } else {
                            url = AppConstant.ImageBaseURL + loginRes.getProfilePic();
                        }
                        Picasso.with(context).load(url).into(loggedInUserImg);
                        loggedInUserName.setText(loginRes.getName().toString().toUpperCase());
                    } else {
                        Picasso.with(context).load(R.drawable.default_dp).into(loggedInUserImg);
                        loggedInUserName.setText("GUEST USER");
                    }
                } else {
                    Picasso.with(context).load(R.drawable.default_dp).into(loggedInUserImg);
                    loggedInUserName.setText("GUEST USER");
                }
            } else {
                Picasso.with(context).load(R.drawable.default_dp).into(loggedInUserImg);
                loggedInUserName.setText("GUEST USER");
            }
        } catch (Exception ex) {

        }
        // The map request sits outside the try, so onMapReady is still scheduled even if setup
        // above threw and the exception was swallowed.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onBackPressed() {
        // Two-step exit: the first press shows "Tap again to exit" and sets flag. Any later press
        // moves the task to the back and then runs the default back handling.
        if (flag) {
            this.moveTaskToBack(true);
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Tap again to exit", Toast.LENGTH_LONG).show();
            flag = true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from request codes 1005 and 1 arrive here and only go on to super.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The profile needs a login and a live connection. A guest gets the login dialog, and a
        // logged-in user who is offline gets a toast.
        if (id == R.id.nav_profile) {
            if (loginRes == null) {
                final Dialog loginDialog = new Dialog(context);
                loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loginDialog.setContentView(R.layout.confirm_dialog);
                ImageView cancelView = (ImageView) loginDialog.findViewById(R.id.image_cancel);
                TextView messageView = (TextView) loginDialog.findViewById(R.id.tvMessage);
                TextView titleView = (TextView) loginDialog.findViewById(R.id.tv_Title);
                Button okButton = (Button) loginDialog.findViewById(R.id.btnOk);
                Button cancelButton = (Button) loginDialog.findViewById(R.id.btnCancel);
                titleView.setText("Login Required ");
                messageView.setText("You have to login to See and Edit your Information. Click OK to Login , Cancel to continue as guest");
                okButton.setText("OK");
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(HomeActivity.this, MainTabActivity.class);
                        startActivity(intent);
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginDialog.dismiss();
                    }
                });
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginDialog.dismiss();
                    }
                });
                loginDialog.show();

            } else {
                // A null network info ends in the caught NullPointerException, which sets the
                // field false.
                ConnectivityManager systemService = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                try {
                    mobileNwInfo = systemService.getActiveNetworkInfo().isConnected();
                } catch (NullPointerException e) {
                    mobileNwInfo = false;
                }
                if (!mobileNwInfo) {
                    Toast.makeText(context, "Please Connect to internet", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    startActivity(intent);
                }
            }
        } else if (id == R.id.nav_donors) {
            // Donor-only search at the default radius from a fresh GPS reading. Guests send blood
            // group index 6 and GuestUid.
            dbl_latitude = gps.getLatitude();
            dbl_longitude = gps.getLongitude();
            if (loginRes != null) {
                bgId = loginRes.getBloodGroupId();
                serachBy = Integer.parseInt(String.valueOf(loginRes.getUserId()));
            } else {
                bgId = 6;
                serachBy = Integer.parseInt(String.valueOf(GuestUid));
            }
            URL = AppConstant.BaseURL + AppConstant.SearchedAPI;
            searchOnlyDoner(context, URL, serachBy, bgId, defaultDistance, dbl_latitude, dbl_longitude);
        } else if (id == R.id.nav_blood_camps) {
            // The camp search uses a fresh location and the default radius plus 90, so 10 + 90 =
            // 100 km. The camp request carries no blood group, so the bgId set here is unused by
            // it.
            dbl_latitude = gps.getLatitude();
            dbl_longitude = gps.getLongitude();
            if (loginRes != null) {
                bgId = loginRes.getBloodGroupId();
                serachBy = Integer.parseInt(String.valueOf(loginRes.getUserId()));
            } else {
                bgId = 6;
                serachBy = Integer.parseInt(String.valueOf(GuestUid));
            }
            URL = AppConstant.BaseURL + AppConstant.SearchDonationCampAPI;
            searchCamps(context, URL, serachBy, defaultDistance + 90, dbl_latitude, dbl_longitude);
        } else if (id == R.id.nav_messages) {
            // The message inbox needs a login.
            if (loginRes != null) {
                Intent intent = new Intent(this, MyMessagesActivity.class);
                startActivity(intent);
            } else {

                final Dialog loginDialog = new Dialog(context);
                loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loginDialog.setContentView(R.layout.confirm_dialog);
                ImageView cancelView = (ImageView) loginDialog.findViewById(R.id.image_cancel);
                TextView messageView = (TextView) loginDialog.findViewById(R.id.tvMessage);
                TextView titleView = (TextView) loginDialog.findViewById(R.id.tv_Title);
                Button okButton = (Button) loginDialog.findViewById(R.id.btnOk);
                Button cancelButton = (Button) loginDialog.findViewById(R.id.btnCancel);
                titleView.setText("Login Required ");
                messageView.setText("You have to login to send messages to users and get responses.Click OK to Login , Cancel to continue as guest");
                okButton.setText("OK");
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(HomeActivity.this, MainTabActivity.class);
                        startActivity(intent);
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginDialog.dismiss();
                    }
                });
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginDialog.dismiss();
                    }
                });
                loginDialog.show();

            }
        } else if (id == R.id.nav_rate_us) {
            // Opens the app's store page through an ACTION_VIEW intent.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=lanrilio.blooddonorhub")));
        } else if (id == R.id.nav_about_us) {
            Intent intent = new Intent(context, AboutUsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_share_app) {
            try {
                // Shares a plain-text link through the system chooser. A failure only shows the
                // exception text as a toast.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Download and Share \"BloodDonor Hub\": Simplest way to find blood donors during emergency ");
                String sAux = "https://play.google.com/store/apps/details?id=lanrilio.blooddonorhub";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Send link via"));
            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.nav_logout) {
            // A guest choosing logout gets the login dialog, because there is nothing to sign out.
            if (loginRes == null) {
                final Dialog loginDialog = new Dialog(context);
                loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loginDialog.setContentView(R.layout.confirm_dialog);
                ImageView cancelView = (ImageView) loginDialog.findViewById(R.id.image_cancel);
                TextView messageView = (TextView) loginDialog.findViewById(R.id.tvMessage);
                TextView titleView = (TextView) loginDialog.findViewById(R.id.tv_Title);
                Button okButton = (Button) loginDialog.findViewById(R.id.btnOk);
                Button cancelButton = (Button) loginDialog.findViewById(R.id.btnCancel);
                titleView.setText("Login Required ");
                messageView.setText("Ooops! Seams you are not logged in.Click OK to Login , Cancel to continue as guest");
                okButton.setText("OK");
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(HomeActivity.this, MainTabActivity.class);
                        startActivity(intent);
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginDialog.dismiss();
                    }
                });
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginDialog.dismiss();
                    }
                });
                loginDialog.show();

            } else {
                // Clears the stored login, opens the login screen and finishes this one, then
                // signs out of the Facebook and Google sessions as well.
                mySharedPreferences.logOutUser();
                Intent intent = new Intent(context, MainTabActivity.class);
                startActivity(intent);
                finish();
                LoginManager.getInstance().logOut();
                signOut();
            }
        }

        // Every drawer choice closes the drawer. Returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // [START signOut]
    private void signOut() {
        // Signs out of Google through the auto-managed client built in onCreate. The result
        // callback ignores the returned status.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {

                    }
                });
    }

    // [END signOut]

    public void sendMessageToAll() {
        // Shows an editable message dialog and, on Send, posts the text to every donor in
        // list_Donor in one request. The caller must make sure loginRes is non-null, because the
        // sender id comes from it.
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_sendmsgtoall);
        ImageView cancel = (ImageView) d.findViewById(R.id.image_cancel);
        Button btn_send = (Button) d.findViewById(R.id.buttonSend);
        Button btn_cancle = (Button) d.findViewById(R.id.buttonCancel);
        final EditText et_message = (EditText) d.findViewById(R.id.evMessage);
        // The text is prefilled from the last search, for example "Hi,\nRequired A+ Blood
        // Immediately  Within 20KM" after an A+ search at 20 km.
        String message = "Hi,\n" + "Required " + searchedBG_Dis[0] + " Blood Immediately  Within " + searchedBG_Dis[1] + "KM";
        et_message.setText(message);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies each donor's id into an array of the same size as list_Donor. The counter
                // advances even when a read fails, so a failed slot keeps its default 0.
                int count = 0;
                int[] donorUids = new int[list_Donor.size()];
                for (Donor d : list_Donor) {
                    try {
                        // The long user id is cast to int to fit the request's id array.
                        donorUids[count] = (int) d.getUserId();
                    } catch (Exception ex) {
                        Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
                    }
                    count++;
                }
                try {
                    SendMessageToAll sendMsg = new SendMessageToAll();
                    // Builds the request from the sender id, the edited text and the id array. It
                    // is serialised to JSON for the async task.
                    sendMsg.setSenderId(String.valueOf(loginRes.getUserId()));
                    sendMsg.setMessage(et_message.getText().toString());
                    sendMsg.setUserIds(donorUids);
                    String reqJson = GsonHelper.convertToJSON(sendMsg);

                    String URL = AppConstant.BaseURL + AppConstant.SendMessageToDonorAPI;
                    String[] params = {URL, reqJson};
                    // The async task posts the message. On success it opens the reply screen for
                    // the returned message id.
                    new HomeActivityAsync(context, "SendMessageToDonors").execute(params);
                } catch (Exception e) {
                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                }
                // The dialog closes whether or not building the request threw.
                d.dismiss();
            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.setTitle("Send Message");
        d.show();
    }

    /**
     * Lets the user pick a blood group and radius, starts the combined search, and 10 seconds
     * later offers to message the donors found.
     */
    public void showSearchDialog() {
        final CustomSpinnerAdapter customSpinnerAdapter, rangeAdapter;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_searchdonor);
        dialog.setTitle("Search Donors");
        dialog.show();
        ImageView cancel = (ImageView) dialog.findViewById(R.id.image_cancel);
        final Spinner spinnerBloodGroups = (Spinner) dialog.findViewById(R.id.spinnerBloodGroup);
        // Overwrites the shared array's prompt entry, so every later use of index 0 shows this
        // text too.
        blood_groups[0] = "Blood Group To Search";
        customSpinnerAdapter = new CustomSpinnerAdapter(context, blood_groups);
        spinnerBloodGroups.setAdapter(customSpinnerAdapter);
        final Spinner spinnerRadius = (Spinner) dialog.findViewById(R.id.spinnerRadius);
        rangeAdapter = new CustomSpinnerAdapter(context, range);
        spinnerRadius.setAdapter(rangeAdapter);
        Button btn_search = (Button) dialog.findViewById(R.id.buttonSearches);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code uses each spinner's selected item id as an index, and 0 is the prompt
                // entry in both arrays. A search runs only when both choices are real; otherwise a
                // toast asks for the missing one.
                if (spinnerBloodGroups.getSelectedItemId() != 0) {
                    if (spinnerRadius.getSelectedItemId() != 0) {
                        dialog.dismiss();
                        // Clears the old markers at once, before the new results arrive and are
                        // drawn.
                        googleMap.clear();
                        int bgId = (int) spinnerBloodGroups.getSelectedItemId();
                        String URL = AppConstant.BaseURL + AppConstant.SearchedAPI;
                        // Reads the number before the space of the chosen radius label, so
                        // choosing "50 KM" gives 50.
                        long distance = Integer.parseInt(range[(int) spinnerRadius.getSelectedItemId()].split(" ")[0]);
                        int serachBy;
                        if (loginRes != null) {
                            serachBy = Integer.parseInt(String.valueOf(loginRes.getUserId()));
                        } else {
                            serachBy = Integer.parseInt(String.valueOf(GuestUid));
                        }
                        // Uses the coordinates stored by the last location read, not a new GPS
                        // reading.
                        searchResult(context, URL, serachBy, bgId, distance, dbl_latitude, dbl_longitude);
                        // After a fixed 10 000 ms, asks whether to message everyone found. The
                        // count shown is whatever list_Donor holds when the delay ends.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have been left or recreated meanwhile.
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }
                                final Dialog d = new Dialog(context);
                                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                d.setContentView(R.layout.confirm_dialog);
                                ImageView cancelView = (ImageView) d.findViewById(R.id.image_cancel);
                                TextView messageView = (TextView) d.findViewById(R.id.tvMessage);
                                TextView titleView = (TextView) d.findViewById(R.id.tv_Title);
                                Button okButton = (Button) d.findViewById(R.id.btnOk);
                                Button cancelButton = (Button) d.findViewById(R.id.btnCancel);
                                titleView.setText("Send Message Request");
                                // For example: "We have found 3 Donors\nDo you want to send a
                                // message to all?".
                                messageView.setText("We have found " + list_Donor.size() + " Donors" + "\nDo you want to send a message to all?");

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // A logged-in user goes straight to the message dialog. A
                                        // guest gets the login dialog in its place.
                                        if (loginRes != null) {
                                            d.dismiss();
                                            sendMessageToAll();
                                        } else {
                                            d.dismiss();
                                            final Dialog loginDialog = new Dialog(context);
                                            loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            loginDialog.setContentView(R.layout.confirm_dialog);
                                            ImageView cancelView = (ImageView) loginDialog.findViewById(R.id.image_cancel);
                                            TextView messageView = (TextView) loginDialog.findViewById(R.id.tvMessage);
                                            TextView titleView = (TextView) loginDialog.findViewById(R.id.tv_Title);
                                            Button okButton = (Button) loginDialog.findViewById(R.id.btnOk);
                                            Button cancelButton = (Button) loginDialog.findViewById(R.id.btnCancel);
                                            titleView.setText("Login Required");
                                            messageView.setText("You have to login to send messages to users and get responses.Click OK to Login , Cancel to continue as guest");
                                            okButton.setText("OK");
                                            okButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent(HomeActivity.this, MainTabActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    loginDialog.dismiss();
                                                }
                                            });
                                            cancelView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    loginDialog.dismiss();
                                                }
                                            });
                                            loginDialog.show();

                                        }
                                    }
                                });
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        d.dismiss();
                                    }
                                });
                                cancelView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        d.dismiss();
                                    }
                                });
                                d.show();
                            }
                        }, 10000);

                    } else {
                        Toast.makeText(context, "Select Range", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(context, "Select BloodGroup", Toast.LENGTH_LONG).show();
                }


            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Redraws the map for a donor-only search: the radius circle, the "YOU" marker and one marker
     * per donor. It sets no info-window adapter or click listener itself, so whichever were last
     * set on googleMap stay in effect.
     */
    public void searchedOnlyDoner(List<Donor> donors, long distance) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker);
        BitmapDescriptor camp_icon = BitmapDescriptorFactory.fromResource(R.drawable.camps);
        googleMap.setMyLocationEnabled(true);

        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        // clear removes every marker and circle, the user's own marker included, so that marker is
        // added again below.
        googleMap.clear();
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(gps.latLng);
        // The circle radius is in metres, so a 20 km search gives 20 * 1000 = 20000.
        circleOptions.radius(distance * 1000);
        circleOptions.strokeWidth(0);
        // ARGB colour whose alpha byte 0x55 makes the fill partly see-through.
        circleOptions.fillColor(0x5550BD2F);
        Circle circle = googleMap.addCircle(circleOptions);
        int bgId;
        if (loginRes != null) {
            bgId = loginRes.getBloodGroupId();
        } else {
            bgId = 6;
        }
        // The "YOU" title has no comma, so the info-window code sees a single title field and uses
        // it to tell this marker from the others.
        googleMap.addMarker(new MarkerOptions()
                .position(gps.latLng)
                .title("YOU")
                .icon(icon)
                .snippet(blood_groups[bgId]));
        int i = 0;
        // Each marker's slot in markerR matches its donor's position in the list. The array is not
        // kept after the method returns.
        Marker markerR[] = new Marker[donors.size()];
        if (donors.size() > 0) {
            int position = 0;
            for (Donor d : donors) {
                double latitude = d.getLatitude();
                double longitude = d.getLongitude();
                String D_name = d.getName();
                String D_bg = d.getBloodGroup();
                String D_dis = String.valueOf(d.getDistance());
                String D_proPic = d.getProfilePic();
                long dUId = d.getUserId();
                LatLng latLng = new LatLng(latitude, longitude);
                // Same title layout as in searchedDonors, so str[4] points back into list_Donor if
                // that list is still the one drawn.
                markerR[i] = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(D_name.replace(",", "\u201A") + "," + D_dis + "," + D_proPic + "," + dUId + "," + String.valueOf(position))
                        .icon(icon)
                        .rotation(2.0f)
                        .snippet(D_bg));
                ++i;
                ++position;
            }
        }
        // Centres on the user, then animates to a zoom that fits the circle, as worked out by
        // getZoomLevel.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(gps.latLng));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(circleOptions.getCenter(), getZoomLevel(circle)));
    }

    /**
     * Redraws the map for a camp search. It works like searchedOnlyDoner but uses the camp icon
     * and appends each camp's address as the sixth and later title fields.
     */
    public void searchedBDCamps(List<DonationCampRes> camps, long distance) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker);
        BitmapDescriptor camp_icon = BitmapDescriptorFactory.fromResource(R.drawable.camps);
        googleMap.setMyLocationEnabled(true);

        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.clear();
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(gps.latLng);
        circleOptions.radius(distance * 1000);
        circleOptions.strokeWidth(0);
        circleOptions.fillColor(0x5550BD2F);
        Circle circle = googleMap.addCircle(circleOptions);
        int bgId;
        if (loginRes != null) {
            bgId = loginRes.getBloodGroupId();
        } else {
            bgId = 6;
        }
        googleMap.addMarker(new MarkerOptions()
                .position(gps.latLng)
                .title("YOU")
                .icon(icon)
                .snippet(blood_groups[bgId]));
        int i = 0;
        Marker markerR[] = new Marker[camps.size()];
        if (camps.size() > 0) {
            int position = 0;
            for (DonationCampRes campRes : camps) {
                double latitude = campRes.getLatitude();
                double longitude = campRes.getLongitude();
                String D_name = campRes.getCampName();
                String D_address = campRes.getCampAddress();
                String D_bg = "CAMP";
                String D_dis = String.valueOf(campRes.getDistance());
                String D_proPic = campRes.getCampImage();
                long CId = campRes.getCampId();
                LatLng latLng = new LatLng(latitude, longitude);

                // Title is "name,distance,image,campId,position,address". The address is placed
                // last, so commas inside it only add extra trailing fields.
                markerR[i] = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(D_name.replace(",", "\u201A") + "," + D_dis + "," + D_proPic + "," + CId + "," + String.valueOf(position) + "," + D_address)
                        .icon(camp_icon)
                        .rotation(2.0f)
                        .snippet(D_bg));
                ++i;
                ++position;
            }
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(gps.latLng));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(circleOptions.getCenter(), getZoomLevel(circle)));

    }

    /**
     * Draws both donors and camps from a combined search and sets the info-window adapter and
     * click handler that read the packed marker titles. It is called on the UI thread by the async
     * task after it has replaced both lists.
     */
    public void searchedDonors(List<Donor> donors, final List<DonationCampRes> camps, long distance) {
        googleMap.setMyLocationEnabled(true);

        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker);
        BitmapDescriptor camp_icon = BitmapDescriptorFactory.fromResource(R.drawable.camps);
        googleMap.clear();
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(gps.latLng);
        circleOptions.radius(distance * 1000);
        circleOptions.strokeWidth(0);
        circleOptions.fillColor(0x5550BD2F);
        Circle circle = googleMap.addCircle(circleOptions);
        int bgId;
        if (loginRes != null) {
            bgId = loginRes.getBloodGroupId();
        } else {
            bgId = 6;
        }
        googleMap.addMarker(new MarkerOptions()
                .position(gps.latLng)
                .title("YOU")
                .icon(icon)
                .snippet(blood_groups[bgId]));
        int i = 0;
        // The array holds both kinds of marker: donors fill the first slots and camps follow,
        // because i keeps counting across the two loops.
        Marker markerR[] = new Marker[donors.size() + camps.size()];
        if (donors.size() > 0) {
            int position = 0;
            for (Donor d : donors) {
                double latitude = d.getLatitude();
                double longitude = d.getLongitude();
                String D_name = d.getName();
                String D_bg = d.getBloodGroup();
                String D_dis = String.valueOf(d.getDistance());
                String D_proPic = d.getProfilePic();
                long dUId = d.getUserId();
                LatLng latLng = new LatLng(latitude, longitude);
                // The donor marker title is "name,distance,pic,userId,position". The info-window
                // code splits it on commas and reads fixed slots, so str[4] is the index into the
                // donor list. Only the trailing address field of a camp title can safely contain
                // commas, so a comma in a name goes in as its look-alike \u201A.
                markerR[i] = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(D_name.replace(",", "\u201A") + "," + D_dis + "," + D_proPic + "," + dUId + "," + String.valueOf(position))
                        .icon(icon)
                        .rotation(2.0f)
                        .snippet(D_bg));
                ++i;
                ++position;
            }
        }
        // Camp positions start again at 0, so str[4] indexes list_DonationCamps for a marker with
        // the "CAMP" snippet and list_Donor for any other.
        if (camps.size() > 0) {
            int position = 0;
            for (DonationCampRes campRes : camps) {
                double latitude = campRes.getLatitude();
                double longitude = campRes.getLongitude();
                String D_Address = campRes.getCampAddress();
                String D_name = campRes.getCampName();
                String D_bg = "CAMP";
                String D_dis = String.valueOf(campRes.getDistance());
                String D_proPic = campRes.getCampImage();
                long CId = campRes.getCampId();
                LatLng latLng = new LatLng(latitude, longitude);

                markerR[i] = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(D_name.replace(",", "\u201A") + "," + D_dis + "," + D_proPic + "," + CId + "," + String.valueOf(position) + "," + D_Address)
                        .icon(camp_icon)
                        .rotation(2.0f)
                        .snippet(D_bg));
                ++i;
                ++position;
            }
        }


        // This listener replaces any set earlier. Guests get the login dialog, and logged-in users
        // are routed by the snippet.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (loginRes == null) {
                    final Dialog loginDialog = new Dialog(context);
                    loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loginDialog.setContentView(R.layout.confirm_dialog);
                    ImageView cancelView = (ImageView) loginDialog.findViewById(R.id.image_cancel);
                    TextView messageView = (TextView) loginDialog.findViewById(R.id.tvMessage);
                    TextView titleView = (TextView) loginDialog.findViewById(R.id.tv_Title);
                    Button okButton = (Button) loginDialog.findViewById(R.id.btnOk);
                    Button cancelButton = (Button) loginDialog.findViewById(R.id.btnCancel);
                    titleView.setText("Login Required ");
                    messageView.setText("You have to login to know more about the blood donation camps and Users. Click OK to Login , Cancel to continue as guest");
                    okButton.setText("OK");
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(HomeActivity.this, MainTabActivity.class);
                            startActivity(intent);
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loginDialog.dismiss();
                        }
                    });
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loginDialog.dismiss();
                        }
                    });
                    loginDialog.show();
                } else {
                    String[] str = marker.getTitle().split(",");
                    if (marker.getSnippet().equalsIgnoreCase("CAMP")) {
                        if (list_DonationCamps.size() > 0) {
                            // The stored position is parsed back into an index into the last search's
                            // camps, list_DonationCamps, so it must match the order in which the
                            // markers were added.
                            DonationCampRes campRes = list_DonationCamps.get(Integer.parseInt(str[4]));
                            Intent intent = new Intent(context, CampDetailsActivity.class);
                            // The camp id is passed through a static field on the detail screen,
                            // set before startActivity, and not through intent extras.
                            CampDetailsActivity.mCampId = campRes.getCampId();
                            startActivity(intent);
                            Toast.makeText(HomeActivity.this, " camp pop up is hit", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (list_Donor.size() > 0) {
                            // Looks up the donor behind the marker. This branch then only shows a
                            // toast.
                            Donor donor = list_Donor.get(Integer.parseInt(str[4]));
                            Toast.makeText(HomeActivity.this, "donor pop up is hit", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        });

        // Returning null from getInfoWindow keeps the default window frame and fills it with the
        // view from getInfoContents.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Splits the packed title back into fields. The "YOU" marker gives a single field.
                String[] str = marker.getTitle().split(",");
                View popup = getLayoutInflater().inflate(R.layout.popup_profile_layout, null);

                LinearLayout ly = (LinearLayout) popup.findViewById(R.id.AddresscampContainer);

                TextView tvAdd = (TextView) popup.findViewById(R.id.Addresscamp);
                TextView tvName = (TextView) popup.findViewById(R.id.textViewName);
                TextView tvBG = (TextView) popup.findViewById(R.id.textViewBG);
                ImageView img_detail = (ImageView) popup.findViewById(R.id.cmpDetail);
                ImageView imgDonor = (ImageView) popup.findViewById(R.id.D_imageView);
                // Turns the look-alike character back into a real comma for display.
                tvName.setText(str[0].replace("\u201A", ","));
                if (marker.getSnippet().equalsIgnoreCase("CAMP")) {
                    ly.setVisibility(View.VISIBLE);
                    img_detail.setVisibility(View.GONE);
                    tvBG.setVisibility(View.GONE);
                    if (list_DonationCamps.size() > 0) {
                        // Camp images are paths under CampImageBaseURL, taken from the third title
                        // field.
                        String url = AppConstant.CampImageBaseURL + str[2];
                        Picasso.with(context).load(url).into(imgDonor);
                        // The address may itself contain commas, so join the remaining title parts
                        // back with commas
                        String address = "";
                        // Joins fields 5 and after with commas. For example, "Blood
                        // Camp,3.1,c.jpg,7,0,Hall A,North Wing" splits into seven fields and gives
                        // "Hall A,North Wing".
                        for (int i = 5; i < str.length; i++) {
                            address = address + (i > 5 ? "," : "") + str[i];
                        }
                        tvAdd.setText(address);
                    }
                } else {

                    img_detail.setVisibility(View.GONE);
                    tvBG.setVisibility(View.VISIBLE);
                    if (list_Donor.size() > 0) {
                        // The "YOU" marker shows the user's own picture: an absolute https link as
                        // is, a relative path under ImageBaseURL, and for guests the bundled
                        // default image through an android.resource URI.
                        if (str.length == 1 && str[0].contains("YOU")) {
                            String url;
                            if ((loginRes != null) && (loginRes.getProfilePic().contains("https:"))) {
                                url = loginRes.getProfilePic();
                            } else if (loginRes != null) {
                                url = AppConstant.ImageBaseURL + loginRes.getProfilePic();
                            } else {
                                url = "android.resource://" + getPackageName() + "/" + R.drawable.default_dp;
                            }
                            Picasso.with(context).load(url).into(imgDonor);
                            tvBG.setText(marker.getSnippet());
                        } else {
                            Log.d("Distance", str[1]);
                            String url;
                            // A donor picture containing "https:" is loaded as is. Any other value
                            // is treated as a path under ImageBaseURL.
                            if (str[2].contains("https:")) {
                                url = str[2];
                            } else {
                                url = AppConstant.ImageBaseURL + str[2];
                            }
                            Picasso.with(context).load(url).into(imgDonor);
                            tvBG.setText(marker.getSnippet());
                        }
                    } else if (str.length == 1 && str[0].contains("YOU")) {
                        String url;
                        if (loginRes == null) {
                            url = "android.resource://" + getPackageName() + "/" + R.drawable.default_dp;
                        } else if (loginRes.getProfilePic().contains("https:")) {
                            url = loginRes.getProfilePic();
                        } else {
                            url = AppConstant.ImageBaseURL + loginRes.getProfilePic();
                        }
                        Picasso.with(context).load(url).into(imgDonor);
                        tvBG.setText(marker.getSnippet());
                    }
                }

                return popup;
            }
        });

        // Centres on the user's location, then zooms to fit the search circle.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(gps.latLng));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(circleOptions.getCenter(), getZoomLevel(circle)));
    }

    /**
     * Picks a map zoom that fits the circle: it widens the radius by half, divides by 500 m and
     * takes the base-2 log from 16. A 10 km circle gives 15000 / 500 = 30, then 16 - log2(30) ≈
     * 11.09, so 11. A 200 km circle gives 16 - log2(600) ≈ 6.77, so 6. A null circle gives 11.
     */
    public int getZoomLevel(Circle circle) {
        int zoomLevel = 11;
        if (circle != null) {
            double radius = circle.getRadius() + circle.getRadius() / 2;
            double scale = radius / 500;
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }

    /**
     * Starts a donor-only search. It records the label and radius for the message prefill,
     * serialises a SearchInput and hands [url, json, radius] to the async task. The con parameter
     * is not used; the field context is passed on.
     */
    public void searchOnlyDoner(final Context con, final String URL, final int serachBy, final int bgId, final long distance, final double _lat, double _long) {
        // bgId is used directly as an index, so it must be between 0 and 8.
        searchedBG_Dis[0] = blood_groups[bgId];
        searchedBG_Dis[1] = String.valueOf(distance);
        try {
            SearchInput searchInput = new SearchInput();
            searchInput.setDistanceRange(distance);
            searchInput.setLatitude(_lat);
            searchInput.setLongitude(_long);
            searchInput.setBloodGroup(bgId);
            searchInput.setUserId(serachBy);
            String reqJson = GsonHelper.convertToJSON(searchInput);
            // The radius goes in as a third string so the task can pass it to the drawing code
            // when the reply comes back.
            String[] params = new String[]{URL, reqJson, String.valueOf(distance)};
            new HomeActivityAsync(context, "SearchOnlyDoner").execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a camp search with the user id, radius and position. The reply is drawn by
     * searchedBDCamps, and an empty reply only shows a toast.
     */
    public void searchCamps(final Context con, final String URL, final int serachBy, final long distance, final double _lat, double _long) {
        SearchDonationCampReq searchDonationCampReq = new SearchDonationCampReq();
        searchDonationCampReq.setUserId(serachBy);
        // The camp request holds the radius as an int, so the long is narrowed here.
        searchDonationCampReq.setDistanceRange((int) distance);
        searchDonationCampReq.setLatitude(_lat);
        searchDonationCampReq.setLongitude(_long);
        String reqJson = GsonHelper.convertToJSON(searchDonationCampReq);
        String[] params = new String[]{URL, reqJson, String.valueOf(distance)};
        new HomeActivityAsync(context, "SearchCamps").execute(params);
    }

    /**
     * Starts the combined donor-and-camp search. It is the same as searchOnlyDoner except for the
     * task tag, so the reply updates both lists and is drawn by searchedDonors.
     */
    public void searchResult(final Context con, final String URL, final int serachBy, final int bgId, final long distance, final double _lat, double _long) {
        searchedBG_Dis[0] = blood_groups[bgId];
        searchedBG_Dis[1] = String.valueOf(distance);
        try {
            SearchInput searchInput = new SearchInput();
            searchInput.setDistanceRange(distance);
            searchInput.setLatitude(_lat);
            searchInput.setLongitude(_long);
            searchInput.setBloodGroup(bgId);
            searchInput.setUserId(serachBy);
            String reqJson = GsonHelper.convertToJSON(searchInput);
            String[] params = new String[]{URL, reqJson, String.valueOf(distance)};
            new HomeActivityAsync(context, "SearchDonors").execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set in onMapReady and used by every drawing method and by onResume. It stays null until the
     * map has loaded.
     */
    GoogleMap googleMap;

    /**
     * First map draw: it keeps the map, adds an invisible radius circle and the "YOU" marker, and
     * draws any camps already in list_DonationCamps. Listeners and the camera move are only set
     * when that list is not empty.
     */
    @Override
    public void onMapReady(GoogleMap googleMap1) {
        Log.i("Home", "hi inside on map ready");
        Log.d("Size", "" + list_DonationCamps.size());
        if (googleMap1 == null) {
            Toast.makeText(context, "Please check the Internet and Enable the Gps", Toast.LENGTH_SHORT).show();
        } else {
            googleMap = googleMap1;
        }

        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker);
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(gps.latLng);
        circleOptions.radius(defaultDistance * 1000);
        circleOptions.strokeWidth(0);
        // Alpha byte 0x00 makes this circle fully transparent. It is still added because
        // getZoomLevel needs its radius.
        circleOptions.fillColor(0x0050BD2F);
        Circle circle = googleMap.addCircle(circleOptions);
        int bgId;
        if (loginRes != null) {
            bgId = loginRes.getBloodGroupId();
        } else {
            bgId = 6;
        }
        googleMap.addMarker(new MarkerOptions()
                .position(gps.latLng)
                .title("YOU")
                .icon(icon)
                .snippet(blood_groups[bgId]));
        int i = 0;
        // Only camps are drawn here, from whatever list_DonationCamps holds when the map becomes
        // ready.
        Marker markerR[] = new Marker[list_DonationCamps.size()];
        if (list_DonationCamps.size() > 0) {
            Log.d("list dc", "dc");
            int position = 0;
            for (DonationCampRes campRes : list_DonationCamps) {
                double latitude = campRes.getLatitude();
                double longitude = campRes.getLongitude();
                String D_name = campRes.getCampName();
                String D_bg = "CAMP";
                String D_address = campRes.getCampAddress();
                String D_dis = String.valueOf(campRes.getDistance());
                String D_proPic = campRes.getCampImage();
                long CId = campRes.getCampId();
                LatLng latLng = new LatLng(latitude, longitude);

                // Camp markers here use the general marker icon, not the camp icon used after a
                // search. The title layout is the same as in the other camp drawings.
                markerR[i] = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(D_name.replace(",", "\u201A") + "," + D_dis + "," + D_proPic + "," + CId + "," + String.valueOf(position) + "," + D_address)
                        .icon(icon)
                        .rotation(2.0f)
                        .snippet(D_bg));
                ++i;
                ++position;
            }
            // A placeholder click listener that only logs and shows a toast. searchedDonors later
            // replaces it with the real handler.
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    Log.d("in", "in");
                    Toast.makeText(HomeActivity.this, "Hello i got hit", Toast.LENGTH_SHORT).show();
                }
            });
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    String[] str = marker.getTitle().split(",");
                    View popup = getLayoutInflater().inflate(R.layout.popup_profile_layout, null);

                    TextView tvName = (TextView) popup.findViewById(R.id.textViewName);
                    TextView tvBG = (TextView) popup.findViewById(R.id.textViewBG);
                    ImageView img_detail = (ImageView) popup.findViewById(R.id.cmpDetail);
                    ImageView imgDonor = (ImageView) popup.findViewById(R.id.D_imageView);
                    tvName.setText(str[0].replace("\u201A", ","));
                    // The lone-field "YOU" title loads the user's picture here, building the URL
                    // the same way as the drawer header.
                    if (str.length == 1 && str[0].contains("YOU")) {
                        String url;
                        if (loginRes.getProfilePic().contains("https:")) {
                            url = loginRes.getProfilePic();
                        } else {
                            url = AppConstant.ImageBaseURL + loginRes.getProfilePic();
                        }
                        Picasso.with(context).load(url).into(imgDonor);
                        tvBG.setText(marker.getSnippet());
                    }
                    if (marker.getSnippet().equalsIgnoreCase("CAMP")) {
                        tvBG.setVisibility(View.GONE);
                        img_detail.setVisibility(View.GONE);
                        if (list_DonationCamps.size() > 0) {
                            String url = AppConstant.CampImageBaseURL + str[2];
                            Picasso.with(context).load(url).into(imgDonor);
                        }
                    }
                    return popup;
                }
            });

            // The camera moves only when camps were drawn. Otherwise the map keeps its default
            // view.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(gps.latLng));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(circleOptions.getCenter(), getZoomLevel(circle)));
        }
    }

    /**
     * Required because the activity registers itself as the failure listener of the auto-managed
     * Google API client. Failures are ignored.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Routes a clicked info window by its snippet. A "CAMP" marker opens the camp detail screen
     * for list_DonationCamps[str[4]], and any other marker only looks up the donor at that index.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        String[] str = marker.getTitle().split(",");
        if (marker.getSnippet().equalsIgnoreCase("CAMP")) {
            if (list_DonationCamps.size() > 0) {
                DonationCampRes campRes = list_DonationCamps.get(Integer.parseInt(str[4]));
                Intent intent = new Intent(context, CampDetailsActivity.class);
                CampDetailsActivity.mCampId = campRes.getCampId();
                startActivity(intent);
            }
        } else {
            if (list_Donor.size() > 0) {
                Donor donor = list_Donor.get(Integer.parseInt(str[4]));
            }
        }
    }

    /**
     * Posts the toast to the UI thread, so it can be called from the async task's background work.
     */
    public void ShowMessage(final String messsage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, messsage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs one API call off the UI thread. CallingFor picks how the reply is handled
     * ("SearchDonors", "SearchOnlyDoner", "SearchCamps" or "SendMessageToDonors"), and params are
     * [url, request json, radius in km] for the searches or [url, json] for sending.
     */
    public class HomeActivityAsync extends AsyncTask {
        private Context context;
        private ProgressDialog statusDialog;
        private WebHelper webHelper;
        private String resJSON;
        private APIResult apiResult;
        private String CallingFor;
        /**
         * The radius from params, kept in a field so the UI-thread runnables can pass it to the
         * drawing methods.
         */
        private long distance;

        public HomeActivityAsync(Context activity, String callingFor) {
            context = activity;
            CallingFor = callingFor;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Does all its work here, including handing UI updates to the main thread. onPostExecute
         * is empty.
         */
        @Override
        protected Object doInBackground(Object... args) {
            webHelper = new WebHelper();
            // Posts the JSON body to the URL and gets the raw reply text. The HTTP status is then
            // read from WebHelper's static code field, which this call sets.
            String resJSON = webHelper.executeAPI(args[0].toString(), args[1].toString(), context);
            try {

                // Only a 200 status is parsed. Any other status shows the raw reply text as a
                // toast.
                if (WebHelper.code == 200) {
                    // Parses the common result envelope first. A return code of 0 is what every
                    // branch below needs before it acts.
                    apiResult = (APIResult) GsonHelper.convertToAPIResult(resJSON);

                    // A combined search resets both lists, fills them from the reply, then redraws
                    // and shows the send-message button on the UI thread.
                    if (CallingFor.equalsIgnoreCase("SearchDonors") && apiResult.getRtnCode() == 0) {
                        distance = Long.parseLong(args[2].toString());
                        SearchDonorRes searchDonorRes = (SearchDonorRes) GsonHelper.convertFromJSON(resJSON, SearchDonorRes.class);
                        list_Donor = new ArrayList<>();
                        list_DonationCamps = new ArrayList<>();
                        if (searchDonorRes.getDonors().size() > 0) {
                            list_Donor = searchDonorRes.getDonors();
                        }
                        if (searchDonorRes.getDonationCamps().size() > 0) {
                            list_DonationCamps = searchDonorRes.getDonationCamps();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                searchedDonors(list_Donor, list_DonationCamps, distance);
                                sendMsg_button.setVisibility(View.VISIBLE);
                            }
                        });
                    } else if (CallingFor.equalsIgnoreCase("SearchOnlyDoner") && apiResult.getRtnCode() == 0) {
                        // A donor-only search also resets the camp list to empty, so camp markers
                        // from before no longer index anything.
                        distance = Long.parseLong(args[2].toString());
                        SearchDonorRes searchDonorRes = (SearchDonorRes) GsonHelper.convertFromJSON(resJSON, SearchDonorRes.class);
                        list_Donor = new ArrayList<>();
                        list_DonationCamps = new ArrayList<>();
                        if (searchDonorRes.getDonors().size() > 0) {
                            list_Donor = searchDonorRes.getDonors();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                searchedOnlyDoner(list_Donor, distance);
                                sendMsg_button.setVisibility(View.VISIBLE);
                            }
                        });
                    } else if (CallingFor.equalsIgnoreCase("SearchCamps") && apiResult.getRtnCode() == 0) {
                        // The reply body is parsed as a list of camps, through a TypeToken for the
                        // generic list type. Only list_DonationCamps is replaced, and the send
                        // button is hidden after drawing.
                        distance = Long.parseLong(args[2].toString());
                        Type listType = new TypeToken<List<DonationCampRes>>() {
                        }.getType();
                        list_DonationCamps = (List<DonationCampRes>) GsonHelper.convertFromJSON(resJSON, listType);
                        if (list_DonationCamps.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchedBDCamps(list_DonationCamps, distance);
                                    sendMsg_button.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // An empty camp list leaves the map unchanged and shows a hint
                            // instead.
                            ShowMessage("No Camps Available increase distance to find camps");
                        }
                    } else if (CallingFor.equalsIgnoreCase("SendMessageToDonors") && apiResult.getRtnCode() == 0) {

                        // On success the returned id is read as a double and narrowed, so "42.0"
                        // becomes the string "42", which is stored statically for the reply
                        // screen.
                        if (apiResult.getRtnCode() == 0) {
                            ShowMessage("Message sent to all donors");
                            Double mId = Double.parseDouble(apiResult.getReturnData().toString());
                            MessageReplyActivity.MessageId = String.valueOf(mId.intValue());
                            Intent intent = new Intent(context, MessageReplyActivity.class);
                            // Starts the reply screen from the task with the new-task flag set on
                            // the intent.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                } else {
                    ShowMessage(resJSON);
                }

            } catch (Exception e) {
                // Any parse or runtime error in the branches above ends here and is shown as a
                // toast with the exception text.
                e.printStackTrace();
                ShowMessage(e.toString());
            }
            // Returns nothing, because results reach the screen only through runOnUiThread and
            // ShowMessage.
            return null;
        }

        @Override
        public void onProgressUpdate(Object... values) {

        }

        /**
         * Empty: UI updates are posted from doInBackground instead.
         */
        @Override
        public void onPostExecute(Object result) {

        }
    }


    /**
     * Clears the static visibility flag when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }

    /**
     * The screen is no longer visible, so the flag goes false.
     */
    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Marks the screen visible. On every resume after the first it clears the map, refreshes the
     * location, rebuilds the search values for the user or guest and runs the combined search
     * again at the default radius.
     */
    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        if (firstTime) {
            firstTime = false;
        } else {
            googleMap.clear();
            gps.getLocation();
            dbl_latitude = gps.getLatitude();
            dbl_longitude = gps.getLongitude();
            if (loginRes != null) {
                bgId = loginRes.getBloodGroupId();
                serachBy = Integer.parseInt(String.valueOf(loginRes.getUserId()));
            } else {
                bgId = 6;
                serachBy = Integer.parseInt(String.valueOf(GuestUid));
            }
            URL = AppConstant.BaseURL + AppConstant.SearchedAPI;
            searchResult(context, URL, serachBy, bgId, defaultDistance, dbl_latitude, dbl_longitude);
        }

    }

    /**
     * The screen is becoming visible, so the flag goes true even before onResume runs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

}
