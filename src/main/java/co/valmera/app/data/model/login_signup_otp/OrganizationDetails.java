package co.valmera.app.data.model.login_signup_otp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The organisation's details and feature flags, as the server sends them under "organization".
 */
public class OrganizationDetails {

    @Expose
    @SerializedName("isNotificationPanel")
    private int isNotificationPanel;
    @Expose
    @SerializedName("isVoiceNotes")
    private int isVoiceNotes;

    public int getIsNotificationPanel() {
        return isNotificationPanel;
    }

    public int getIsVoiceNotes() {
        return isVoiceNotes;
    }
}
