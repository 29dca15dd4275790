package co.valmera.app.data.model.notices.history;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * A file attached to a notice, homework or answer: as the server stores it (id, file id, name,
 * URL, type) or, before upload, a local file (id -1, empty URL, its local path).
 */
public class Attachment {

    public static final int NOT_UPLOADED = 0, UPLOADED = 1, UPLOAD_FAILED = 2;

    @SerializedName("id")
    private int id = -1;

    @SerializedName("fileId")
    private int fileId = -1;

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url = "";

    @SerializedName("mimeType")
    private String mimeType;

    private transient String localPath;

    private transient int isUploaded = NOT_UPLOADED;

    public int getId() {
        return id;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getLocalPath() {
        return localPath == null ? "" : localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
        if (name == null && localPath != null) name = new File(localPath).getName();
    }

    /** The local file's URI, as the pickers give it; null for a server file. */
    public Uri getPathUri() {
        return localPath == null ? null : Uri.fromFile(new File(localPath));
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }
}
