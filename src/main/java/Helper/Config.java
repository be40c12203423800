/*
 * Shared string constants for device registration and message extras; interface fields are
 * implicitly public, static and final. YOUR_SERVER_URL is built from AppConstant, so it equals
 * BaseURL followed by User/DeviceRegistration.
 */
package Helper;

public interface Config {
    String YOUR_SERVER_URL = AppConstant.BaseURL+ AppConstant.UserDeviceRegAPI;
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    String STATUS_MESSAGE = "Hey ! Here is my 20";
    String TAG = "Donor Hub App";
    String DISPLAY_MESSAGE_ACTION ="com.androidexample.gcm.DISPLAY_MESSAGE";

    String EXTRA_MESSAGE = "message";
    String EXTRA_USERNAME = "UserName";
    String EXTRA_USERPROFILEPIC = "UserProfilePic";
    String EXTRA_USERID = "UserId";
    String EXTRA_MESSAGETYPE = "Type";
    String EXTRA_MESSAGEID = "MessageId";
    String EXTRA_MESSAGEDATE = "MessageDate";
}
