/*
 * Carries an outgoing chat message: the three-argument constructor fixes its fields, Gson turns
 * them into JSON, and the Parcelable members let it pass through an intent. It has no setters, so
 * a message cannot change once built.
 */
package co.valmera.app.data.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A message being sent: its type, its text and an uploaded attachment's URL (each may be empty).
 */
public class Message implements Parcelable {

    @SerializedName("messageType")
    private int messageType;

    /**
     * The Java name differs from the JSON key, so the text always goes out as "messageText";
     * renaming the field does not change the JSON.
     */
    @SerializedName("messageText")
    private String message;

    @SerializedName("attachmentUrl")
    private String attachmentUrl;

    public Message(int messageType, String message, String attachmentUrl) {
        this.messageType = messageType;
        this.message = message;
        this.attachmentUrl = attachmentUrl;
    }

    /**
     * Must follow the order of writeToParcel: messageType as an int first, then the text and the
     * URL as strings.
     */
    protected Message(Parcel in) {
        messageType = in.readInt();
        message = in.readString();
        attachmentUrl = in.readString();
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageType);
        dest.writeString(message);
        dest.writeString(attachmentUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
