/*
 * Holds one chat participant that Gson fills from JSON and that passes between screens as a
 * Parcelable. Gson reads the three annotated fields, and the Parcel constructor and writeToParcel
 * copy the same three in the same order, so a participant comes out of an intent as it went in.
 */
package co.valmera.app.data.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The other side of a chat: the user's id, name and the conversation with them ("null" or empty
 * when none exists yet).
 */
public class DbParticipant implements Parcelable {

    /**
     * A plain int, so a participant built with the no-arg constructor, or read from JSON without
     * "userId", holds 0.
     */
    @SerializedName("userId")
    private int userId;

    @SerializedName("name")
    private String name;

    @SerializedName("conversationId")
    private String conversationId;

    public DbParticipant() {
    }

    /**
     * Reads an int, then two strings, in the order writeToParcel writes them; changing the order
     * on one side alone would put the name into conversationId.
     */
    protected DbParticipant(Parcel in) {
        userId = in.readInt();
        name = in.readString();
        conversationId = in.readString();
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(name);
        dest.writeString(conversationId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DbParticipant> CREATOR = new Creator<DbParticipant>() {
        @Override
        public DbParticipant createFromParcel(Parcel in) {
            return new DbParticipant(in);
        }

        @Override
        public DbParticipant[] newArray(int size) {
            return new DbParticipant[size];
        }
    };
}
