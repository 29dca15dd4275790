/*
 * Names a screen and its string parameters, read by Gson from JSON such as a drawer option's or a
 * card's "deeplink" and passed between screens as a Parcelable. The six fields are written to a
 * Parcel and read back in one fixed order, screen then paramOne through paramFive, and the setters
 * let code build a deeplink without JSON.
 */
package co.valmera.app.data.model.common.deeplink;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A place in the app: a screen name and up to five parameters whose meaning depends on the
 * screen (for UTIL_LOGIN_REGISTRATION: level, number, entry point, country extension).
 */
public class DeeplinkModel implements Parcelable {

    @Expose
    @SerializedName("screen")
    private String screen;
    @Expose
    @SerializedName("paramOne")
    private String paramOne;
    @Expose
    @SerializedName("paramTwo")
    private String paramTwo;
    @Expose
    @SerializedName("paramThree")
    private String paramThree;
    @Expose
    @SerializedName("paramFour")
    private String paramFour;

    public DeeplinkModel() {
    }

    /**
     * Reads the six strings in the order writeToParcel writes them; paramFive comes last on both
     * sides even though its field is declared at the end of the class, and a new parameter must go
     * in at the same place on both sides.
     */
    protected DeeplinkModel(Parcel in) {
        screen = in.readString();
        paramOne = in.readString();
        paramTwo = in.readString();
        paramThree = in.readString();
        paramFour = in.readString();
        paramFive = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString carry null as null, so an unset parameter stays null after
        // the trip.
        dest.writeString(screen);
        dest.writeString(paramOne);
        dest.writeString(paramTwo);
        dest.writeString(paramThree);
        dest.writeString(paramFour);
        dest.writeString(paramFive);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeeplinkModel> CREATOR = new Creator<DeeplinkModel>() {
        @Override
        public DeeplinkModel createFromParcel(Parcel in) {
            return new DeeplinkModel(in);
        }

        @Override
        public DeeplinkModel[] newArray(int size) {
            return new DeeplinkModel[size];
        }
    };

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getParamOne() {
        return paramOne;
    }

    public void setParamOne(String paramOne) {
        this.paramOne = paramOne;
    }

    public String getParamTwo() {
        return paramTwo;
    }

    public void setParamTwo(String paramTwo) {
        this.paramTwo = paramTwo;
    }

    public String getParamThree() {
        return paramThree;
    }

    public void setParamThree(String paramThree) {
        this.paramThree = paramThree;
    }

    public String getParamFour() {
        return paramFour;
    }

    public void setParamFour(String paramFour) {
        this.paramFour = paramFour;
    }

    // Student home's checkout: the redemption of the coupon a payment deeplink carries
    @Expose
    @SerializedName("paramFive")
    private String paramFive;

    public String getParamFive() {
        return paramFive;
    }

    public void setParamFive(String paramFive) {
        this.paramFive = paramFive;
    }
}
