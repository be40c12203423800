/*
 * Request body naming a camp, the user, a status code and the user's coordinates. The coordinates
 * are boxed, so they can be left null, which Gson leaves out by default, while unset ints go as 0.
 */
package Model;

import com.google.gson.annotations.Expose;

public class CampDetailReq {
    @Expose
    public int CampId;
    @Expose
    public Double Latitude;
    @Expose
    public Double Longitude;
    @Expose
    public int UserId;
    @Expose
    public int Status;

    public void setCampId(int campId) {
        CampId = campId;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
