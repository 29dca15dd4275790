/*
 * Wraps one message id that Gson writes under the key "parentMessageId", not "messageId" as the
 * field is named.
 */
package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

/** The message a new one replies to. */
public class ParentMessageDetails {

    @SerializedName("parentMessageId")
    private String messageId;

    public ParentMessageDetails(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
