/*
 * Camp data parsed by Gson, which reads only @Expose fields and uses each field name as the JSON
 * key. The camp date arrives as preformatted text, and Distance has no counterpart in
 * DonationCampReq. SearchDonorRes holds these in a list, and CampDetailsRes extends this class
 * with donors and messages.
 */
package Model;

import com.google.gson.annotations.Expose;

public class DonationCampRes {

    @Expose
    public int CampId;
    @Expose
    public String CampImage;
    @Expose
    public String CampName;
    /**
     * This is a String rather than a Date, so Gson copies the server's text unchanged and parses
     * no date.
     */
    @Expose
    public String CampOnDate;
    @Expose
    public String CampAddress;
    @Expose
    public int CreatedBy;
    @Expose
    public double Latitude;
    @Expose
    public double Longitude;
    /**
     * Lower-case, so the JSON key is "active"; renaming any field in this class changes the key
     * Gson expects.
     */
    @Expose
    public int active;
    /**
     * A missing value leaves a primitive at 0 or 0.0, so a zero Distance may mean the key was
     * absent rather than a real zero.
     */
    @Expose
    public double Distance;

    public int getCampId() {
        return CampId;
    }

    public void setCampId(int campId) {
        CampId = campId;
    }

    public String getCampImage() {
        return CampImage;
    }

    public void setCampImage(String campImage) {
        CampImage = campImage;
    }

    public String getCampName() {
        return CampName;
    }

    public void setCampName(String campName) {
        CampName = campName;
    }

    public String getCampOnDate() {
        return CampOnDate;
    }

    public void setCampOnDate(String campOnDate) {
        CampOnDate = campOnDate;
    }

    public String getCampAddress() {
        return CampAddress;
    }

    public void setCampAddress(String campAddress) {
        CampAddress = campAddress;
    }

    public int getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(int createdBy) {
        CreatedBy = createdBy;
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

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public double getDistance() {
        return Distance;
    }

    public void setDistance(double distance) {
        Distance = distance;
    }
}
