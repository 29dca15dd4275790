/*
 * Maps a response whose "data" object holds the fee settings. Only the "tax" key is bound; Gson
 * ignores any other keys in that object.
 */
package co.valmera.app.data.model.payments.settings;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A tutor's fee settings; the tax percent is what the app reads.
 */
public class FeeSettingsModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private FeeSettings feeSettings;

    public FeeSettings getFeeSettings() {
        return feeSettings;
    }

    /**
     * Has no setters, so tax is filled only by Gson. It is 0 when the key is absent.
     */
    public static class FeeSettings {
        @Expose
        @SerializedName("tax")
        private float tax;

        public float getTax() {
            return tax;
        }
    }
}
