/*
 * Registers a new donor from a form of name, email, password entered twice, a 10-digit mobile
 * number, blood group and last donation date. The date is picked in a DatePickerDialog that writes
 * it into a text field as dd/MM/yyyy. Register checks connectivity and validates the form. It
 * makes sure the static coordinates are not both zero, refreshing them through relocated if they
 * are. It then builds a RegisterReq and hands the URL and JSON to SignUpAsync. SignUpAsync posts
 * the request off the UI thread. On RtnCode 0 it opens MainTabActivity and finishes; otherwise it
 * marks the email field with the server's message.
 */
package lanrilio.blooddonorhub;

import Adapter.CustomSpinnerAdapter;

import Helper.AppConstant;
import Helper.AppSettings;
import Helper.GPSTracker;
import Helper.GcmRegistrationHelper;
import Helper.GsonHelper;
import Helper.Utility;
import Helper.WebHelper;

import Model.RegisterReq;
import Model.RegisterRes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.splunk.mint.Mint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SignupActivity extends AppCompatActivity {


    private Context context = this;
    public boolean isInternetPreset = false;
    Button btn_signUp, date_picker;
    EditText et_cnfPassword, et_email, et_last_donated_date, et_mobileno, et_name, et_password;
    Spinner spn_blood_group;
    TextView tv_bloodGroup, tv_cnfPassword, tv_email, tv_last_donated_date, tv_mobileno, tv_name, tv_password;
    private GcmRegistrationHelper gcmHelper;
    /**
     * Coordinates sent with the registration; Register treats both being 0 as unknown and asks
     * relocated to read them again, and both must be non-null when Register compares them with 0
     * because that unboxes them.
     */
    public static Double dbl_latitude, dbl_longitude;

    public RegisterRes regRes;

    /**
     * Filled by registerGCM each time Register runs and sent as the request's device id.
     */
    public static String Device_ID;
    TextView tv_InvisibleError;


    static final int DATE_PICKER_ID = 1111;
    public String selecteddate;

    /**
     * Back-press state: the first back press only shows a hint and sets this, and the next press
     * leaves.
     */
    public boolean flag = false;
    boolean validate_chb_aggrement = true;
    Utility utility;


    {
        GsonHelper.Initialize();
    }

    int year, month, day;
    /**
     * Index 0 is prompt text, not a blood group; validateData rejects a selected item id of 0.
     */
    String blood_groups[] = new String[]{"Select Your Blood Group", "A Positive(A+)", "O Positive(O+)", "B Positive(B+)",
            "AB Positive(AB+)", "A Negative(A-)", "O Negative(O-)", "B Negative(B-)", "AB Negative(AB-)"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mint.initAndStartSession(this, "YOUR_MINT_APP_ID");

        setContentView(R.layout.signup_layout);

        // spn and spn_blood_group look up the same view id, so the adapter set here is the one
        // whose selection is validated and sent.
        Spinner spn = (Spinner) findViewById(R.id.spinnerBloodGroup);

        CustomSpinnerAdapter rangeAdapter = new CustomSpinnerAdapter(context, blood_groups);

        spn.setAdapter(rangeAdapter);

        utility = new Utility(this);
        isInternetPreset = utility.isConnectingToInternet();

        final Calendar c = Calendar.getInstance();


        year = c.get(Calendar.YEAR);
        // month here is Calendar.MONTH plus one; it seeds the dialog in onCreateDialog until
        // onDateSet overwrites it with the picker's own value.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);

        et_name = (EditText) findViewById(R.id.txtName);
        et_email = (EditText) findViewById(R.id.txtEmail);
        et_password = (EditText) findViewById(R.id.txtPassword);
        et_cnfPassword = (EditText) findViewById(R.id.txtCfrPassword);
        et_mobileno = (EditText) findViewById(R.id.txtPhone);
        spn_blood_group = (Spinner) findViewById(R.id.spinnerBloodGroup);
        et_last_donated_date = (EditText) findViewById(R.id.txtLastDonatedOn);
        date_picker = (Button) findViewById(R.id.btndatepicker);

        // Using The Picker Dialog
        date_picker.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                // showDialog with this id is answered by onCreateDialog, which builds the picker
                // for the DATE_PICKER_ID case.
                showDialog(DATE_PICKER_ID);

            }
        });

        btn_signUp = (Button) findViewById(R.id.buttonSignUp);


        AppSettings.ETFontStyle(et_name);
        AppSettings.ETFontStyle(et_email);
        AppSettings.ETFontStyle(et_password);
        AppSettings.ETFontStyle(et_cnfPassword);
        AppSettings.ETFontStyle(et_mobileno);
        AppSettings.ETFontStyle(et_last_donated_date);


        tv_name = (TextView) findViewById(R.id.lblName);
        tv_email = (TextView) findViewById(R.id.lblEmail);
        tv_password = (TextView) findViewById(R.id.lblPassword);
        tv_cnfPassword = (TextView) findViewById(R.id.lblCfrPassword);
        tv_mobileno = (TextView) findViewById(R.id.lblPhone);
        tv_bloodGroup = (TextView) findViewById(R.id.lblBloodGroup);
        tv_last_donated_date = (TextView) findViewById(R.id.lblLastDonatedDt);
        tv_InvisibleError = (TextView) findViewById(R.id.tvInvisibleError);


        AppSettings.TVFontStyle(tv_name);
        AppSettings.TVFontStyle(tv_email);
        AppSettings.TVFontStyle(tv_password);
        AppSettings.TVFontStyle(tv_cnfPassword);
        AppSettings.TVFontStyle(tv_mobileno);
        AppSettings.TVFontStyle(tv_bloodGroup);
        AppSettings.TVFontStyle(tv_last_donated_date);

        AppSettings.BtnTFontStyle(btn_signUp);

    }


    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_PICKER_ID:
                // open datepicker dialog.
                // set date picker for current date
                // add pickerListener listner to date picker

                DatePickerDialog datepickerdialog = new DatePickerDialog(this, pickerListener, year, month, day);

                //disabling future date
                datepickerdialog.getDatePicker().setMaxDate(new Date().getTime());

                return datepickerdialog;
        }

        // Any other id gets no dialog.
        return null;
    }

    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // DatePicker months start at 0, hence month + 1: selectedDay 7 with selectedMonth 0
            // becomes "07/01" followed by the four-digit year, the dd/MM/yyyy shape Register
            // parses back.
            selecteddate = String.format("%02d/%02d/%04d", day, month + 1, year);

            //Remembering the date which is set by the user
            et_last_donated_date.setText(selecteddate);
        }


    };


    /**
     * Runs in this order: GCM registration, connectivity check, form validation, coordinate check,
     * then the request; a ParseException from the date field leaves through the throws clause and
     * sends nothing.
     */
    public void Register(View view) throws ParseException {
        gcmHelper = new GcmRegistrationHelper(context);
        Device_ID = gcmHelper.registerGCM();

        // Checked again here, since the snapshot taken in onCreate can be out of date by the time
        // the user submits.
        isInternetPreset = utility.isConnectingToInternet();
        if (isInternetPreset) {
            String URL;
            RegisterReq registerReq = new RegisterReq();
            URL = AppConstant.BaseURL + AppConstant.RegisterAPI;
            GsonHelper.Initialize();

            boolean validData = validateData();
            if (validData) {
                if (validate_chb_aggrement) {
                    if (dbl_latitude == 0 && dbl_longitude == 0) {
                        // When relocated finds a non-zero fix, Register runs once more and now
                        // takes the sending branch; when it fails, its toast is the only outcome
                        // and nothing is sent.
                        if (relocated()) Register(view); //call again
                    } else {
                        registerReq.setName(et_name.getText().toString());
                        registerReq.setEmail(et_email.getText().toString());
                        registerReq.setMobile(et_mobileno.getText().toString());
                        registerReq.setDeviceId(Device_ID);
                        registerReq.setPassWord(et_password.getText().toString());
                        // The spinner's selected item id is sent as the blood group; validation
                        // has already ruled out 0.
                        registerReq.setBloodGroup(spn_blood_group.getSelectedItemId());

                        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
                        // Parsed with the same pattern onDateSet writes; text that does not match
                        // makes parse throw ParseException.
                        Date date = dateformat.parse(et_last_donated_date.getText().toString());

                        registerReq.setLastDonatedOn(date);

                        registerReq.setLatitude(dbl_latitude);

                        registerReq.setLongitude(dbl_longitude);

                        String reqJson = GsonHelper.convertToJSON(registerReq);

                        // SignUpAsync reads the URL from params[0] and the JSON body from
                        // params[1].
                        String[] params = {URL, reqJson};
                        new SignUpAsync(context, "SignUp").execute(params);
                    }
                } else {
                    Toast.makeText(this, "You Should Agree the Terms and Condition", Toast.LENGTH_LONG).show();
                }
            }

        } else {
            InterNetAlert();
        }
    }

    public void InterNetAlert() {
        Boolean status = false;
        // Create Alert using Builder
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // Setting Dialog Title
        alertDialog.setTitle("Internet Connection Error");
        // Setting Dialog Message
        alertDialog.setMessage("Please connect to Internet connection");
        // status is fixed at false, so the fail icon is the one set; Settings opens the Wi-Fi
        // settings screen and Cancel only closes the dialog.
        if (status != null)
            // Setting alert dialog icon
            alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

        // Setting Settings Button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
            }
        });

        // Setting Cancel Button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();

    }

    //Press Back Screen

    @Override
    public void onBackPressed() {
        // Nothing in this class resets flag, so after the first warning any later back press sends
        // the task to the background and then runs the default back handling.
        if (flag) {
            moveTaskToBack(true);//send the task to the background
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Tap again to exit", Toast.LENGTH_LONG).show();
            flag = true;
        }
    }

    // Validate the sign-up form
    public boolean validateData() {
        // This local flag hides the field of the same name and only collects the validation
        // result.
        boolean flag = true;

        // Every check runs even after a failure, so all bad fields are marked at once; email and
        // confirm password use else-if, so each of those fields gets only its first error.
        if (et_email.getText().length() == 0) {
            et_email.setError("Email is Required!");
            flag = false;

        } else if (!utility.isValidEmailAddress(et_email.getText().toString())) {
            et_email.setError("Enter Valid Email Id..");
            flag = false;
        }
        if (et_password.getText().length() == 0) {
            et_password.setError("Password is Required!");
            flag = false;
        }
        if (et_cnfPassword.getText().length() == 0) {
            et_cnfPassword.setError("Confirm Password is Required!");
            flag = false;
        } else if (!et_cnfPassword.getText().toString().equals(et_password.getText().toString())) {
            et_cnfPassword.setError("Password and Confirm Password Should Match");
            flag = false;
        }
        // A Spinner has no setError, so the message goes on the tv_InvisibleError view after it is
        // given focus.
        if (spn_blood_group.getSelectedItemId() == 0) {
            tv_InvisibleError.requestFocus();
            tv_InvisibleError.setError("Blood Group is Required");

            flag = false;
        }
        if (et_mobileno.getText().length() == 0) {
            et_mobileno.setError("Enter Mobile Number");
            flag = false;
        } else if (et_mobileno.getText().length() != 10) {
            et_mobileno.setError("Mobile number should be 10 digits");
            flag = false;
        }
        if (et_name.getText().length() == 0) {
            et_name.setError("Name is Required!");
            flag = false;
        }
        if (et_last_donated_date.getText().length() == 0) {
            et_last_donated_date.setError("Last Donated Date is Required!");
            flag = false;
        }

        return flag;
    }

    /**
     * Reads the device location again: MainTabActivity read it once, maybe before there was a fix.
     * False, with a message to the user, while it is still unknown.
     */
    private boolean relocated() {
        // A new GPSTracker reads the current position; both coordinates being 0 counts as no fix,
        // and the static fields keep whatever was read, zeros included.
        GPSTracker gps = new GPSTracker(getApplicationContext());
        dbl_latitude = gps.getLatitude();
        dbl_longitude = gps.getLongitude();
        if (dbl_latitude == 0 && dbl_longitude == 0) {
            ShowMessage("Your location is not known yet. Please turn on location and try again.");
            return false;
        }
        return true;
    }

    //Show Message in Short Period
    public void ShowMessage(final String messsage) {

        // Toasts go through runOnUiThread so that SignUpAsync's worker thread can call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(context, messsage, Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * The JSON body arrives already serialized; each outcome is reported through toasts or UI
     * Runnables from doInBackground, since onPostExecute only closes the dialog.
     */
    public class SignUpAsync extends AsyncTask {
        private ProgressDialog statusDialog;
        private Context context;
        private String CallingFor;


        public SignUpAsync(Context activity, String callingFor) {
            this.context = activity;
            this.CallingFor = callingFor;

        }

        @Override
        protected void onPreExecute() {

            statusDialog = new ProgressDialog(context);
            statusDialog.setMessage("Processing...");
            statusDialog.setIndeterminate(false);
            statusDialog.setCancelable(false);
            statusDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            publishProgress("Processing...");

            WebHelper webHelper;

            String resJSON;

            webHelper = new WebHelper();

            // WebHelper.code, a static, is read right after this call; a status other than 200
            // shows the raw response text and skips parsing.
            resJSON = webHelper.executeAPI(params[0].toString(), params[1].toString(), context);


            try {
                if (WebHelper.code != 200) {
                    ShowMessage(resJSON);
                    return null;
                }
                if (CallingFor.equalsIgnoreCase("SignUp")) {

                    // Stored in the activity field so that the Runnables below can read its
                    // message after doInBackground moves on.
                    regRes = GsonHelper.gson.fromJson(resJSON, RegisterRes.class);

                    if (regRes != null) {
                        if (regRes.getRtnCode() == 0) {
                            ShowMessage(regRes.getRtnMessage());

                            // Starting an activity and finishing this one run on the main thread;
                            // MainTabActivity opens with FLAG_ACTIVITY_NEW_TASK and this screen
                            // closes.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent i = new Intent(context, MainTabActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    finish();
                                }
                            });
                        } else {
                            // Any other RtnCode is shown as an error on the email field, leaving
                            // the form in place for correction.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    et_email.setFocusable(true);
                                    et_email.setError(regRes.getRtnMessage().toString());
                                }
                            });
                        }
                    } else {
                        //Show Server Side Error Message
                        ShowMessage(GsonHelper.RtnMessage);
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while parsing or reading the result ends here with a generic toast
                // and no navigation.
                ShowMessage("Registration failed. Please try again.");
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            statusDialog.setMessage("Processing...");
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs for every outcome, since doInBackground always returns null; navigation has
            // already been queued to the UI thread where it applies.
            statusDialog.dismiss();
        }
    }
}
