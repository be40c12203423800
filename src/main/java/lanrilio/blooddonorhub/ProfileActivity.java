/*
 * Shows and edits the signed-in user's profile. onCreate reads the stored login for the user id
 * and starts ProfileAsync in "LoadProfile" mode, which fetches the profile, fills the form on the
 * UI thread and then swaps the progress bar back for the content. Tapping the picture opens the
 * gallery, and onActivityResult keeps the chosen file path and shows a preview. Save builds
 * MyProfile JSON, starts ProfileAsync in "SaveProfile" mode and fills the shared params field. The
 * task's UI-thread runnable then posts those params as a multipart request, and the outcome
 * appears as a toast through ShowMessage.
 */
package lanrilio.blooddonorhub;

import Helper.AppConstant;
import Helper.GsonHelper;
import Helper.MySharedPreferences;
import Helper.MyToast;
import Helper.SessionManager;
import Helper.WebHelper;

import Model.APIResult;
import Model.LoginRes;
import Model.MyProfile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Asset path of the font applied to the user-name label; Typeface.createFromAsset throws a
     * RuntimeException if this file is not in the assets.
     */
    static  String fontPath="fonts/PTSans-Narrow.ttf";
    /**
     * Static, so shared by all instances; it is true between onStart/onResume and
     * onStop/onDestroy.
     */
    public static boolean active = false;

    private MySharedPreferences mySharedPreferences;
    private MyToast myToast;
    private AsyncHttpClient asyncHttpClient;
    private Context context;

    private LoginRes loginRes;

    private ProgressBar profile_ProgressBar;
    private LinearLayout mainRootLayout;

    SessionManager session;

    /**
     * Filesystem path of the gallery pick. When it is non-null, Save attaches the file as
     * "pImage", and it stays set even if the preview fails to decode.
     */
    String selectedPath;
    Bitmap bitmap;
    /**
     * Request code sent with the gallery intent and matched in onActivityResult.
     */
    int GET_FROM_GALLERY = 1;

    /**
     * Filled on the UI thread by Save and read by the post inside ProfileAsync; this field is the
     * only link between the two.
     */
    private RequestParams params;

    Spinner spn_blood_group;

    String user_Id;


    private TextView tv_UserName, tv_UserEmail;

    private ImageView img_profilePic;

    private EditText et_Password, et_Mobile, et_BloodGroup,
            et_LastDonatedOn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);

        context = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("Profile");

        GsonHelper.Initialize();

        //Loading Controls
        profile_ProgressBar = (ProgressBar) findViewById(R.id.profileProgressBar);
        mainRootLayout = (LinearLayout) findViewById(R.id.profileRootLayout);

        //Controls
        img_profilePic=(ImageView) findViewById(R.id.profilePic_round);
        tv_UserName=(TextView) findViewById(R.id.lblUserName);
        tv_UserEmail = (TextView) findViewById(R.id.txtUserEmail);
        et_Password = (EditText) findViewById(R.id.txtUserPassword);
        et_Mobile = (EditText) findViewById(R.id.txtUserMobile);
        spn_blood_group=(Spinner)findViewById(R.id.spinnerBloodGroup);
        et_LastDonatedOn = (EditText) findViewById(R.id.txtUserLastDonatedOn);

        // Looked up by the same id as spn_blood_group, so this adapter is the one that Save and
        // the load path use, and positions index AppConstant.blood_groups.
        Spinner spinnerBloodGroups=(Spinner) findViewById(R.id.spinnerBloodGroup);
        ArrayAdapter<String> spinnerArrayAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,AppConstant.blood_groups);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBloodGroups.setAdapter(spinnerArrayAdapter);

        mySharedPreferences = new MySharedPreferences(getBaseContext());
        myToast = new MyToast(context);

        // This screen needs a login stored under LoginRes_KEY; without one, fromJson yields null
        // and getUserId throws.
        loginRes=GsonHelper.gson.fromJson(mySharedPreferences.readPreferences(AppConstant.LoginRes_KEY), LoginRes.class);
        user_Id = String.valueOf(loginRes.getUserId());

        if(user_Id!=null)
            loadData(Integer.parseInt(user_Id));

        Typeface type = Typeface.createFromAsset(tv_UserName.getContext().getAssets(),fontPath);
        tv_UserName.setTypeface(type);

        img_profilePic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // let the user pick a profile picture from the gallery
                Intent intent = new Intent();
                // ACTION_PICK on the external images URI returns the chosen item's content URI in
                // the result intent's data.
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, GET_FROM_GALLERY);
            }
        });
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        finish();
        return true;
    }

   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_FROM_GALLERY) {
            // Cancelled picks are ignored. bitmap is reset first, so a failed decode leaves no
            // stale bitmap in the field.
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                bitmap = null;
                // The path lookup comes first; if it returns null, no preview is attempted and
                // selectedPath stays null.
                selectedPath = getRealPathFromURI(selectedImage);
                if (selectedPath != null) {
                    try {
                        // An IOException here only loses the preview; selectedPath is already set,
                        // so Save still uploads the file.
                        bitmap = MediaStore.Images.Media.getBitmap(
                                getContentResolver(), selectedImage);

                        img_profilePic.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Queries the content URI for the DATA column and returns the first row's value;
     * getColumnIndexOrThrow throws IllegalArgumentException when the provider lacks that column.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public void loadData(int UserId){
        // Example: user 42 requests BaseURL + UserProfileAPI + "?userId=42".
        String URL = AppConstant.BaseURL + AppConstant.UserProfileAPI+"?userId="+UserId;
        String params[] = { URL, "" };
        new ProfileAsync(context,"LoadProfile").execute(params);
    }

    public void Cancel(View v) {
        finish();
    }

    /**
     * Name and email come from the labels that the load filled in; the other fields are read as
     * the user typed them.
     */
    public void Save(View v) {

        MyProfile updateProfileReq=new MyProfile();
        updateProfileReq.setUserId(Integer.parseInt(user_Id));
        updateProfileReq.setEmail(tv_UserEmail.getText().toString());
        updateProfileReq.setName(tv_UserName.getText().toString());
        // For an ArrayAdapter the item id equals the position, so the blood group is sent as an
        // index into AppConstant.blood_groups, which matches setSelection on load.
        updateProfileReq.setBloodGroup((int)spn_blood_group.getSelectedItemId());
        updateProfileReq.setLastDonatedOn(et_LastDonatedOn.getText().toString());
        updateProfileReq.setMobile(et_Mobile.getText().toString());
        String reqJson= GsonHelper.convertToJSON(updateProfileReq);

        params= new RequestParams();
        // The task starts with no arguments because the save path reads params instead. Its post
        // runs in a runnable queued on the UI thread, which cannot run until this method returns,
        // so the puts below are already in params when the request is built.
        new ProfileAsync(context,"SaveProfile").execute();

        if (selectedPath != null) {
            try {

                // "Data" goes first, so it is sent even if the file cannot be opened.
                params.put("Data", reqJson);
                params.put("pImage", new File(selectedPath));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        else {
            // Without a picked image, only the JSON part is sent.
            params.put("Data", reqJson);
        }
    }

    /**
     * Can be called from any thread, since the toast is posted to the UI thread; the type string
     * is passed to MyToast unchanged.
     */
    public void ShowMessage(final String messsage, final String type) {
        runOnUiThread(new Runnable() {
            public void run() {
                myToast.showToast(messsage, type);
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
     * CallingFor selects the mode. "LoadProfile" uses the inline progress bar and a blocking GET,
     * and any other value shows a non-cancelable dialog; only "SaveProfile" also posts the form.
     */
    public class ProfileAsync extends AsyncTask<Object, Object, Object> {
        private ProgressDialog statusDialog;
        private Context context;
        private String CallingFor;
        private MyProfile myProfile;

        public ProfileAsync(Context activity, String callingFor){
            this.context = activity;
            this.CallingFor = callingFor;
        }

        @Override
        protected void onPreExecute() {
            if (CallingFor.equalsIgnoreCase("LoadProfile")){
                mainRootLayout.setVisibility(View.GONE);
                profile_ProgressBar.setVisibility(View.VISIBLE);
            }
            else {
                // Non-cancelable, so Back cannot dismiss it; onPostExecute dismisses it.
                statusDialog = new ProgressDialog(this.context);
                statusDialog.setMessage("Saving Data...");
                statusDialog.setIndeterminate(false);
                statusDialog.setCancelable(false);
                statusDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Object... args) {
            if (CallingFor.equalsIgnoreCase("LoadProfile")) {
                WebHelper webHelper = new WebHelper();
                final String resJSON = webHelper.executeAPI(args[0].toString(), args[1].toString(), context);
                try {
                    // The outcome comes from the static WebHelper.code. A 200 with a body fills
                    // the form, a 200 without one toasts RtnMessage, and any other code toasts the
                    // raw body.
                    switch ((int) WebHelper.code) {
                        case 200:
                            if (resJSON != null) {
                                if (CallingFor.equalsIgnoreCase("LoadProfile")) {
                                    // Assigned on the worker and read only inside the runnable
                                    // posted next.
                                    myProfile = (MyProfile) GsonHelper.convertFromJSON(resJSON, MyProfile.class);
                                    runOnUiThread(new Runnable() {
                                        public void run() {

                                            // Name, email, mobile, last-donated string and picture
                                            // must all be non-null in the response, since each one
                                            // is dereferenced here.
                                            tv_UserName.setText(myProfile.getName().toString());
                                            tv_UserEmail.setText(myProfile.getEmail().toString());
                                            // The stored blood group is used as a spinner
                                            // position, matching how Save sends it.
                                            spn_blood_group.setSelection(myProfile.getBloodGroup());
                                            et_Mobile.setText(myProfile.getMobile().toString());
                                            et_LastDonatedOn.setText(myProfile.getLastDonatedOnStr().toString());

                                            String url;
                                            // Example: a value containing "https:" loads as it
                                            // stands, while "u.jpg" becomes ImageBaseURL +
                                            // "u.jpg".
                                            if(myProfile.getProfilePic().contains("https:")){
                                                url=myProfile.getProfilePic();
                                            }
                                            else {


                                                url = AppConstant.ImageBaseURL + myProfile.getProfilePic();
                                            }

                                            Picasso.with(context).load(url).into(img_profilePic);

                                    }
                                    });
                                }
                            } else {
                                // toasts must be shown on the UI thread
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getBaseContext(), GsonHelper.RtnMessage, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            break;
                        default:
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getBaseContext(), resJSON, Toast.LENGTH_LONG).show();
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    // Exceptions are only logged; onPostExecute still restores the layout.
                    e.printStackTrace();
                }
            }
            else if (CallingFor.equalsIgnoreCase("SaveProfile")) {
                publishProgress("Saving Data...");

                // The client is created on the worker but used only inside the runnable below, so
                // the post is issued from the UI thread.
                asyncHttpClient=new AsyncHttpClient();

                runOnUiThread(new Runnable() {
                    public void run() {
                         String URL = AppConstant.BaseURL + AppConstant.UpdateUserProfileAPI;

                        asyncHttpClient.post(URL, params,

                                new TextHttpResponseHandler() {

                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers, String responseString,
                                                          Throwable throwable) {
                                        // A failure shows the server's response text when there is
                                        // one, and a fixed message otherwise.
                                        ShowMessage(responseString != null ? responseString : "Profile Not Updated Successfully", "1");

                                    }

                                    @Override
                                    public void onSuccess(int statusCode,
                                                          Header[] headers, String responseString) {
                                        APIResult aResult = (APIResult) GsonHelper
                                                .convertToAPIResult(responseString);
                                        // An RtnCode of 0 counts as success; any other code gets
                                        // the failure message.
                                        if (aResult.getRtnCode() == 0) {
                                            ShowMessage("Profile Updated Successfully", "1");
                                        } else {
                                            ShowMessage("Profile Not Updated Successfully", "1");
                                        }
                                    }
                                }
                        );
                    }
                });
            }
            // For a save, this returns as soon as the post is queued, so onPostExecute dismisses
            // the dialog before the server answers and the result shows later as a toast.
            return null;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            // Only the save mode has a dialog to update.
            if (!CallingFor.equalsIgnoreCase("LoadProfile"))
                statusDialog.setMessage("Saving Data...");
        }

        @Override
        public void onPostExecute(Object result) {
            if (CallingFor.equalsIgnoreCase("LoadProfile")) {
                profile_ProgressBar.setVisibility(View.GONE);
                mainRootLayout.setVisibility(View.VISIBLE);
            }
            else
                statusDialog.dismiss();
        }
    }

}
