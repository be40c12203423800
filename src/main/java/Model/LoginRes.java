/*
 * Login reply read by Gson: the user's id, name, profile picture reference and blood group as a
 * numeric id.
 */
package Model;

import com.google.gson.annotations.Expose;

public class LoginRes {
    @Expose
    public long UserId;
    @Expose
    public String Name;
    @Expose
    public String ProfilePic;
    @Expose
    public int BloodGroupId;

    public long getUserId() {
        return UserId;
    }

    public String getName() {
        return Name;
    }

    public String getProfilePic() {
        return ProfilePic;
    }

    public int getBloodGroupId() {
        return BloodGroupId;
    }
}
