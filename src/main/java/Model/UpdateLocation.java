/*
 * Location update body; the float coordinates hold about 7 significant digits, so a latitude
 * between 16 and 32 moves in steps of 2^-19 degrees.
 */
package Model;

import com.google.gson.annotations.Expose;

public class UpdateLocation {
    @Expose
    public long UserId;
    @Expose
    public float Latitude;
    @Expose
    public float Longitude;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setLatitude(float latitude) {
        Latitude = latitude;
    }

    public void setLongitude(float longitude) {
        Longitude = longitude;
    }
}
