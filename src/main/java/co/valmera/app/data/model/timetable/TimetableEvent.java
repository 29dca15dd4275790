/*
 * One timetable entry parsed by Gson: id, kind, name, start and end times, batch name and a
 * deeplink that opens it.
 */
package co.valmera.app.data.model.timetable;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of a date's timetable: a class, an event or a test ("type" 1, 2 or 3).
 */
public class TimetableEvent {

    @Expose
    @SerializedName("id")
    private int id;

    /**
     * Primitive int, so a missing key reads as 0, which is none of 1, 2 or 3.
     */
    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Both times stay as the server's strings; nothing here parses them or checks their format.
     */
    @Expose
    @SerializedName("startTime")
    private String startTime;

    @Expose
    @SerializedName("endTime")
    private String endTime;

    @Expose
    @SerializedName("batchName")
    private String batchName;

    /**
     * The Java field name differs from the JSON key; SerializedName maps one to the other, so
     * renaming the field does not change parsing.
     */
    @Expose
    @SerializedName("deeplink")
    private DeeplinkModel deeplinkModel;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getBatchName() {
        return batchName;
    }

    public DeeplinkModel getDeeplinkModel() {
        return deeplinkModel;
    }
}
