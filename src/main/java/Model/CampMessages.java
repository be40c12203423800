/*
 * One camp message holding the text, a date already formatted as a string, and a title. Gson maps
 * each capitalized field name directly to the JSON key with the same spelling.
 */
package Model;

import com.google.gson.annotations.Expose;

public class CampMessages {
    @Expose
    public String Message;
    @Expose
    public String MessageDateStr;
    @Expose
    public String Title;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getMessageDateStr() {
        return MessageDateStr;
    }

    public void setMessageDateStr(String messageDateStr) {
        MessageDateStr = messageDateStr;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
