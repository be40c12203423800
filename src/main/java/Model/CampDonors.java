/*
 * Read-only entry for one donor linked to a camp: name, status text and profile picture reference,
 * filled by Gson.
 */
package Model;

import com.google.gson.annotations.Expose;

public class CampDonors {
    @Expose
    public String Name;
    @Expose
    public String StatusName;
    @Expose
    public String ProfilePic;

    public String getName() {
        return Name;
    }

    public String getStatusName() {
        return StatusName;
    }

    public String getProfilePic() {
        return ProfilePic;
    }
}
