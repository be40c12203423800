/*
 * Thin wrapper that stores and reads string values in the app's default SharedPreferences, which
 * is a different file from the BloodDonorPref file used by SessionManager. Each call fetches the
 * preferences again, and commit writes synchronously before returning.
 */
package Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// This is a very simple class to store and retrieve preferences
public class MySharedPreferences {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Context mContext;

    public MySharedPreferences(Context context){
        mContext = context;
    }

    public void savePreferences(String key, String value){
        // With a null context every method here does nothing, and readPreferences returns null.
        if(mContext != null){
            sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public String readPreferences(String key){
        String returnMsg = null;
        if(mContext != null){
            sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The default value is the null held in returnMsg, so a missing key also returns null.
            returnMsg = sp.getString(key, returnMsg);

        }
        return returnMsg;
    }

    public void logOutUser(){
        if(mContext != null){
            sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            editor = sp.edit();
            // Only the LoginRes entry is removed, and every other key in the default preferences
            // remains.
            editor.remove(AppConstant.LoginRes_KEY); // will delete key name
            editor.commit(); // commit changes
        }
    }

}
