/*
 * Request body of four string fields, which Gson writes under the field names as written; it is
 * filled through setters and has no getters.
 */
package Model;

import com.google.gson.annotations.Expose;

public class AllUserMsg {
    @Expose
    public String CampId;
    @Expose
    public String Title;
    @Expose
    public String Message;
    @Expose
    public String UserId;

    public void setCampId(String campId) {
        CampId = campId;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
