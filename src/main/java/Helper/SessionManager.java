/*
 * Keeps the signed-in user's id, blood group id and token in the private BloodDonorPref preference
 * file. It sends the user to MainTabActivity when no session exists and on logout. The single
 * editor is created in the constructor and reused by every write, and each write commits
 * synchronously. createUserSession sets the registered flag that isLoggedIn and checkUserLogin
 * read.
 */
package Helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import lanrilio.blooddonorhub.MainTabActivity;

import java.util.HashMap;

public class SessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context context;
    /**
     * Zero is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "BloodDonorPref";

    private static final String IS_REGISTERED = "IsRegistered";
    private static final String IS_DEVICE_REGISTERED = "DeviceRegistered";

    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_BG_ID = "bg_id";
    public static final String KEY_TOKEN = "token";
    HashMap<String, String> user;

    public SessionManager(Context cons) {
        this.context = cons;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void createUserSession(String user_id, String bloodgroup_id, String token)
    {
        editor.putBoolean(IS_REGISTERED, true);
        // Starting a new session always resets the device registration flag to false.
        editor.putBoolean(IS_DEVICE_REGISTERED, false);
        editor.putString(KEY_USER_ID, user_id);
        editor.putString(KEY_BG_ID, bloodgroup_id);
        editor.putString(KEY_TOKEN, token);

        editor.commit();
    }

    /**
     * Returns false when the registered flag is set. Otherwise it starts MainTabActivity and
     * returns true, so a true result means the caller has been redirected.
     */
    public Boolean checkUserLogin()
    {
        Boolean yes = false;
        if(this.isLoggedIn()){



        }
        else
        {
            Intent i = new Intent(context, MainTabActivity.class);
            // NEW_TASK lets startActivity work when context is not an Activity, and CLEAR_TOP
            // removes any activities above an existing MainTabActivity.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            yes = true;
        }
        return yes;
    }

    /**
     * Builds a fresh map on each call; a key that was never saved maps to null instead of being
     * absent.
     */
    public HashMap<String, String> getUserDetails(){
        user = new HashMap<String, String>();
        // user id
        user.put(KEY_USER_ID, pref.getString(KEY_USER_ID, null));

        // blood group id
        user.put(KEY_BG_ID, pref.getString(KEY_BG_ID, null));

        user.put(KEY_TOKEN, pref.getString(KEY_TOKEN, null));

        return user;
    }

    public void logoutUser()
    {
        // clear removes every key in BloodDonorPref, both flags included, so isLoggedIn returns
        // false afterward. The default preferences used by MySharedPreferences are not touched.
        editor.clear();
        editor.commit();
        Intent i = new Intent(context, MainTabActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }

    public boolean isLoggedIn()
    {
        return pref.getBoolean(IS_REGISTERED,false);
    }

    /**
     * Only the blood group id changes; the user id, token and flags keep their values.
     */
    public void updateData(String bgId){
        editor.putString(KEY_BG_ID, bgId);

        editor.commit();
    }

}
