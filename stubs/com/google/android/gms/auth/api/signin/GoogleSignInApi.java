// Stand-in for Google Play services' GoogleSignInApi: opens the Google sign-in screen
// (Intent "com.google.android.gms.auth.SIGN_IN") and reads the account it returns (extras "email", "name", "photo").
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return new GoogleSignInResult(null);
        }
        String photo = data.getStringExtra("photo");
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("email"),
                data.getStringExtra("name"), photo == null ? null : Uri.parse(photo)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(Status.SUCCESS));
    }
}
