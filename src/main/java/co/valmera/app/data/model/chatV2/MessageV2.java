/*
 * Holds one conversation message as Gson reads it; only status can change after reading, through
 * setStatus.
 */
package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

/** One message of a conversation. */
public class MessageV2 {

    @SerializedName("id")
    private String id;

    @SerializedName("senderId")
    private int senderId;

    @SerializedName("senderName")
    private String senderName;

    @SerializedName("text")
    private String text;

    @SerializedName("attachmentUrl")
    private String attachmentUrl;

    /**
     * A long, so a message whose JSON lacks "createdAt" reads as 0.
     */
    @SerializedName("createdAt")
    private long createdAt;

    private int status;

    public String getId() {
        return id;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getText() {
        return text;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
