/*
 * A single reply in a message thread, holding the text, ids, sender name, a profile picture string
 * and a status. Only @Expose fields take part in GsonHelper conversions, and each field's exact
 * spelling is its JSON key. MessageSent holds a list of these.
 */
package Model;

import com.google.gson.annotations.Expose;

public class MessageReply {

    @Expose
    public String Message;
    /**
     * The ids are long, so values beyond the int range parse without overflow; an absent id reads
     * as 0.
     */
    @Expose
    public long MessageId;
    @Expose
    public String ProfilePic;
    @Expose
    public long SenderId;
    @Expose
    public String SenderName;
    /**
     * The send time is kept as text, and this class does no date parsing.
     */
    @Expose
    public String SentOnStr;
    @Expose
    public int Status;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public long getMessageId() {
        return MessageId;
    }

    public void setMessageId(long messageId) {
        MessageId = messageId;
    }

    public String getProfilePic() {
        return ProfilePic;
    }

    public void setProfilePic(String profilePic) {
        ProfilePic = profilePic;
    }

    public long getSenderId() {
        return SenderId;
    }

    public void setSenderId(long senderId) {
        SenderId = senderId;
    }

    public String getSenderName() {
        return SenderName;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }

    public String getSentOnStr() {
        return SentOnStr;
    }

    public void setSentOnStr(String sentOnStr) {
        SentOnStr = sentOnStr;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
