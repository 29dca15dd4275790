/*
 * Gson reads the "data" object into OrgDetailsData, whose "organization" object becomes
 * OrganizationDetails, and callers chain getOrgDetailsData().getOrganizationDetails(). Either step
 * returns null when its key is missing, so each link needs a null check.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The organisation's details, under "data.organization".
 */
public class OrgDetailsResponse extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private OrgDetailsData orgDetailsData;

    public OrgDetailsData getOrgDetailsData() {
        return orgDetailsData;
    }

    public static class OrgDetailsData {
        @Expose
        @SerializedName("organization")
        private OrganizationDetails organizationDetails;

        public OrganizationDetails getOrganizationDetails() {
            return organizationDetails;
        }
    }
}
