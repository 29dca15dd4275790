/*
 * Carries one saved shipping address between screens as a Parcelable. The one constructor fills
 * the fields from a parcel, and writeToParcel writes them back in the same order. The numeric
 * fields go through writeValue and readValue, so a missing id, pincode or default flag stays null
 * after the trip.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored shipping address, as the address form edits it.
 */
public class ShipmentAddressModel implements Parcelable {

    private Integer id;
    private String line1;
    private String line2;
    private String line3;
    private String line4;
    private String city;
    private String state;
    private Integer pincode;
    private String landmark;
    private Integer isDefault;

    /**
     * Reads in the exact order writeToParcel writes. Adding or moving a field on one side alone
     * shifts every later value.
     */
    protected ShipmentAddressModel(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        line1 = in.readString();
        line2 = in.readString();
        line3 = in.readString();
        line4 = in.readString();
        city = in.readString();
        state = in.readString();
        pincode = (Integer) in.readValue(Integer.class.getClassLoader());
        landmark = in.readString();
        isDefault = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each Integer with its type, which lets readValue return null for an
        // absent value instead of 0.
        dest.writeValue(id);
        dest.writeString(line1);
        dest.writeString(line2);
        dest.writeString(line3);
        dest.writeString(line4);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeValue(pincode);
        dest.writeString(landmark);
        dest.writeValue(isDefault);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild the object, and arrays of it, when it is read back from a
     * Bundle or Intent.
     */
    public static final Creator<ShipmentAddressModel> CREATOR = new Creator<ShipmentAddressModel>() {
        @Override
        public ShipmentAddressModel createFromParcel(Parcel in) {
            return new ShipmentAddressModel(in);
        }

        @Override
        public ShipmentAddressModel[] newArray(int size) {
            return new ShipmentAddressModel[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getLine3() {
        return line3;
    }

    public String getLine4() {
        return line4;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public Integer getPincode() {
        return pincode;
    }

    public String getLandmark() {
        return landmark;
    }

    public Integer getIsDefault() {
        return isDefault;
    }
}
