// Stand-in for the Facebook SDK's Profile: the signed-in user's public profile.
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile current;

    private final String id;
    private final String picture;

    /** picture: the address the sign-in screen handed back for the account's picture, or null. */
    public Profile(String id, String picture) {
        this.id = id;
        this.picture = picture;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public Uri getProfilePictureUri(int width, int height) {
        if (picture != null) {
            return Uri.parse(picture);
        }
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
