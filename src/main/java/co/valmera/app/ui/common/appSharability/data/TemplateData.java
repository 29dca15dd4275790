package co.valmera.app.ui.common.appSharability.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * How a shared card looks: background, title colour, footer line, and the organisation's name and
 * icon (the app fills those from its own details).
 */
public class TemplateData {

    @Expose
    @SerializedName("orgName")
    private String orgName;

    @Expose
    @SerializedName("appIconUrl")
    private String appIconUrl;

    @Expose
    @SerializedName("backgroundUrl")
    private String backgroundUrl;

    @Expose
    @SerializedName("titleColor")
    private String titleColor;

    @Expose
    @SerializedName("footerSubtitle")
    private String footerSubtitle;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getFooterSubtitle() {
        return footerSubtitle;
    }
}
