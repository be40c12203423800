/*
 * Runs in the background to send the signed-in user's device location to the server. loginRes is
 * read once in onCreate from the JSON that LogInActivity saves under AppConstant.LoginRes_KEY.
 * Each start posts a task to the main thread that, when a network is connected, calls getLocation.
 * getLocation sends the last known fix and registers locationListener, and every later fix goes
 * through updateWithNewLocation, which posts a JSON body on a LocationUpdaterAsync task. onDestroy
 * unregisters the listener.
 */
package lanrilio.blooddonorhub;

import Helper.AppConstant;
import Helper.GsonHelper;
import Helper.MySharedPreferences;
import Helper.SessionManager;
import Helper.Utility;
import Helper.WebHelper;

import Model.APIResult;
import Model.LoginRes;
import Model.UpdateLocation;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;

public class LocationUpdater extends Service {
     public boolean isInternetPreset = false;
    String user_Id;
    Utility utility;
    Location location;
   /**
    * Static, so the latest fix can be read without a service instance; both stay 0.0 until the
    * first non-null location arrives.
    */
   public static double lat,lng;
    public SessionManager session;
    LocationManager locationManager;
    /**
     * Milliseconds since the epoch of the latest start; it is only written and logged.
     */
    private static long TIME_SERVICE_IS_CALLED;
    private MySharedPreferences mySharedPreferences;
    private LoginRes loginRes;
    public LocationUpdater() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        GsonHelper.Initialize();
        mySharedPreferences = new MySharedPreferences(getBaseContext());
        // When no login was saved, loginRes ends up null: user_Id stays unset and
        // updateWithNewLocation never builds a request.
        loginRes=GsonHelper.gson.fromJson(mySharedPreferences.readPreferences(AppConstant.LoginRes_KEY), LoginRes.class);
        if(loginRes!=null) {
            user_Id=String.valueOf(loginRes.getUserId());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Let it continue running until it is stopped.
        super.onStartCommand(intent, flags, startId);

        // Created on the main thread, the handler runs the task there after onStartCommand
        // returns, so requestLocationUpdates later gets the main looper to deliver callbacks on.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
               Date date= new Date();
                TIME_SERVICE_IS_CALLED=date.getTime();
                Log.d("Time is", "" +
                        TIME_SERVICE_IS_CALLED);
                if (isNetworkAvailable()) {
                   getLocation();
                }
            }
        });

        // START_STICKY makes the system recreate the service after it is killed, which repeats the
        // location setup.
        return START_STICKY;
    }

    private boolean isNetworkAvailable() {
        final ConnectivityManager connManager = (ConnectivityManager) getSystemService(
                CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
        // False when there is no active network or it is not yet connected, so getLocation is
        // skipped for this start.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    private void getLocation() {
        Date date= new Date();
        // This local hides the static field, so the value set in onStartCommand is left unchanged.
        long TIME_SERVICE_IS_CALLED=date.getTime();
        Log.d("time is",""+ TIME_SERVICE_IS_CALLED);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE); // Coarse accuracy is
        // specified.
        criteria.setAltitudeRequired(false); // Altitude is not needed.
        criteria.setCostAllowed(true); // Monetary cost is allowed.
        criteria.setPowerRequirement(Criteria.POWER_LOW); // Low power
        // requirements.

        if (locationManager != null) {
            // Only enabled providers are considered; null comes back when none is enabled.
            String provider = locationManager.getBestProvider(criteria,true);
            if  (provider != null) {
                // Last known location from the best enabled provider.
                location = locationManager.getLastKnownLocation(provider);
                // The last known location can be null, for example when the provider has no fix
                // yet; updateWithNewLocation then does nothing.
                if(loginRes!=null) {
                    updateWithNewLocation(location);
                }
                // Initialize the location listener, with minimum time and
                // distance between updates.
                locationManager.requestLocationUpdates(provider, 1,
                        0, locationListener);
            } else {
                // Fallback order is network, then GPS, then passive; no last known location is
                // sent on this path, and if none is enabled no listener is registered.
                if (locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 1, 0,
                            locationListener);
                } else if (locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 1, 0,
                            locationListener);
                } else if (locationManager
                        .isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1, 0, locationListener);
                }
            }

        }
    }

    // LocationListener
    final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Each fix triggers a server update; with a minimum time of 1 ms and distance 0 this
            // is as often as the provider reports.
            updateWithNewLocation(location);
        }

        public void onProviderDisabled(String provider) {
            // A null location fails the check in updateWithNewLocation, so no request is sent and
            // lat/lng keep their last values.
            updateWithNewLocation(null);
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }
    };

    private void updateWithNewLocation(Location location) {
        if(location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            utility = new Utility(LocationUpdater.this);
            isInternetPreset = utility.isConnectingToInternet();

            if (isInternetPreset) {
                UpdateLocation updateReq=new UpdateLocation();
                String URL = AppConstant.BaseURL
                        + AppConstant.UpdateUserLocationAPI;
                // A user id of 0 is treated as no user, so no request is sent.
                if (loginRes != null && loginRes.getUserId() != 0) {
                    updateReq.setUserId(Long.parseLong(user_Id));
                    // Narrows the double to float through its string form; for example,
                    // 12.97159876 becomes about 12.971599.
                    updateReq.setLatitude(Float.parseFloat(String.valueOf(lat)));
                    updateReq.setLongitude(Float.parseFloat(String.valueOf(lng)));
                    String reqJson = GsonHelper.convertToJSON(updateReq);
                    String[] params = {URL, reqJson};
                    // The URL and JSON body are passed as the task's two arguments, in that order,
                    // because doInBackground reads args[0] as the URL and args[1] as the body.
                    new LocationUpdaterAsync(getBaseContext(), "LocationUpdate").execute(params);

                }
            }
        }
    }

    /**
     * CallingFor selects how the response is handled; only "LocationUpdate" is used in this class.
     */
    public class LocationUpdaterAsync extends AsyncTask {
        private String CallingFor;
        private Context context;
        private ProgressDialog statusDialog;

        public LocationUpdaterAsync(Context activity, String CallingFor) {
            this.context = activity;
            this.CallingFor = CallingFor;
        }

        protected void onPreExecute() {
        }

        protected Object doInBackground(Object... args) {
            WebHelper webHelper = new WebHelper();
            String resJSON = webHelper.executeAPI(args[0].toString(),
                    args[1].toString(), context);
            try {
                // The HTTP status is read from the static WebHelper.code after executeAPI returns.
                if (WebHelper.code == 200) {
                    if (resJSON != null) {
                        if (CallingFor.equalsIgnoreCase("LocationUpdate")) {
                            APIResult apiResult= (APIResult) GsonHelper.convertToAPIResult(resJSON);
                        }

                    } else {
                        // A 200 with no body shows the message GsonHelper holds; a status other
                        // than 200 shows the raw response text.
                        publishProgress(GsonHelper.RtnMessage);
                    }
                }  else {
                    publishProgress(resJSON);
                }
            } catch (Exception e) {
                // Failures are only printed; the service keeps running and the next fix tries
                // again.
                e.printStackTrace();
            }
            return null;
        }

        public void onProgressUpdate(Object... args) {
            // toasts must be shown on the UI thread
            Toast.makeText(getBaseContext(), (String) args[0], Toast.LENGTH_LONG).show();
        }

        public void onPostExecute(Object result) {
        }
    }
}
