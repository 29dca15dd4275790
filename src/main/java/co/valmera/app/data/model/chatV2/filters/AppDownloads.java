/*
 * Holds one filter section as Gson reads it; its choices reuse UserType, so their ids and names
 * read the same way as the other filter lists.
 */
package co.valmera.app.data.model.chatV2.filters;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The filter sheet's app-download section: its title and its choices. */
public class AppDownloads {

    @SerializedName("sectionName")
    private String sectionName;

    /**
     * Starts empty, so a section whose JSON lacks the key still yields an empty list rather than
     * null.
     */
    @SerializedName("appDownloadsList")
    private List<UserType> appDownloadsList = new ArrayList<>();

    public String getSectionName() {
        return sectionName;
    }

    public List<UserType> getAppDownloadsList() {
        return appDownloadsList;
    }
}
