package co.valmera.app.data.model.freeresources;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An entry of the content library's test list: a folder, or a test with its source (typeOfTest).
 */
public class TestFolderListItem {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("isFolder")
    private boolean isFolder;
    @Expose
    @SerializedName("typeOfTest")
    private Integer typeOfTest;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public Integer getTypeOfTest() {
        return typeOfTest;
    }
}
