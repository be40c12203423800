/*
 * Carries a social login request for Gson: an email id, a device id and type, a profile picture, a
 * login type, and the device location as latitude and longitude. Each field is public and has a
 * matching getter and setter, so callers may use either.
 */
package Model;

import com.google.gson.annotations.Expose;

public class SocialLoginReq {
    @Expose
    public String EmailId;
    @Expose
    public String DeviceId;
    /**
     * DeviceType and LoginType are plain int codes. This class assigns them no values and makes no
     * checks on them.
     */
    @Expose
    public int DeviceType;
    @Expose
    public String ProfilePic;
    @Expose
    public int LoginType;
    /**
     * Unset coordinates read as 0.0 rather than null, because they are primitive doubles.
     */
    @Expose
    public double Latitude;
    @Expose
    public double Longitude;

    public String getEmailId() {
        return EmailId;
    }

    public void setEmailId(String emailId) {
        EmailId = emailId;
    }


    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public int getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(int deviceType) {
        DeviceType = deviceType;
    }

    public String getProfilePic() {
        return ProfilePic;
    }

    public void setProfilePic(String profilePic) {
        ProfilePic = profilePic;
    }


    public int getLoginType() {
        return LoginType;
    }


    public void setLoginType(int loginType) {
        LoginType = loginType;
    }


    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }


}
