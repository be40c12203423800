/*
 * Camp detail payload with every field of DonationCampRes plus the camp's donor and message lists,
 * the current user's status and a date string. Gson includes superclass fields when parsing, and
 * under the GsonHelper settings it reads only @Expose fields. Each field name is also its JSON
 * key.
 */
package Model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CampDetailsRes extends DonationCampRes {

    @Expose
    public List<CampDonors> Donors;

    @Expose
    public List<CampMessages> Messages;

    @Expose
    public int CurrentUserStatus;

    @Expose
    public String CampOnDateStr;

    public List<CampDonors> getDonors() {
        return Donors;
    }

    public void setDonors(List<CampDonors> donors) {
        Donors = donors;
    }

    public List<CampMessages> getMessages() {
        return Messages;
    }

    public void setMessages(List<CampMessages> messages) {
        Messages = messages;
    }

    public int getCurrentUserStatus() {
        return CurrentUserStatus;
    }

    public void setCurrentUserStatus(int currentUserStatus) {
        CurrentUserStatus = currentUserStatus;
    }

    public String getCampOnDateStr() {
        return CampOnDateStr;
    }

    public void setCampOnDateStr(String campOnDateStr) {
        CampOnDateStr = campOnDateStr;
    }
}
