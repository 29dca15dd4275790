/*
 * Built once through its constructor from the reported message's id and the reason, then written
 * by Gson as "messageId" and "reason"; it has no setters.
 */
package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

/** A user's report of an abusive message. */
public class ReportAbusiveChat {

    @SerializedName("messageId")
    private String messageId;

    @SerializedName("reason")
    private String reason;

    public ReportAbusiveChat(String messageId, String reason) {
        this.messageId = messageId;
        this.reason = reason;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getReason() {
        return reason;
    }
}
