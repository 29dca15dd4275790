package co.valmera.app.data.model.chatV2.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An event of the app-wide web socket: what it is about ("context", such as "chat") and its type
 * (such as "message").
 */
public class GlobalSocketEvent {

    @Expose
    @SerializedName("context")
    private String context;

    @Expose
    @SerializedName("type")
    private String type;

    public String getContext() {
        return context;
    }

    public String getType() {
        return type;
    }
}
