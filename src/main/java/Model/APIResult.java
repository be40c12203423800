/*
 * Envelope that server responses are parsed into, holding a numeric status, a message and an
 * untyped payload. Gson calls the no-argument constructor, so RtnCode 0 and an empty RtnMessage
 * stay in place when the JSON omits those keys. GsonHelper.convertFromJSON treats RtnCode 0 as
 * success.
 */
package Model;

import com.google.gson.annotations.Expose;

public  class APIResult {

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

    @Expose
    private Object ReturnData = new Object();

    public APIResult() throws Exception
    {
        this.setRtnCode(0);
        this.setRtnMessage("");

    }

    public Object getReturnData() {
        return ReturnData;
    }

    public void setReturnData(Object value) {
        this.ReturnData = value;
    }

}
