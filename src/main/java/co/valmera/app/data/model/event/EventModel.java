package co.valmera.app.data.model.event;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An analytics event a web page reports: its name and properties.
 */
public class EventModel {

    @Expose
    @SerializedName("event")
    private String event;
    @Expose
    @SerializedName("properties")
    private JsonObject properties;

    public String getEvent() {
        return event;
    }

    public JsonObject getProperties() {
        return properties;
    }
}
