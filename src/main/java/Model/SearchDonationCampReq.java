/*
 * Camp search request: the user, a distance range and the point to search around. Coordinates are
 * primitive doubles, so they are always sent and default to 0.0.
 */
package Model;

import com.google.gson.annotations.Expose;

public class SearchDonationCampReq {
    @Expose
    public int UserId;
    @Expose
    public int DistanceRange;
    @Expose
    public double Latitude;
    @Expose
    public double Longitude;

    public void setUserId(int userId) {
        UserId = userId;
    }

    public void setDistanceRange(int distanceRange) {
        DistanceRange = distanceRange;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }
}
