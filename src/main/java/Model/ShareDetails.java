/*
 * Request body for sharing a contact and a place: a contact name and phone, an address text, its
 * coordinates, the sender's user id and a message id. Contact and address fields can be read back
 * through getters; coordinates and ids are set-only and, being primitives, are sent as 0 when left
 * unset.
 */
package Model;

import com.google.gson.annotations.Expose;

public class ShareDetails {
    @Expose
    public String ContactName;
    @Expose
    public String ContactPhone;
    @Expose
    public String Address;
    @Expose
    public double Latitude;
    @Expose
    public double Longitude;
    @Expose
    public long UserId;
    @Expose
    public long MessageId;

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getContactPhone() {
        return ContactPhone;
    }

    public void setContactPhone(String contactPhone) {
        ContactPhone = contactPhone;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setMessageId(long messageId) {
        MessageId = messageId;
    }
}
