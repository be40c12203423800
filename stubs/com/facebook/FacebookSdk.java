// Stand-in for the Facebook SDK's entry point: the app needs no set-up for the stand-in sign-in and sharing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
