/*
 * About screen that fills its version label with "Version " followed by the string
 * AppSettings.getAppVersion returns for this context.
 */
package lanrilio.blooddonorhub;

import Helper.AppSettings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        TextView version = (TextView) findViewById(R.id.txtAboutVersion);
        version.setText("Version " + AppSettings.getAppVersion(this));
    }
}
