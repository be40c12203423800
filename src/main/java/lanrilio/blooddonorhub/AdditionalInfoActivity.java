/*
 * Collects a blood group, last donation date and mobile number on a form, validates them and
 * submits a registration request that also carries name, email, picture, login type and
 * coordinates read from this class's static fields. Register builds a RegisterReq, serializes it
 * with GsonHelper and hands the URL and JSON to AdditionalInfoAsync, which posts them off the UI
 * thread. On an HTTP 200 response whose return code is 0, the response is stored in shared
 * preferences as a LoginRes and HomeActivity replaces this screen. The date picker writes its
 * choice back into the year, month and day fields and into the date text box, which Register later
 * parses.
 */
package lanrilio.blooddonorhub;

import Adapter.CustomSpinnerAdapter;

import Helper.AppConstant;
import Helper.AppSettings;
import Helper.GcmRegistrationHelper;
import Helper.GsonHelper;
import Helper.MySharedPreferences;
import Helper.Utility;
import Helper.WebHelper;

import Model.APIResult;
import Model.LoginRes;
import Model.RegisterReq;
import Model.RegisterRes;

import android.app.Activity;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AdditionalInfoActivity extends Activity
{
	
	public RegisterRes regRes;
	public boolean isInternetPreset = false;
	private Context mContext;
	/**
	 * Register copies these static values into the request; this class only reads them.
	 */
	public  static String name, email, profilePic;
	public  static Double dbl_latitude, dbl_longitude;
	
	Utility utility;
	public boolean flag = false;
	Spinner spn_blood_group;
	
	private EditText et_last_donated_date, et_mobileno;
	private TextView tv_last_donated_date, tv_bloodGroup, tv_mobileno;
	private RadioButton mYes, mNo;
	public  static int loginType;
	public  static int UserStatus;
	
	private Button date_picker, btn_submit;
	private ImageView cancel;
	
	public  static String Device_ID;
	
	private LoginRes loginRes;
	private MySharedPreferences mySharedPreferences;
	private GcmRegistrationHelper gcmHelper;
	
	/**
	 * Index 0 is a prompt rather than a blood group, and validateData rejects a selection whose
	 * item id is 0.
	 */
	String[] blood_groups = { 
			"Select Your Blood Group",
			"A Positive(A+)",
			"O Positive(O+)", 
	        "B Positive(B+)",
	        "AB Positive(AB+)",
	        "A Negative(A-)",
	        "O Negative(O-)",
			"B Negative(B-)",
			"AB Negative(AB-)" };
	
	static final int DATE_PICKER_ID = 1111;
	int year;
	int month;
	int day;
	public String selecteddate;
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        // Window features must be requested before setContentView, so this call has to stay
	        // above it.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.additional_info);
	        
	        mContext = this;
	        
	        GsonHelper.Initialize(); //Gson
			
	      //Initializing shared preference 
			mySharedPreferences = new MySharedPreferences(mContext);
	        
	 //Checkout internet connection
	        utility = new Utility(this);
	        // Connectivity is checked here and again on each submit in Register.
	        isInternetPreset = utility.isConnectingToInternet();
	        // Seeds the picker with today's date until the user picks one.
	        final Calendar c = Calendar.getInstance();
			year  = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day   = c.get(Calendar.DAY_OF_MONTH);
        
			spn_blood_group = (Spinner) findViewById(R.id.spinnerBloodGroup);
			CustomSpinnerAdapter rangeAdapter = new CustomSpinnerAdapter(mContext, blood_groups);
			spn_blood_group.setAdapter(rangeAdapter);
			
			btn_submit = (Button) findViewById(R.id.buttonSubmitInfo);
			cancel  = (ImageView) findViewById(R.id.image_cancel);
			et_last_donated_date= (EditText) findViewById(R.id.etLastDonatedOn);
			et_mobileno= (EditText) findViewById(R.id.etMobilePhone);
			date_picker = (Button) findViewById(R.id.btndatepicker);
			date_picker.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id selects the DatePickerDialog branch in onCreateDialog.
					showDialog(DATE_PICKER_ID);
				}
				});
			
			AppSettings.ETFontStyle(et_mobileno);
			AppSettings.ETFontStyle(et_last_donated_date);
			
			//Text Views
			tv_mobileno = (TextView) findViewById(R.id.lblPhone);
			tv_bloodGroup = (TextView) findViewById(R.id.lblBloodGroup);
			tv_last_donated_date = (TextView) findViewById(R.id.lblLastDonatedDt);
			AppSettings.TVFontStyle(tv_mobileno);
			AppSettings.TVFontStyle(tv_bloodGroup);
			AppSettings.TVFontStyle(tv_last_donated_date);
			
			mYes = (RadioButton)findViewById(R.id.yes);
			mNo = (RadioButton)findViewById(R.id.no);
			
			// The radio state is read here and again on each submit in Register.
			if(mYes.isChecked())
			{
				UserStatus =1;
			}
			else{
				UserStatus =0;
			}
			
			AppSettings.BtnTFontStyle(btn_submit);
			// Register declares ParseException for the date parse; catching it here means a
			// malformed date only prints a stack trace and sends nothing.
			btn_submit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Register(v);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			});
			
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	    }

	    /**
	     * Activity-managed dialogs are created once per id and then reused, so the year, month and
	     * day passed here take effect only on the first call.
	     */
	    @Override
	    protected Dialog onCreateDialog(int id) {
	        
	        DatePickerDialog dpd = null;
	        switch (id) {
	        case DATE_PICKER_ID:
	        	// open datepicker dialog. 
	            // set date picker for current date 
	            // add pickerListener listner to date picker 
	        	dpd = new DatePickerDialog(this, pickerListener, year, month, day);
	        	// Capping the picker at the current time keeps a future donation date from being
	        	// chosen.
	        	dpd.getDatePicker().setMaxDate(new Date().getTime());
	        	break;
	        }
	        return dpd;
	    }
	    
	    /**
	     * Stores the chosen date in the fields and the text box, producing the dd/MM/yyyy text
	     * that Register parses back into a Date.
	     */
	    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

			// Called when a date is selected from the DatePickerDialog
		 @Override
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
		            year  = selectedYear;
		            month = selectedMonth;
		            day   = selectedDay;
		            
		            // DatePicker months start at 0, hence month+1; day 5 and month 2 become
		            // "05/03/" followed by the year padded to four digits.
		            selecteddate= String.format("%02d/%02d/%04d", day,month+1,year);
		            et_last_donated_date.setText(selecteddate);
		        }
	    };
	  
	    //Registration Method
	    public void Register(View view) throws ParseException 
		{
	    	// A device id is requested on every submit, before the connectivity check, so it is
	    	// fetched even when no request follows.
	    	gcmHelper = new GcmRegistrationHelper(mContext);
	    	Device_ID = gcmHelper.registerGCM();
	    	// Re-read at submit time because the value set in onCreate reflects only the radio
	    	// state at startup.
	    	UserStatus = mYes.isChecked() ? 1 : 0;
	    	isInternetPreset = utility.isConnectingToInternet();
			if(isInternetPreset)     
			{       
			  
				RegisterReq registerReq = new RegisterReq();
			  	String URL= AppConstant.BaseURL + AppConstant.SocialRegisterAPI;
			  	GsonHelper.Initialize();
			  	// Validation runs only once the device is online; offline, the alert appears and
			  	// no field errors are shown.
			  	boolean validData = validateData(view);
			   if(validData){
						
						registerReq.setName(name);
						registerReq.setEmail(email);
						registerReq.setMobile(et_mobileno.getText().toString());
						registerReq.setDeviceId(Device_ID);
						registerReq.setPassWord("");
						// This is the same item id that validateData requires to be non-zero.
						registerReq.setBloodGroup(spn_blood_group.getSelectedItemId());
						registerReq.setProfilePic(profilePic);
						SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
						// The pattern matches the format written in onDateSet; text typed in
						// another form makes parse throw, and the exception leaves Register before
						// any request is built.
						Date date = dateformat.parse(et_last_donated_date.getText().toString());
						registerReq.setLastDonatedOn(date);
						registerReq.setLoginType(loginType);
						registerReq.setLatitude(dbl_latitude);
						registerReq.setLongitude(dbl_longitude);
			
			  String reqJson = GsonHelper.convertToJSON(registerReq); 
			          String[] params = { URL, reqJson };
			  // The params array order matters: doInBackground reads args[0] as the URL and
			  // args[1] as the request JSON.
			  new AdditionalInfoAsync(mContext,"FacebookRegister").execute(params);
		  } }
			else{ InterNetAlert(); }
	} 
	
	//Sends the registration request in the background
	  public class AdditionalInfoAsync extends AsyncTask
	  {
	  	
		  	private ProgressDialog statusDialog;
		   	private String resJSON; 
		   	private WebHelper webHelper;
		   	private APIResult apiResult;
		   	private Context context;
		   	/**
		   	 * Tag compared in doInBackground to decide how to handle a successful response; only
		   	 * "FacebookRegister" has handling.
		   	 */
		   	private String CallingFor; 
		    
		    
			public AdditionalInfoAsync(Context activity,String callingFor) 
	    	{
				context = activity;
				CallingFor = callingFor;
	    	}
			
			@Override
			protected void onPreExecute() 
			{
				
			}
			
			@Override
			protected Object doInBackground(Object... args) 
			{
				webHelper = new WebHelper();
			    resJSON = webHelper.executeAPI(args[0].toString(), args[1].toString(), context);
					
			    //Checking Result Status
			    try{
				    // The HTTP status is read from the static WebHelper.code after executeAPI
				    // returns; any other status shows the raw response text as a toast.
				    if(WebHelper.code == 200)
				    {
					   apiResult =(APIResult) GsonHelper.convertToAPIResult(resJSON);
					    if(CallingFor.equalsIgnoreCase("FacebookRegister"))
						{
					    	// Only return code 0 saves the login and navigates; other codes leave
					    	// the user on this screen with no message.
					    	if(apiResult.getRtnCode() == 0)
							{
								//Store response in shared preferences
							   	LoginRes loginRes=(LoginRes) GsonHelper.convertFromJSON(resJSON, LoginRes.class);
							   	// The response is parsed as LoginRes and re-serialized, so only
							   	// the fields LoginRes maps are stored under LoginRes_KEY.
							   	mySharedPreferences.savePreferences(AppConstant.LoginRes_KEY, GsonHelper.convertToJSON(loginRes));
							   	// Start the home activity
								Intent intent = new Intent(context,HomeActivity.class);
								
								startActivity(intent);
								// Finishing removes this form from the back stack, so Back from
								// HomeActivity does not return here.
								finish();
							}
						}
				    		
			    	}
			    	else
			    	{
			    		ShowMessage(resJSON);
				    }		    		  
			    	
			    	}
			    catch(Exception ex){
			    	ex.printStackTrace();
			    	ShowMessage("Registration failed. Please try again.");
			    }
				return null;
			}
			
			@Override
			public void onProgressUpdate(Object... values) 
			{
				
			}
			
			@Override
			public void onPostExecute(Object result) 
			{
			}
	  }
	  
	    //Network Alert
		public void InterNetAlert()
		{
			   Boolean status = false;
			   
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);  
				alertDialog.setTitle("Internet Connection Error");     
				alertDialog.setMessage("Please connect to Internet connection"); 
				if(status!=null) 
				alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);     
				
				alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener()
				{ 
							@Override   
							public void onClick(DialogInterface dialog, int which)  
							{    
								Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);    
								mContext.startActivity(intent);   
							}  
				});

				alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{    
						@Override    
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.cancel();
						} 
				}); 
				  
				alertDialog.show(); 
		}
	  
	  //Validating entered data
		private boolean validateData(View v) 
		  {
			  boolean flag = true;
			  
			  if(spn_blood_group.getSelectedItemId()==0)
			  {
				  ShowMessage("Blood Group is Required");
				  
				  flag = false;
			  }
			  
			  if(et_last_donated_date.getText().length() == 0)
			  {
				  et_last_donated_date.setError("Last Donated Date is Required!");
				  flag = false;
			  }
			  if(et_mobileno.getText().length() == 0)
			  {
				  et_mobileno.setError("Enter Mobile Number");
				  flag = false;
			  }
			  else if(et_mobileno.getText().length() != 10)
			  {
				  et_mobileno.setError("Mobile number should be 10 digits");
				  flag = false;
			  }
			  
			  return flag;
		  }
	  
		//Show Message
		public void ShowMessage(final String messsage)
		{
			runOnUiThread(new Runnable() {
	            public void run() 
	            {
	                Toast.makeText(mContext, messsage.toString(), Toast.LENGTH_LONG).show();
	            }
	        });
		}
}
