package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A chat between users: its id, title, who is in it and its messages, oldest first. */
public class Conversation {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("participants")
    private ArrayList<ChatUser> participants = new ArrayList<>();

    @SerializedName("messages")
    private ArrayList<MessageV2> messages = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<ChatUser> getParticipants() {
        return participants;
    }

    public ArrayList<MessageV2> getMessages() {
        return messages;
    }
}
