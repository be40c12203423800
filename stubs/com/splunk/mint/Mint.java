// Stand-in for Splunk Mint, the crash reporting service: no reports are sent.
package com.splunk.mint;

import android.content.Context;

public class Mint {
    public static void initAndStartSession(Context context, String apiKey) {
    }
}
