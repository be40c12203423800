/*
 * A sent message with its sender fields, its replies as MessageReply objects, optional location
 * details and two Boolean flags. Gson fills it from JSON by field name, reading only @Expose
 * fields, and fills each nested reply and the ShareDetails object the same way. Lists and objects
 * stay null when their keys are missing.
 */
package Model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MessageSent {
    @Expose
    public String Message;

    /**
     * This is null, not empty, when the response has no MessageReplies key.
     */
    @Expose
    public List<MessageReply> MessageReplies;
    @Expose
    public String ProfilePic;

    @Expose
    public long SenderId;

    @Expose
    public String SenderName;


    @Expose
    public String SentOnStr;

    @Expose
    public ShareDetails LocationDetails;
    /**
     * These are boxed Booleans, so they stay null when the key is absent, and unboxing one into a
     * boolean then throws NullPointerException. Callers need a null check before using them as
     * plain booleans.
     */
    @Expose
    public Boolean LocationShared;

    @Expose
    public Boolean ShowedInterest;

    /**
     * Status is a plain int, so a missing key reads as 0 rather than null.
     */
    @Expose
    public int Status;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public List<MessageReply> getMessageReplies() {
        return MessageReplies;
    }

    public void setMessageReplies(List<MessageReply> messageReplies) {
        MessageReplies = messageReplies;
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

    public ShareDetails getLocationDetails() {
        return LocationDetails;
    }

    public void setLocationDetails(ShareDetails locationDetails) {
        LocationDetails = locationDetails;
    }

    public Boolean getLocationShared() {
        return LocationShared;
    }

    public void setLocationShared(Boolean locationShared) {
        LocationShared = locationShared;
    }

    public Boolean getShowedInterest() {
        return ShowedInterest;
    }

    public void setShowedInterest(Boolean showedInterest) {
        ShowedInterest = showedInterest;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
