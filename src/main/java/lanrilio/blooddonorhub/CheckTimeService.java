/*
 * Runs a check loop on the main thread every 3 seconds. When a network connection is up and GPS is
 * enabled, the loop records the current time. Otherwise, if more than an hour has passed since the
 * last recorded time, it posts a notification that opens the system settings and records the time
 * again. All loops share one handler and one timestamp, and onDestroy cancels them together.
 */
package lanrilio.blooddonorhub;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Date;

public class CheckTimeService extends Service {
    Context context;
    /**
     * Starts at 0, so the first check while offline or without GPS always notifies, since the gap
     * from 0 exceeds an hour.
     */
    private long LAST_TIME_REQUEST_SEND;
    private final Handler handler = new Handler();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each loop reschedules itself only from inside run, so clearing the queue stops every
        // loop.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns false when the device has no GPS provider at all; otherwise it returns whether that
     * provider is enabled.
     */
    private boolean isGpsEnabled() {
        boolean flag = false;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocationProvider locProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);

        if (locProvider != null) {
            flag = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return flag;

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The handler is tied to the main thread's looper. Each call to onStartCommand starts one
        // more independent 3-second loop; onDestroy ends them all.
        Runnable r = new Runnable() {
            public void run() {

                if ((isNetworkAvailable() && isGpsEnabled())) {
                    Date today = new Date();
                    long PRESENT_TIME = today.getTime();
                    LAST_TIME_REQUEST_SEND = PRESENT_TIME;
                    Log.d("here", "" + LAST_TIME_REQUEST_SEND);

                } else {
                    Date today = new Date();
                    long PRESENT_TIME = today.getTime();
                    long DIFF_TIME = PRESENT_TIME - LAST_TIME_REQUEST_SEND;
                    // remind at most once an hour
                    if (DIFF_TIME > 3600000L) {
                        LAST_TIME_REQUEST_SEND = PRESENT_TIME;
//notify
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        // The millisecond clock is truncated to int and used as the request code.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(CheckTimeService.this, (int) System.currentTimeMillis(), callGPSSettingIntent, 0);
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(CheckTimeService.this)
                                .setSmallIcon(R.mipmap.ic_launcher).
                                        setDefaults(android.app.Notification.DEFAULT_SOUND)
                                .setLargeIcon(icon)
                                .setContentTitle("We have not received updated location")
                                .setContentIntent(resultPendingIntent)
                                .setContentText("It will help us to notify upcoming blood donation request,Go to Settings.");

                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The fixed id 1 makes each new reminder replace the previous one instead
                        // of stacking.
                        mNotificationManager.notify(1, mBuilder.build());
                    }
                }
                // Reschedules itself every 3 seconds until the service is destroyed.
                handler.postDelayed(this, 3000);
            }
        };
        handler.postDelayed(r, 3000);
        // START_STICKY asks the system to restart the service if it is killed; the restart calls
        // onStartCommand, which starts a new loop.
        return START_STICKY;
    }
}
