/*
 * Collects a contact name, phone number and address, submits them to the server as a share of
 * donor contact details, and closes itself once the server accepts them. The click handler
 * validates the three fields and builds a ShareDetails request. It takes the user id from the
 * login response kept in shared preferences and the message id from the launching Intent.
 * ShareDetailsAsync then geocodes the address off the UI thread, stores the first match's
 * coordinates on the request and posts it as JSON. Toasts from the worker thread go through
 * ShowMessage, and onPostExecute decides from the parsed result whether the activity finishes.
 */
package lanrilio.blooddonorhub;

import Adapter.PlacesAutoCompleteAdapter;

import Helper.AppConstant;
import Helper.GsonHelper;
import Helper.MySharedPreferences;
import Helper.WebHelper;

import Model.APIResult;
import Model.LoginRes;
import Model.ShareDetails;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;


public class ShareDetailsActivity extends Activity {

    private Context mContext;
    private MySharedPreferences mySharedPreferences;

    private ImageView cancel;
    private Button btn_share_details;
    private EditText et_ContactName, et_ContactPhone;
    private AutoCompleteTextView autoAddressTextView;

    /**
     * Read once in onCreate: when it is non-null, its name, phone and address are copied into the
     * form, and each of those getters must return non-null because toString is called on the
     * result.
     */
    public static ShareDetails sharedDetails;
    private LoginRes loginRes;

    private Geocoder geoCoder;

