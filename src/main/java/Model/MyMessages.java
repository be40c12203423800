/*
 * Reply holding a user's name and image with their list of Messages; the list is null, not empty,
 * when the JSON has no UserMessages key.
 */
package Model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MyMessages {
    @Expose
    public List<Messages> UserMessages;
    @Expose
    public String UserName;
    @Expose
    public String UserImage;

    public List<Messages> getUserMessages() {
        return UserMessages;
    }

    public String getUserName() {
        return UserName;
    }

    public String getUserImage() {
        return UserImage;
    }
}
