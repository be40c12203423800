/*
 * One donor as read back from a JSON reply: id, name, blood group, coordinates, a distance and a
 * profile picture reference. Fields are public and have getters only; numbers missing from the
 * JSON stay 0.
 */
package Model;

import com.google.gson.annotations.Expose;

public class Donor {
    @Expose
    public long UserId;
    @Expose
    public String Name;
    @Expose
    public String BloodGroup;
    @Expose
    public double Latitude;
    @Expose
    public double Longitude;
    @Expose
    public double Distance;
    @Expose
    public String ProfilePic;

    public long getUserId() {
        return UserId;
    }

    public String getName() {
        return Name;
    }

    public String getBloodGroup() {
        return BloodGroup;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public double getDistance() {
        return Distance;
    }

    public String getProfilePic() {
        return ProfilePic;
    }
}
