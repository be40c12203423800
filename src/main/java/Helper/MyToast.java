/*
 * Shows a message as a long-duration Android toast, using the context given at construction.
 */
package Helper;

import android.content.Context;
import android.widget.Toast;

// Custom Toast class
public class MyToast {
    private Context mContext;

    public MyToast(Context context){
        mContext = context;
    }

    public void showToast(String msg, String flag){
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
