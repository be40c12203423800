/*
 * Carries the parameters of a search as a Gson-mapped object: a point as latitude and longitude
 * doubles, a blood group and a user id as ints, and a distance range as a long. Each field is
 * public and also has a plain getter and setter, so callers may use either.
 */
package Model;

import com.google.gson.annotations.Expose;

public class SearchInput {
    @Expose
   public double  Latitude;
    @Expose
   public double Longitude;
    @Expose
   public int BloodGroup;
    @Expose
   public long DistanceRange;
    @Expose
   public int UserId;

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

    public int getBloodGroup() {
        return BloodGroup;
    }

    public void setBloodGroup(int bloodGroup) {
        BloodGroup = bloodGroup;
    }

    public long getDistanceRange() {
        return DistanceRange;
    }

    public void setDistanceRange(long distanceRange) {
        DistanceRange = distanceRange;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }
}