    /**
     * The coordinates of the last address looked up. If geocoding throws or finds no match, no
     * request is sent.
     */
    private double latitude;
    private double longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share_details);
        mContext = this;
        mySharedPreferences = new MySharedPreferences(mContext);
        geoCoder = new Geocoder(mContext);
        GsonHelper.Initialize();
        // The stored login response supplies the user id for each request built on submit;
        // GsonHelper.Initialize runs first so that GsonHelper.gson is ready for this parse.
        loginRes = GsonHelper.gson.fromJson(mySharedPreferences.readPreferences(AppConstant.LoginRes_KEY), LoginRes.class);


        btn_share_details = (Button) findViewById(R.id.btnShareDetails);
        cancel = (ImageView) findViewById(R.id.image_cancel);

        et_ContactName = (EditText) findViewById(R.id.etContactName);
        et_ContactPhone = (EditText) findViewById(R.id.etContactPhone);
        autoAddressTextView = (AutoCompleteTextView) findViewById(R.id.autoAddressTextview);
        // Suggestions come from PlacesAutoCompleteAdapter with the address_list row layout; the
        // text left in the box is what gets geocoded later, whether it was typed or picked.
        autoAddressTextView.setAdapter(new PlacesAutoCompleteAdapter(mContext, R.layout.address_list));

        autoAddressTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str = (String) parent.getItemAtPosition(position);
            }
        });

        if (sharedDetails != null) {
            et_ContactName.setText(sharedDetails.getContactName().toString());
            et_ContactPhone.setText(sharedDetails.getContactPhone().toString());
            autoAddressTextView.setText(sharedDetails.getAddress().toString());
        }
        btn_share_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is built or sent unless all three fields are non-empty.
                if (validateData(view)) {

                    String URL;
                    ShareDetails shareDetailsReq = new ShareDetails();

                    shareDetailsReq.setContactName(et_ContactName.getText().toString());
                    shareDetailsReq.setContactPhone(et_ContactPhone.getText().toString());
                    shareDetailsReq.setAddress(autoAddressTextView.getText().toString());
                    shareDetailsReq.setUserId(loginRes.getUserId());
                    // The message id arrives as a string extra; if it is absent or not numeric,
                    // Long.parseLong throws NumberFormatException here on the UI thread and no
                    // task is started.
                    shareDetailsReq.setMessageId(Long.parseLong(getIntent().getStringExtra("MessageId")));

                    URL = AppConstant.BaseURL + AppConstant.ShareDonorContactDetailsAPI;

                    // The order matters: doInBackground reads the URL from params[0] and the
                    // request from params[1], whose address it looks up (off the UI thread) before
                    // sending it as JSON.
                    Object[] params = {URL, shareDetailsReq};
                    new ShareDetailsAsync(mContext, "ShareContactDetails").execute(params);
                }
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks every field instead of stopping at the first empty one, so all missing fields show
     * their error marks at once; a field holding only spaces passes because only the length is
     * tested.
     */
    private boolean validateData(View view) {
        boolean flag = true;

        if (et_ContactName.getText().length() == 0) {
            et_ContactName.setError("Enter Contact Name !");
            flag = false;
        }
        if (et_ContactPhone.getText().length() == 0) {
            et_ContactPhone.setError("Enter Contact Number !");
            flag = false;
        }
        if (autoAddressTextView.getText().length() == 0) {
            autoAddressTextView.setError("Enter Contact Address !");
            flag = false;
        }

        return flag;
    }

    //Show Message in Long Period
    public void ShowMessage(final String messsage) {

        // Posting the toast through runOnUiThread lets doInBackground call this from its worker
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(mContext, messsage.toString(), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * onPreExecute shows a non-cancelable dialog, doInBackground geocodes and posts, and
     * onPostExecute closes the dialog and possibly the activity; apiResult carries the parsed
     * reply from the worker thread to onPostExecute.
     */
    public class ShareDetailsAsync extends AsyncTask {

        private ProgressDialog statusDialog;
        private Context context;
        private String CallingFor, resJSON;

        private WebHelper webHelper;
        private APIResult apiResult;

        public ShareDetailsAsync(Context activity, String callingFor) {
            this.context = activity;
            this.CallingFor = callingFor;
        }

        @Override
        protected void onPreExecute() {

            statusDialog = new ProgressDialog(context);
            statusDialog.setMessage("Sending...");
            statusDialog.setIndeterminate(false);
            statusDialog.setCancelable(false);
            statusDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            publishProgress("Sending...");

            // params[1] is the request built in the click handler; its latitude and longitude are
            // filled in below before it is serialized.
            ShareDetails shareDetailsReq = (ShareDetails) params[1];
            Geocoder coder = new Geocoder(context);
            List<Address> adresses = null;
            try {
                // up to 10 matches; the coordinates of the first, best one are kept
                adresses = coder.getFromLocationName(shareDetailsReq.getAddress(), 10);
                // These assign the activity's latitude and longitude fields rather than locals, so
                // values from an earlier run stay there until a new match replaces them.
                for (Address add : adresses) {
                    latitude = add.getLatitude();
                    longitude = add.getLongitude();
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // adresses stays null when getFromLocationName throws and is empty when no match is
            // found; either case ends the task before any network call, leaving apiResult null so
            // the screen stays open.
            if (adresses == null || adresses.isEmpty()) {
                ShowMessage("Address not found");
                return null;
            }
            shareDetailsReq.setLatitude(latitude);
            shareDetailsReq.setLongitude(longitude);

            webHelper = new WebHelper();

            resJSON = webHelper.executeAPI(params[0].toString(), GsonHelper.convertToJSON(shareDetailsReq), context);


            try {

                // WebHelper.code is a static status read right after executeAPI; any value other
                // than 200 shows the raw response text as the toast and skips parsing.
                if (WebHelper.code != 200) {
                    ShowMessage(resJSON);
                    return null;
                }

                apiResult = (APIResult) GsonHelper.convertToAPIResult(resJSON);

                // Only RtnCode 0 counts as success. Other codes show the server's reason.
                if (CallingFor.equalsIgnoreCase("ShareContactDetails"))
                    ShowMessage(apiResult.getRtnMessage());

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while parsing lands here with a generic message; apiResult can still
                // be null, in which case the form stays open.
                ShowMessage("Contact details not shared");
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            statusDialog.setMessage("Sending...");
        }

        @Override
        public void onPostExecute(Object result) {

            statusDialog.dismiss();

            // The activity closes only when a result was parsed and its RtnCode is 0; a reply with
            // RtnCode 1, for example, leaves the filled form on screen for another try.
            if (CallingFor.equalsIgnoreCase("ShareContactDetails") && apiResult != null && apiResult.getRtnCode() == 0) {
                finish();
            }
        }
    }
}
