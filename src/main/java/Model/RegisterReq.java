/*
 * Sign-up request body with the account details, blood group, last donation date, coordinates,
 * picture reference and a login type. Every field is set through a setter, and setLastDonatedOn
 * turns a Date into text before Gson sees it.
 */
package Model;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RegisterReq {
    @Expose
    public String Name;
    @Expose
    public String Email;
    @Expose
    public String Mobile;
    @Expose
    public String DeviceId;
    @Expose
    public String PassWord;
    @Expose
    public long BloodGroup;
    /**
     * Sent as dd/MM/yyyy text, the format the profile screen also sends.
     */
    @Expose
    public String LastDonatedOn;
    @Expose
    public Double Latitude;
    @Expose
    public Double Longitude;
    @Expose
    public String ProfilePic;
    @Expose
    public int LoginType;

    public void setName(String name) {
        Name = name;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public void setPassWord(String passWord) {
        PassWord = passWord;
    }

    public void setBloodGroup(long bloodGroup) {
        BloodGroup = bloodGroup;
    }

    public void setLastDonatedOn(Date lastDonatedOn) {
        // A new formatter per call, working in the device's default time zone, with Locale.US so
        // the digits stay ASCII on any device; the day and month are padded to two digits and the
        // year has four.
        LastDonatedOn = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(lastDonatedOn);
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public void setProfilePic(String profilePic) {
        ProfilePic = profilePic;
    }

    public void setLoginType(int loginType) {
        LoginType = loginType;
    }
}
