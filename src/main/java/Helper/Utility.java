/*
 * Two device-side checks: whether an active network is connected, and whether a string has the
 * form of an email address.
 */
package Helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

public class Utility {
    private Context context;

    public Utility(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    public boolean isValidEmailAddress(String email) {
        // Android's built-in pattern; the whole string must match, so surrounding spaces make it
        // fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
