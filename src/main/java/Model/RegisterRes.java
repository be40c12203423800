/*
 * Response shape with the same RtnCode, RtnMessage and ReturnData keys as APIResult, plus
 * top-level UserId and Token. The constructor resets every field, so after Gson parsing a key
 * missing from the JSON leaves RtnCode and UserId at 0 and the others null. Field names are the
 * JSON keys.
 */
package Model;

import com.google.gson.annotations.Expose;

public  class RegisterRes {

    @Expose
    private int RtnCode;

    public int getRtnCode() { return RtnCode; }

    public void setRtnCode(int value) { this.RtnCode = value; }

    @Expose
    private String RtnMessage;

    public String getRtnMessage() {
        return RtnMessage;
    }

    public void setRtnMessage(String value) {
        this.RtnMessage = value;
    }

    public RegisterRes() throws Exception
    {
        this.setRtnCode(0);
        this.setRtnMessage(null);
        // This overrides the new Object() given in the field declaration, because field
        // initializers run before the constructor body. ReturnData therefore starts as null here,
        // unlike in APIResult.
        this.setReturnData(null);
        this.setUserId(0);
        this.setToken(null);
    }

    @Expose
    private Object ReturnData = new Object();


    @Expose
    public long UserId;
    @Expose
    public String Token;

    public Object getReturnData() {
        return ReturnData;
    }

    public void setReturnData(Object value) {
        this.ReturnData = value;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }
}
