package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

/** A user as a chat shows them. */
public class ChatUser {

    @SerializedName("userId")
    private int userId;

    @SerializedName("name")
    private String name;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
