/*
 * Screen that collects a camp name, a date, an address and an optional gallery picture, then posts
 * them as a new donation camp. On submit, the address text is geocoded to its first match. A
 * DonationCampReq is then built and sent as JSON, with the picture file if there is one, through
 * AsyncHttpClient. The click handler stores the URL, params, latitude, longitude and date in
 * fields, and AddCampAsync reads URL and params afterwards, so they must be set before execute. A
 * toast reports the result, and the screen closes only when the server returns code 0.
 */
package lanrilio.blooddonorhub;

import Adapter.PlacesAutoCompleteAdapter;

import Helper.AppConstant;
import Helper.GsonHelper;
import Helper.MySharedPreferences;
import Helper.WebHelper;

import Model.APIResult;
import Model.DonationCampReq;
import Model.LoginRes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddBDCampActivity extends Activity {
    private ImageView cancel;
    private EditText et_CampName, et_CampDate;
    private AutoCompleteTextView autoAddressTextView;
    private ImageView img_date_picker;
    private Button btn_add_camp;
    private String URL;
    private MySharedPreferences mySharedPreferences;
    private Context mContext;
    private LoginRes loginRes;
    private Geocoder geoCoder;
    private double latitude;
    private double longitude;
    private Date date;
    private RequestParams params;
    private AsyncHttpClient asyncHttpClient;


    public String selecteddate;
    static final int DATE_PICKER_ID = 1111;
    int year;
    int month;
    int day;
    Bitmap bitmap;
    int GET_FROM_GALLERY = 1;
    String selectedPath;
    private ImageView img_CampImage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_donationcamp);

        mContext = this;
        // The stored login reply is needed later, because loginRes supplies the CreatedBy user id
        // at submit time.
        mySharedPreferences = new MySharedPreferences(mContext);
        geoCoder = new Geocoder(mContext);

        // Initialize has to run before GsonHelper.gson is read on the next line.
        GsonHelper.Initialize();
        loginRes = GsonHelper.gson.fromJson(mySharedPreferences.readPreferences(AppConstant.LoginRes_KEY), LoginRes.class);

        // Today's date seeds the picker. Calendar months are zero-based (0 is January), so
        // pickerListener adds 1 when it formats the date.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        btn_add_camp = (Button) findViewById(R.id.btnAddCamp);
        cancel = (ImageView) findViewById(R.id.image_cancel);
        et_CampName = (EditText) findViewById(R.id.etCampName);
        et_CampDate = (EditText) findViewById(R.id.etCampOn);
        autoAddressTextView = (AutoCompleteTextView) findViewById(R.id.autoAddressTextview);
        // Address suggestions come from PlacesAutoCompleteAdapter, using the address_list row
        // layout.
        autoAddressTextView.setAdapter(new PlacesAutoCompleteAdapter(mContext, R.layout.address_list));

        img_date_picker = (ImageView) findViewById(R.id.imgdatepicker);
        img_CampImage= (ImageView) findViewById(R.id.img_CampImage);

        /** Listener for click event of the button */

        img_date_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity's managed dialogs: the first call builds the dialog in
                // onCreateDialog, and later calls reuse that same instance.
                showDialog(DATE_PICKER_ID);

            }
        });

        img_CampImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The chosen image comes back to onActivityResult under request code
                // GET_FROM_GALLERY.
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, GET_FROM_GALLERY);

            }
        });

        autoAddressTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String itemAtPosition = (String) parent.getItemAtPosition(position);

            }
        });


        btn_add_camp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is built only if validateData finds all three fields non-empty.
                if (validateData(v)) {

                    Geocoder coder = new Geocoder(mContext);
                    try {


                        // Geocodes whatever text the field holds at submit time, asking for at
                        // most 10 matches; this call runs on the UI thread. If it throws
                        // IllegalArgumentException, submission goes on with latitude and longitude
                        // unchanged, which is 0.0 on the first try.
                        ArrayList<Address> adresses = (ArrayList<Address>) coder.getFromLocationName(autoAddressTextView.getText().toString(), 10);
                        // Only the first, best match is kept. With no match, or when the lookup
                        // fails, the camp is not posted.
                        if (adresses.isEmpty()) {
                            autoAddressTextView.setError("Camp Address not found !");
                            return;
                        }
                        // The loop breaks after the first element, so only adresses.get(0) is ever
                        // used.
                        for (Address add : adresses) {
                            latitude = add.getLatitude();
                            longitude = add.getLongitude();
                            break;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        ShowMessage("Not Added Successfully");
                        return;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    // This pattern must match the text that pickerListener writes into
                    // et_CampDate, which keeps it when the screen is recreated.
                    SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");

                    // If parsing fails, date keeps its previous value, which is null on the first
                    // submit.
                    try {
                        date = dateformat.parse(et_CampDate.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // CampId is sent as 0 and Active as 1. The user id is cast to int for
                    // CreatedBy.
                    DonationCampReq campReq = new DonationCampReq();
                    campReq.setCampId(0);
                    campReq.setCampName(et_CampName.getText().toString());
                    campReq.setCampOnDate(date);
                    campReq.setCampAddress(autoAddressTextView.getText().toString());
                    campReq.setLatitude(latitude);
                    campReq.setLongitude(longitude);
                    campReq.setActive(1);
                    campReq.setCreatedBy((int) loginRes.getUserId());


                    String reqJSON = GsonHelper.convertToJSON(campReq);
                    // URL and params are kept in fields rather than locals because AddCampAsync
                    // reads them when it posts.
                    URL = AppConstant.BaseURL + AppConstant.UpdateDonationCampAPI;
                    params = new RequestParams();
                    // With a readable picture, the request carries the file as BDC_Pic plus the
                    // JSON as Data. Without one, it carries Data only.
                    if (selectedPath != null) {
                        // Data is put before the file, so if the file is missing and
                        // FileNotFoundException is thrown, the request still goes out with Data
                        // only.
                        try {
                            params.put("Data", reqJSON);
                            params.put("BDC_Pic", new File(selectedPath));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        params.put("Data", reqJSON);
                    }

                    // A new task is made on each click, because one AsyncTask instance can be
                    // executed only once.
                    AddCampAsync mAddCampAsync = new AddCampAsync(mContext, "AddCamp");
                    mAddCampAsync.execute(params);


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
     * Reads the DATA column of the first row, which is the file path for a MediaStore image.
     * managedQuery ties the cursor to the activity's lifecycle.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Listener for click event of DatePicker
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        // Keeps year, month and day, so the values are known if the dialog is shown again.
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // Writes day/month/year with a one-based month. For example, selectedDay 5 and
            // selectedMonth 2 give "05/03/" followed by the four-digit year, the pattern the
            // submit handler parses.
            selecteddate = String.format("%02d/%02d/%04d", day, month + 1, year);
            et_CampDate.setText(selecteddate);

        }
    };


    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_PICKER_ID:

                // The min date set next is moved back ten seconds (10000 ms) from now, so today
                // stays selectable.
                DatePickerDialog dateDlg = new DatePickerDialog(this, pickerListener, year, month, day);
                // past dates cannot be picked
                dateDlg.getDatePicker().setMinDate(new Date().getTime() - 10000);
                return dateDlg;
        }
        // Any id other than DATE_PICKER_ID gets no dialog.
        return null;
    }


    /**
     * Every check runs, even after one fails, so all empty fields show their errors at once.
     */
    private boolean validateData(View v) {
        boolean isValid = true;
        if (et_CampName.getText().length() == 0) {
            et_CampName.setError("Enter Camp Name !");
            isValid = false;
        }
        if (et_CampDate.getText().length() == 0) {
            et_CampDate.setError("Enter Camp On Date !");
            isValid = false;
        }

        if (autoAddressTextView.getText().length() == 0) {
            autoAddressTextView.setError("Enter Camp Address !");
            isValid = false;
        }

        return isValid;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for GET_FROM_GALLERY is handled; a cancel leaves the earlier path
        // and preview unchanged.
        if (requestCode == GET_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            bitmap = null;
            // The path is set before the bitmap loads, so the file is still uploaded even if the
            // preview fails to load.
            selectedPath = getRealPathFromURI(selectedImage);

            if (selectedPath != null) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    img_CampImage.setImageBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Adding Camp Call back API
     */
    public class AddCampAsync extends AsyncTask {
        /**
         * Wraps the upload in an AsyncTask. onPreExecute shows a non-cancelable progress dialog,
         * doInBackground only schedules the POST on the UI thread, and one of the response
         * handlers later closes that dialog.
         */
        private Context context;
        private WebHelper webHelper;
        private APIResult apiResult;
        private ProgressDialog statusDialog;
        private String CallingFor;
        private String resJSON;


        public AddCampAsync(Context activity, String callingFor) {
            context = activity;
            CallingFor = callingFor;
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
        protected Object doInBackground(Object... objects) {
            // Triggers onProgressUpdate, which sets the same text again.
            publishProgress("Processing...");

            // A new client is made for each upload and kept in the activity field.
            asyncHttpClient = new AsyncHttpClient();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The post is asynchronous in AsyncHttpClient, so doInBackground returns null
                    // at once and the outcome arrives in one of the handlers below.
                    asyncHttpClient.post(URL, params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            statusDialog.dismiss();
                            // String.valueOf turns a null body into the text "null" instead of
                            // failing.
                            ShowMessage(String.valueOf(responseString));
                        }


                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            statusDialog.dismiss();

                            // A return code of 0 counts as success, and the returned data is shown
                            // as the new camp id before the screen closes. Any other code keeps
                            // the screen open.
                            APIResult apiResult = (APIResult) GsonHelper.convertToAPIResult(responseString);

                            if (apiResult.getRtnCode() == 0) {
                                ShowMessage("Added sucessfully Successfully CampId is ==> " + apiResult.getReturnData().toString());
                                finish();
                            } else {
                                ShowMessage("Not Added Successfully");
                            }

                        }
                    });
                }
            });
            return null;
        }

        /**
         * Runs on the UI thread after publishProgress.
         */
        @Override
        public void onProgressUpdate(Object... values) {
            statusDialog.setMessage("Processing...");
        }


        @Override
        public void onPostExecute(Object result) {

            // This runs as soon as the request is queued, so the progress dialog stays until the
            // response handlers close it.

        }


    }

    /**
     * Posts the toast through runOnUiThread, so this can be called from any thread; Toast must be
     * shown from the main thread.
     */
    public void ShowMessage(final String messsage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, messsage.toString(), Toast.LENGTH_LONG).show();

            }
        });
    }
}
