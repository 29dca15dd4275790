/*
 * Binds one country from the server's list and is Parcelable so the list can pass between
 * components. Name, ISO and dialling code come from JSON. isHeader exists only on the client: it
 * is set through setHeader and carried only through the Parcel. The ISO and dialling code have no
 * setters, so a header row built with the no-arg constructor carries only a name and the flag.
 */
package co.valmera.app.data.model.signups;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A country of the organisation's list: its name, ISO code and dialling code. A header row of the
 * country picker is a CountryResponse with isHeader set.
 */
public class CountryResponse implements Parcelable {

    @Expose
    @SerializedName("countryname")
    private String countryname;
    @Expose
    @SerializedName("countryISO")
    private String countryISO;
    @Expose
    @SerializedName("courtryCode")
    private String courtryCode;
    /**
     * Has no Gson annotations and starts false, so only rows marked through setHeader are headers.
     */
    private boolean isHeader;

    public CountryResponse() {
    }

    /**
     * Reads the three strings and then the flag byte, matching the write order in writeToParcel.
     */
    protected CountryResponse(Parcel in) {
        countryname = in.readString();
        countryISO = in.readString();
        courtryCode = in.readString();
        // The flag travels as a byte, since the byte is written as 1 or 0. Any nonzero byte reads
        // back as true.
        isHeader = in.readByte() != 0;
    }

    public static final Creator<CountryResponse> CREATOR = new Creator<CountryResponse>() {
        @Override
        public CountryResponse createFromParcel(Parcel in) {
            return new CountryResponse(in);
        }

        @Override
        public CountryResponse[] newArray(int size) {
            return new CountryResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryname);
        dest.writeString(countryISO);
        dest.writeString(courtryCode);
        dest.writeByte((byte) (isHeader ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public String getCourtryCode() {
        return courtryCode;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }
}
