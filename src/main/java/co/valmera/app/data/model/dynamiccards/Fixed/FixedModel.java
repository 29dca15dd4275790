package co.valmera.app.data.model.dynamiccards.Fixed;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The subscription card that comes with the bottom tabs ("subscription"): shown first on the home
 * page, like its other cards.
 */
public class FixedModel {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("subtitle")
    private String subtitle;
    @Expose
    @SerializedName("deeplink")
    private DeeplinkModel deeplink;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
