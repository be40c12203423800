/*
 * Signs a user in by email and password, Facebook, or Google, or lets them enter as a guest. Each
 * sign-in path needs the static coordinates to be non-zero, and relocated() re-reads the device
 * location and retries once when both are zero. Each path then gets a push device id, serializes a
 * request object to JSON and runs a LoginAsync task. A successful login saves the LoginRes JSON to
 * shared preferences, where LocationUpdater later reads it, and opens HomeActivity. For social
 * logins the server's return code can instead forward the collected profile to
 * AdditionalInfoActivity. Errors reach the user through ShowMessage, which hops to the UI thread.
 */
package lanrilio.blooddonorhub;

import Helper.AppConstant;
import Helper.AppSettings;
import Helper.GPSTracker;
import Helper.GcmRegistrationHelper;
import Helper.GsonHelper;
import Helper.MySharedPreferences;
import Helper.MyToast;
import Helper.SessionManager;
import Helper.Utility;
import Helper.WebHelper;

import Model.APIResult;
import Model.LoginReq;
import Model.LoginRes;
import Model.SocialLoginReq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.splunk.mint.Mint;

import org.json.JSONObject;

public class LogInActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener
{
    public boolean isInternetPreset = false;
    SessionManager session;
    ProgressBar progressBar;
    EditText et_email, et_password;
    Button btn_login;
    TextView tv_email, tv_password, tv_recover;
    public boolean flag = false;
    private Button GuestLogin;
    CallbackManager callbackManager;
    private ImageView fb_Login, google_Login, twitter_Login;
    private LoginButton loginButton;
    Utility utility;
    Context context = this;

    private MySharedPreferences mySharedPreferences;
    private Profile profile;
    private MyToast myToast;
    private GcmRegistrationHelper gcmHelper;
    /**
     * Static, so the values outlive this instance; both being 0.0 counts as an unknown location on
     * every sign-in path.
     */
    public static Double dbl_latitude;
    public static Double dbl_longitude;
    public String Device_ID;
    /**
     * Filled in by the Facebook and Google flows and read by LoginAsync when a social login is
     * forwarded to AdditionalInfoActivity.
     */
    private String email, fbuserId, name, profileImage;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code that onActivityResult matches to tell the Google sign-in result apart from
     * results forwarded to Facebook's callbackManager.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final String TAG = "LogInActivity";
    private GoogleSignInOptions gso;
    private GoogleSignInAccount google_Acct;
    private int loginType;

