// Stand-in for the Facebook SDK's ShareDialog: the share screen; the content last shown is kept in lastShown.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static ShareLinkContent lastShown;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        lastShown = content;
    }
}
