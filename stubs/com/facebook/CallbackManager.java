// Stand-in for the Facebook SDK's CallbackManager: turns the Facebook sign-in screen's result into the
// registered callback's onSuccess/onCancel/onError.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginButton.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        // Account data comes from the result Intent's extras here; the real SDK's result carries
        // an access token, not name, email or picture.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null) {
            String id = data.getStringExtra("id");
            AccessToken token = new AccessToken(id, data.getStringExtra("name"), data.getStringExtra("email"));
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(id, data.getStringExtra("picture")));
            loginCallback.onSuccess(new LoginResult(token));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("Facebook sign-in failed"));
        }
        return true;
    }
}
