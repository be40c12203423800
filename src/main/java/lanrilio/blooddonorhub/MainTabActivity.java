package lanrilio.blooddonorhub;

import Helper.GPSTracker;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Start screen: a "Log in" and a "Sign up" tab. Both screens read the device location from their
 * static fields, so those are set before the tabs are added (0.0 when no location is known).
 */
public class MainTabActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        GPSTracker gps = new GPSTracker(this);
        LogInActivity.dbl_latitude = gps.getLatitude();
        LogInActivity.dbl_longitude = gps.getLongitude();
        SignupActivity.dbl_latitude = gps.getLatitude();
        SignupActivity.dbl_longitude = gps.getLongitude();

        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("login").setIndicator("Log in")
                .setContent(new Intent(this, LogInActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("signup").setIndicator("Sign up")
                .setContent(new Intent(this, SignupActivity.class)));
    }
}
