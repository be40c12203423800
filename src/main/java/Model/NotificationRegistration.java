/*
 * Device registration payload for a user, written to JSON through its three @Expose fields. The
 * client id accessors read and write DeviceType, and the registration id accessors read and write
 * DeviceId. So the JSON keys produced are DeviceType and DeviceId, not ClientId or RegistrationId.
 */
package Model;

import com.google.gson.annotations.Expose;

public  class NotificationRegistration {

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public long getClientId() {
        return DeviceType;
    }

    public void setClientId(long clientId) {
        DeviceType = clientId;
    }

    public String getRegistrationId() {
        return DeviceId;
    }

    public void setRegistrationId(String registrationId) {
        DeviceId = registrationId;
    }

    @Expose
    private long UserId;

    @Expose
    private long DeviceType;

    @Expose
    private String DeviceId;




}
