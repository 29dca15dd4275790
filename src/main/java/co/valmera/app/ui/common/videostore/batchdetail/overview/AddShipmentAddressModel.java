/*
 * Holds one address as an unchangeable value: the constructor sets all nine fields once.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview;

/**
 * A shipping address as the form sends it; pincode -1 when none was typed, isDefault TriState YES/NO.
 */
public class AddShipmentAddressModel {

    private final String line1;
    private final String line2;
    private final String line3;
    private final String line4;
    private final String city;
    private final String state;
    /**
     * This is a primitive int, unlike the Integer in the stored address model, so it can never be
     * null.
     */
    private final int pincode;
    private final String landmark;
    /**
     * Also a plain int, so it holds the TriState's number rather than the enum itself.
     */
    private final int isDefault;

    public AddShipmentAddressModel(String line1, String line2, String line3, String line4, String city, String state,
                                   int pincode, String landmark, int isDefault) {
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
        this.city = city;
        this.state = state;
        this.pincode = pincode;
        this.landmark = landmark;
        this.isDefault = isDefault;
    }
}
