/*
 * Gathers the recipient filter choices Gson reads: three flat lists of UserType and one titled
 * app-download section.
 */
package co.valmera.app.data.model.chatV2.filters;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** What the chat's recipients can be filtered by. */
public class ChatFilters {

    /**
     * The three lists start empty, so a missing key reads as an empty list rather than null.
     */
    @SerializedName("recipients")
    private ArrayList<UserType> recipients = new ArrayList<>();

    @SerializedName("batches")
    private ArrayList<UserType> batches = new ArrayList<>();

    @SerializedName("courses")
    private ArrayList<UserType> courses = new ArrayList<>();

    /**
     * Unlike the lists it has no starting value, so it is null when the JSON lacks "appDownloads".
     */
    @SerializedName("appDownloads")
    private AppDownloads appDownloads;

    public ArrayList<UserType> getRecipients() {
        return recipients;
    }

    public ArrayList<UserType> getBatches() {
        return batches;
    }

    public ArrayList<UserType> getCourses() {
        return courses;
    }

    public AppDownloads getAppDownloads() {
        return appDownloads;
    }
}
