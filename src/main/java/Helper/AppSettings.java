/*
 * Applies the app's asset font to text widgets, and for some of them a fixed color and size, and
 * reads the installed version name. Each styling method loads the Typeface from assets again on
 * every call, so the font file must exist in the app's assets at fontPath.
 */
package Helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lanrilio.blooddonorhub.R;

public class AppSettings {
    /**
     * This is separate from AppConstant.fontPath, and changing one does not change the other.
     */
    static String fontPath = "fonts/PTSans-Narrow.ttf";

    public static void TVFontStyle(TextView text)
    {
        Typeface type = Typeface.createFromAsset(text.getContext().getAssets(),
                fontPath);
        text.setTypeface(type);
        text.setTextColor(text.getResources().getColor(R.color.edit_text_view_color));
        // setTextSize with one argument uses scaled-pixel units, so 20 here and 18 below follow
        // the user's font scale setting.
        text.setTextSize(20);
    }

    public static void ETFontStyle(EditText text)
    {
        Typeface type = Typeface.createFromAsset(text.getContext().getAssets(),
                fontPath);
        text.setTypeface(type);
        text.setTextColor(text.getResources().getColor(R.color.edit_text_color));
        text.setHintTextColor(text.getResources().getColor(R.color.edit_text_hint_color));
        text.setTextSize(18);
    }

    public static void BtnTFontStyle(Button text)
    {
        Typeface type = Typeface.createFromAsset(text.getContext().getAssets(),
                fontPath);
        text.setTypeface(type);
    }

    public static void TVOnlyFontStyle(TextView text)
    {
        Typeface type = Typeface.createFromAsset(text.getContext().getAssets(),
                fontPath);
        text.setTypeface(type);
    }

    /**
     * Looks up the app's own package, so NameNotFoundException is not expected; it is rethrown
     * unchecked instead of being returned as null.
     */
    public static String getAppVersion(Context context) {
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
