package co.valmera.app.ui.common.appSharability.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A prompt to share the app, in one format; a format once offered is not offered again.
 */
public class AppSharingData implements Parcelable {

    @Expose
    @SerializedName("format")
    private String format;

    public String getFormat() {
        return format;
    }

    // Student home: the event the share prompt is logged under
    @Expose
    @SerializedName("eventName")
    private String eventName;
    private AnalyticsEventData analyticsEventData;

    public String getEventName() {
        return eventName;
    }

    public AnalyticsEventData getAnalyticsEventData() {
        return analyticsEventData;
    }

    public void setAnalyticsEventData(AnalyticsEventData analyticsEventData) {
        this.analyticsEventData = analyticsEventData;
    }

    // Assign test: handed back to the wizard's caller, parcelled as its JSON
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppSharingData> CREATOR = new Creator<AppSharingData>() {
        @Override
        public AppSharingData createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), AppSharingData.class);
        }

        @Override
        public AppSharingData[] newArray(int size) {
            return new AppSharingData[size];
        }
    };
}
