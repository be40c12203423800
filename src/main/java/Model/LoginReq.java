/*
 * Login request body: email, password, coordinates, a device id and a numeric device type, each
 * set through its own setter.
 */
package Model;

import com.google.gson.annotations.Expose;

public class LoginReq {
    @Expose
    public String EmailId;
    @Expose
    public String PassWord;
    /**
     * Boxed so an unknown location can be sent as absent rather than 0.0; Gson skips null fields
     * unless told to serialize nulls.
     */
    @Expose
    public Double Latitude;
    @Expose
    public Double Longitude;
    @Expose
    public String DeviceId;
    @Expose
    public int DeviceType;

    public void setEmailId(String emailId) {
        EmailId = emailId;
    }

    public void setPassWord(String passWord) {
        PassWord = passWord;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public void setDeviceType(int deviceType) {
        DeviceType = deviceType;
    }
}