    public LogInActivity() {
        // Done in the constructor, so GsonHelper is ready before onCreate or any task converts
        // JSON.
        GsonHelper.Initialize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        // Runs before setContentView because the layout inflates the Facebook SDK's LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.login_layout);

        utility = new Utility(this);
        // Only a snapshot; Login and RecoverAccount check connectivity again on every call.
        isInternetPreset = utility.isConnectingToInternet();

        session = new SessionManager(getApplicationContext());
        mySharedPreferences = new MySharedPreferences(context);
        myToast = new MyToast(context);

        progressBar = (ProgressBar) findViewById(R.id.MyprogressBar);
        et_email = (EditText) findViewById(R.id.txtEmail);
        et_password = (EditText) findViewById(R.id.txtPassword);
        btn_login = (Button) findViewById(R.id.buttonLogin);
        fb_Login = (ImageView) findViewById(R.id.img_FBLogin);
        google_Login = (ImageView) findViewById(R.id.img_GPLUS);
        twitter_Login = (ImageView) findViewById(R.id.img_twitter);
        GuestLogin = (Button) findViewById(R.id.GuestLogin);

        // Receives Facebook activity results, which onActivityResult forwards for any request code
        // other than RC_SIGN_IN.
        callbackManager = CallbackManager.Factory.create();

        //Facebook Login
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // The email permission lets the Graph request below return the "email" field.
        loginButton.setReadPermissions("email");

        GuestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest entry sends no request and saves no login, and this screen stays on the
                // back stack.
                Intent intent = new Intent(LogInActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.v("LoginActivity", "OnSucess");
                profile = Profile.getCurrentProfile();
                // The callback runs once the Graph response for the fields set below arrives; it
                // needs the location before it builds the social login request.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                try {
                                    if (dbl_latitude == 0.0 && dbl_longitude == 0.0) {
                                        // When relocated() finds a fix, the callback is called
                                        // again with the same response and now takes the else
                                        // branch; otherwise the message is shown and sign-in
                                        // stops.
                                        if (relocated()) onCompleted(object, response);
                                    } else {
                                        // getString throws when a field is missing, for example
                                        // when the user declined the email permission; the catch
                                        // below then shows the Facebook message.
                                        email = object.getString("email");
                                        name = object.getString("name");
                                        fbuserId = loginResult.getAccessToken().getUserId();

                                        String URL = AppConstant.BaseURL + AppConstant.SocialLoginAPI;

                                        SocialLoginReq socialLoginReq = new SocialLoginReq();
                                        socialLoginReq.setEmailId(email);
                                        gcmHelper = new GcmRegistrationHelper(context);
                                        Device_ID = gcmHelper.registerGCM();
                                        socialLoginReq.setDeviceId(Device_ID.toString());
                                        socialLoginReq.setDeviceType(0);
                                        // Login type 1 marks Facebook; the Google path uses 2, and
                                        // the same value goes into loginType for
                                        // AdditionalInfoActivity.
                                        socialLoginReq.setLoginType(1);
                                        socialLoginReq.setLatitude(dbl_latitude);
                                        socialLoginReq.setLongitude(dbl_longitude);

                                        // Uses the current profile's 512x512 picture URI when a
                                        // Profile is loaded, else a Graph picture URL built from
                                        // the user id with the same size; profileImage is derived
                                        // the same way below.
                                        if (profile != null) {
                                            socialLoginReq.setProfilePic(profile.getProfilePictureUri(512, 512).toString());
                                        } else {
                                            socialLoginReq.setProfilePic("https://graph.facebook.com/" + fbuserId + "/picture?width=512&height=512");
                                        }

                                        String reqJson = GsonHelper.convertToJSON(socialLoginReq);
                                        String[] params = new String[]{URL, reqJson};

                                        if (profile != null) {
                                            profileImage = profile.getProfilePictureUri(512, 512).toString();
                                        } else {
                                            profileImage = "https://graph.facebook.com/" + fbuserId + "/picture?width=512&height=512";
                                        }

                                        loginType = 1;

                                        Log.d("LoginActivity", "CheckSocialLogin FB ==>  " + reqJson);
                                        new LoginAsync(context, "CheckSocialLogin").execute(params);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    ShowMessage("Could not get your name and email from Facebook.", "1");
                                }

                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name,email");
                request.setParameters(parameters);
                // Runs the request off the UI thread; onCompleted is called back afterwards.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                ShowMessage("Login attempt canceled.", "1");
            }

            @Override
            public void onError(FacebookException e) {
                ShowMessage(e.toString(), "1");
            }
        });

        fb_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image forwards its click to the SDK LoginButton, so the callback registered
                // above handles the result.
                loginButton.performClick();
            }
        });

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        google_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                signInGooglePlus();
            }
        });

        SettingFonts();
    }

    private void signInGooglePlus() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result comes back through onActivityResult with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void SettingFonts() {
        AppSettings.ETFontStyle(et_email);
        AppSettings.ETFontStyle(et_password);
        AppSettings.BtnTFontStyle(btn_login);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast and sets flag; flag is not cleared here, so every
        // later back press sends the task to the back and exits.
        if (flag) {
            moveTaskToBack(true);
            super.onBackPressed();
            return;
        } else {
            Toast.makeText(this, "Tap again to exit", Toast.LENGTH_LONG).show();
            flag = true;
        }
    }

    /**
     * Takes a View so it can serve as a button's click handler; validation runs only when online,
     * and the location check only after validation passes.
     */
    public void Login(View v) {
        isInternetPreset = utility.isConnectingToInternet();
        if (isInternetPreset) {

            String URL = AppConstant.BaseURL + AppConstant.LoginAPI;

            if(validateData()) {
                if (dbl_latitude == 0.0 && dbl_longitude == 0.0) {
                    // After relocated() stores a non-zero fix, the recursive call passes the same
                    // checks and reaches the else branch, so it recurses at most once.
                    if (relocated()) Login(v);
                } else {
                    LoginReq loginReq = new LoginReq();
                    loginReq.setEmailId(et_email.getText().toString());
                    loginReq.setPassWord(et_password.getText().toString());
                    loginReq.setLatitude(dbl_latitude);
                    loginReq.setLongitude(dbl_longitude);
                    loginReq.setPassWord(et_password.getText().toString());
                    gcmHelper = new GcmRegistrationHelper(context);
                    Device_ID = gcmHelper.registerGCM();
                    loginReq.setDeviceId(Device_ID);
                    loginReq.setDeviceType(0);

                    String reqJson = GsonHelper.convertToJSON(loginReq);
                    String[] params = new String[]{URL, reqJson};
                    // The request holds the password, so it is not logged.
                    Log.d("LoginActivity", "CheckLogin");
                    new LoginAsync(context, "CheckLogin").execute(params);
                }
            }
        } else {
            // Offline, no request is built; the dialog offers Wi-Fi settings instead.
            InterNetAlert();
        }
    }

    public void InterNetAlert() {

        Boolean status = false;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Internet Connection Error");
        alertDialog.setMessage("Please connect to Internet connection");

        // status is false here, so the dialog shows the fail icon.
        if (status != null)
            alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Opens the system Wi-Fi settings screen; the user comes back to this login screen
                // with the Back key.
                context.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    public void RecoverAccount(View v) {
        isInternetPreset = utility.isConnectingToInternet();
        if (isInternetPreset) {
            // Shows only this toast when online and sends no request.
            Toast.makeText(this, "Recover api will come here", Toast.LENGTH_LONG).show();

        } else {
            InterNetAlert();
        }
    }

    public boolean validateData() {
        // Every check runs even after one fails, so all field errors show at once; for example, an
        // empty email and an empty password give two errors and return false.
        boolean Ok = true;

        if (et_email.getText().length() == 0) {
            et_email.setError("Email is Required!");
            Ok = false;
        } else if (utility.isValidEmailAddress(et_email.getText().toString()) == false) {
            et_email.setError("Enter Valid Email Id..");
            Ok = false;

        }

        if (et_password.getText().length() == 0) {
            et_password.setError("Password is Required!");
            Ok = false;
        }
        return Ok;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d("LoginActivity", "onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Any Google sign-in result, success or not, is handled here; other codes go to the
            // Facebook SDK.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        // On failure no request is sent; updateUI is passed false.
        if (result.isSuccess()) {
            // Signed in successfully.

            if (dbl_latitude == 0.0 && dbl_longitude == 0.0) {
                // Same single retry as in Login: a successful relocated() calls this method again
                // with the same result.
                if (relocated()) handleSignInResult(result);
            } else {
                google_Acct = result.getSignInAccount();
                String URL = AppConstant.BaseURL + AppConstant.SocialLoginAPI;

                SocialLoginReq socialLoginReq = new SocialLoginReq();
                socialLoginReq.setEmailId(google_Acct.getEmail());
                gcmHelper = new GcmRegistrationHelper(context);
                Device_ID = gcmHelper.registerGCM();
                socialLoginReq.setDeviceId(Device_ID.toString());
                socialLoginReq.setDeviceType(0);
                // Login type 2 marks Google for both the request and AdditionalInfoActivity.
                socialLoginReq.setLoginType(2);
                socialLoginReq.setLatitude(dbl_latitude);
                socialLoginReq.setLongitude(dbl_longitude);
                email = google_Acct.getEmail();
                name = google_Acct.getDisplayName();
                loginType = 2;

                // Without a photo URL no picture is sent, and profileImage keeps whatever value it
                // held before.
                if (google_Acct.getPhotoUrl() != null) {
                    socialLoginReq.setProfilePic(google_Acct.getPhotoUrl().toString());
                    profileImage = google_Acct.getPhotoUrl().toString();
                }

                socialLoginReq.setDeviceType(0);
                String reqJson = GsonHelper.convertToJSON(socialLoginReq);
                String[] params = new String[]{URL, reqJson};
                Log.d("LoginActivity", "CheckSocialLogin ==>  " + reqJson);
                new LoginAsync(context, "CheckSocialLogin").execute(params);
            }
        } else {
            // Signed out.
            updateUI(false);
        }
    }

    private void updateUI(boolean signedIn) {
    }

    private void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        updateUI(false);
                    }
                });
    }

    /**
     * CallingFor is "CheckLogin" for the password login or "CheckSocialLogin" for Facebook and
     * Google; onPreExecute and onPostExecute show and hide the progress bar around the request.
     */
    public class LoginAsync extends AsyncTask {
        private Context context;
        private String CallingFor;

        public LoginAsync(Context activity, String CallingFor) {
            this.context = activity;
            this.CallingFor = CallingFor;
        }

        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        protected Object doInBackground(Object... args) {
            WebHelper webHelper = new WebHelper();
            // args[0] is the URL and args[1] the JSON body, matching the arrays built by the
            // callers.
            String resJSON = webHelper.executeAPI(args[0].toString(), args[1].toString(), context);

            try {

                if (WebHelper.code== 200) {
                    if (CallingFor.equalsIgnoreCase("CheckLogin")) {
                        // A null result is treated as a rejected login: the server message from
                        // GsonHelper.RtnMessage goes on the email field when it mentions "Email",
                        // else on the password field.
                        LoginRes loginRes = (LoginRes) GsonHelper.convertFromJSON(resJSON, LoginRes.class);

                        if (loginRes != null) {
                            // Saved under the key that LocationUpdater reads in onCreate, so the
                            // service can attach the user id to location updates.
                            mySharedPreferences.savePreferences(AppConstant.LoginRes_KEY, GsonHelper.convertToJSON(loginRes));
                            Intent intent = new Intent(context, HomeActivity.class);
                            startActivity(intent);
                            // finish() takes the login screen off the back stack, so Back from
                            // HomeActivity does not return here.
                            finish();
                        } else {
                            LogInActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (GsonHelper.RtnMessage.contains("Email")) {
                                        et_email.setFocusable(true);
                                        et_email.setError(GsonHelper.RtnMessage);
                                    } else {
                                        et_password.setFocusable(true);
                                        et_password.setError(GsonHelper.RtnMessage);
                                    }
                                }
                            });
                        }
                    } else if (CallingFor.equalsIgnoreCase("CheckSocialLogin")) {
                        APIResult apiResult = (APIResult) GsonHelper.convertToAPIResult(resJSON);

                        // With return code 2 the social profile collected above is passed through
                        // AdditionalInfoActivity's static fields; any other code is parsed and
                        // saved as a LoginRes, as for a password login.
                        if (apiResult.getRtnCode() == 2) {
                            Intent intent = new Intent(context, AdditionalInfoActivity.class);
                            AdditionalInfoActivity.email = email;
                            AdditionalInfoActivity.name = name;
                            AdditionalInfoActivity.profilePic = profileImage;
                            AdditionalInfoActivity.loginType = loginType;
                            AdditionalInfoActivity.dbl_latitude = dbl_latitude;
                            AdditionalInfoActivity.dbl_longitude = dbl_longitude;
                            startActivity(intent);
                        } else {
                            LoginRes loginRes = (LoginRes) GsonHelper.convertFromJSON(resJSON, LoginRes.class);
                            mySharedPreferences.savePreferences(AppConstant.LoginRes_KEY, GsonHelper.convertToJSON(loginRes));
                            Intent intent = new Intent(context, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                else
                {
                    // A status other than 200 shows the raw response text to the user.
                    ShowMessage(resJSON, "1");
                }
            } catch (
                    Exception e
                    ) {
                e.printStackTrace();
                // Any exception, including a parse failure, is logged and shown as a generic
                // failure; the progress bar is still hidden in onPostExecute.
                ShowMessage("Login failed. Please try again.", "1");
            }
            return null;
        }

        public void onProgressUpdate(Object... args) {
        }

        public void onPostExecute(Object result) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the device location again: MainTabActivity read it once, maybe before there was a fix.
     * False, with a message to the user, while it is still unknown.
     */
    private boolean relocated() {
        GPSTracker gps = new GPSTracker(getApplicationContext());
        // Both fields are overwritten even when the reading is zero, so the next sign-in attempt
        // checks the location afresh.
        dbl_latitude = gps.getLatitude();
        dbl_longitude = gps.getLongitude();
        if (dbl_latitude == 0.0 && dbl_longitude == 0.0) {
            ShowMessage("Your location is not known yet. Please turn on location and try again.", "1");
            return false;
        }
        return true;
    }

    public void ShowMessage(final String messsage, final String type) {
        // Posts to the UI thread, so both background tasks and SDK callbacks can call this method.
        runOnUiThread(new Runnable() {
            public void run() {
                myToast.showToast(messsage, type);
            }
        });
    }
}
