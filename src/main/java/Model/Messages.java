/*
 * Summary row for one message, holding its id, description, send time as text, reply count and
 * owner id. Gson fills it by matching each @Expose field name exactly to a JSON key. Absent
 * numbers stay at 0 and absent strings stay null.
 */
package Model;

import com.google.gson.annotations.Expose;

public class Messages {


    @Expose
    public long MessageId;

    @Expose
    public String MessageDesc;
    @Expose
    public String SentOnStr;
    /**
     * The count is held as a long, so a count parsed from JSON is not cut down to the int range.
     */
    @Expose
    public long NoOfReplies;
    @Expose
    public long OwnerId;

    public long getMessageId() {
        return MessageId;
    }

    public void setMessageId(long messageId) {
        MessageId = messageId;
    }

    public String getMessageDesc() {
        return MessageDesc;
    }

    public void setMessageDesc(String messageDesc) {
        MessageDesc = messageDesc;
    }

    public String getSentOnStr() {
        return SentOnStr;
    }

    public void setSentOnStr(String sentOnStr) {
        SentOnStr = sentOnStr;
    }

    public long getNoOfReplies() {
        return NoOfReplies;
    }

    public void setNoOfReplies(long noOfReplies) {
        NoOfReplies = noOfReplies;
    }

    public long getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(long ownerId) {
        OwnerId = ownerId;
    }
}
