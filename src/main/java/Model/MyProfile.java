/*
 * Profile of one user, with fields read through getters and changed through setters. Name, Email,
 * BloodGroup and Mobile have both. The last donation date is written through LastDonatedOn but
 * read through LastDonatedOnStr, a separate field filled only from JSON, so a value passed to
 * setLastDonatedOn is not what getLastDonatedOnStr returns.
 */
package Model;

import com.google.gson.annotations.Expose;

public class MyProfile {
    @Expose
    public int UserId;
    @Expose
    public String Name;
    @Expose
    public String Email;
    @Expose
    public int BloodGroup;
    @Expose
    public String Mobile;
    @Expose
    public String LastDonatedOn;
    @Expose
    public String LastDonatedOnStr;
    @Expose
    public String ProfilePic;

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public int getBloodGroup() {
        return BloodGroup;
    }

    public void setBloodGroup(int bloodGroup) {
        BloodGroup = bloodGroup;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setLastDonatedOn(String lastDonatedOn) {
        LastDonatedOn = lastDonatedOn;
    }

    public String getLastDonatedOnStr() {
        return LastDonatedOnStr;
    }

    public String getProfilePic() {
        return ProfilePic;
    }
}
