/*
 * Carries one message, with its sender id, addressed to an array of user ids, in fields marked
 * @Expose for Gson.
 */
package Model;

import com.google.gson.annotations.Expose;

public class SendMessageToAll {

    @Expose
    int[] UserId;

    /**
     * The accessors are named for UserIds, while the field itself is named UserId.
     */
    public int[] getUserIds() {
        return UserId;
    }

    public void setUserIds(int[] userIds) {
        UserId = userIds;
    }

    @Expose
    String SenderId;

    @Expose
    String Message;


    public String getSenderId() {
        return SenderId;
    }

    public void setSenderId(String senderId) {
        SenderId = senderId;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }


}
