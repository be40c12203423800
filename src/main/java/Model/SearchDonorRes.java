/*
 * Search result holding two lists, donors and donation camps, which Gson fills from the JSON keys
 * Donors and DonationCamps. A missing key leaves its list null.
 */
package Model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SearchDonorRes {

    @Expose
    public List<Donor> Donors;

    @Expose
    public List<DonationCampRes> DonationCamps;

    public List<Donor> getDonors() {
        return Donors;
    }

    public void setDonors(List<Donor> donors) {
        Donors = donors;
    }

    public List<DonationCampRes> getDonationCamps() {
        return DonationCamps;
    }

    public void setDonationCamps(List<DonationCampRes> donationCamps) {
        DonationCamps = donationCamps;
    }
}
