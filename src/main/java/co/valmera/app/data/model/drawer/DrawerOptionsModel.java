package co.valmera.app.data.model.drawer;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An option of the home screens' side drawer, from the organisation's "drawerOptions": its label
 * and the screen it opens.
 */
public class DrawerOptionsModel {

    @Expose
    @SerializedName("displayName")
    private String displayName;

    @Expose
    @SerializedName("deeplink")
    private DeeplinkModel deeplinkModel;

    public String getDisplayName() {
        return displayName;
    }

    public DeeplinkModel getDeeplinkModel() {
        return deeplinkModel;
    }
}
