/*
 * Holds a sign-up reply: a return code, a return message and a user id, all private and reached
 * through getters and setters.
 */
package Model;

import com.google.gson.annotations.Expose;

public class SignUpResponse {
    @Expose
    private int RtnCode;
    @Expose
    private String RtnMessage;
    @Expose
    private int UserId;

    public int getRtnCode() {
        return RtnCode;
    }

    public void setRtnCode(int value) {
        this.RtnCode = value;
    }

    public String getRtnMessage() {
        return RtnMessage;
    }

    public void setRtnMessage(String value) {
        this.RtnMessage = value;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    /**
     * Starts with code 0, a non-null empty message and UserId 0. The constructor declares
     * Exception, so callers must handle it even though the body throws nothing.
     */
    public SignUpResponse() throws Exception {
        this.RtnCode = 0;
        this.RtnMessage = "";
    }

}
