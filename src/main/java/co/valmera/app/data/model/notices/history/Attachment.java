/*
 * Carries an attachment's server fields (id, file name, url) together with device-side state
 * (local path, content Uri, upload status). It can cross Android component boundaries as a
 * Parcelable. The Parcel constructor and writeToParcel handle the same six fields in the same
 * order, and CREATOR sends Android's unparceling into that constructor. Setters can change any
 * field after construction.
 */
package co.valmera.app.data.model.notices.history;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A file attached to a notice, a test or homework. A local one (id -1) has a path on the device
 * and no url until it is uploaded; isUploaded is 1 once uploaded, 2 when the upload failed.
 */
public class Attachment implements Parcelable {

    /**
     * The two nonzero values of isUploaded. A new object holds 0, which is neither of them.
     */
    public static final int UPLOADED = 1;
    public static final int UPLOAD_FAILED = 2;

    /**
     * The no-arg constructor lets Gson run this initializer, so an attachment whose JSON has no
     * "id" keeps -1.
     */
    @Expose
    @SerializedName("id")
    private int id = -1;
    @Expose
    @SerializedName("fileName")
    private String fileName;
    @Expose
    @SerializedName("url")
    private String url = "";
    /**
     * These three fields carry no Gson annotations, unlike those above. They travel only through
     * the Parcel.
     */
    private String localPath;
    private Uri pathUri;
    private int isUploaded;

    public Attachment() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping any two reads would put one
     * field's value into another or break the read of every field after it.
     */
    protected Attachment(Parcel in) {
        id = in.readInt();
        fileName = in.readString();
        url = in.readString();
        localPath = in.readString();
        // Comes back null when writeToParcel was given a null pathUri. Uri's class loader is
        // passed so the stored Uri subclass can be rebuilt.
        pathUri = in.readParcelable(Uri.class.getClassLoader());
        isUploaded = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(fileName);
        dest.writeString(url);
        dest.writeString(localPath);
        dest.writeParcelable(pathUri, flags);
        dest.writeInt(isUploaded);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    public int getId() {
        return id;
    }

    // Web pages: a store page's file to download
    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Uri getPathUri() {
        return pathUri;
    }

    public void setPathUri(Uri pathUri) {
        this.pathUri = pathUri;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }
}
