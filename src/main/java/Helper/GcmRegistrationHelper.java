/*
 * Obtains the device's push registration id from Google Cloud Messaging for the sender id held in
 * Config.
 */
package Helper;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmRegistrationHelper {
    private Context context;

    public GcmRegistrationHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the device's push registration id, or "" when registration fails.
     */
    public String registerGCM() {
        try {
            // register is a blocking network call, so it must not run on the UI thread; a null id
            // is mapped to "" just like a failure.
            String regId = GoogleCloudMessaging.getInstance(context).register(Config.SENDER_ID);
            return regId != null ? regId : "";
        } catch (IOException e) {
            Log.d(Config.TAG, "GCM registration failed: " + e.getMessage());
            return "";
        }
    }
}
