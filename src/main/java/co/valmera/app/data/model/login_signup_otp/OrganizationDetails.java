package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.drawer.DrawerOptionsModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation's details and feature flags, as the server sends them under "organization".
 * Flags are 1 for on and 0 for off.
 */
public class OrganizationDetails {

    @Expose
    @SerializedName("isStoreEnabled")
    private int isStoreEnabled;
    @Expose
    @SerializedName("isGenericShare")
    private int isGenericShare;
    @Expose
    @SerializedName("isGroupStudyEnabled")
    private int isGroupStudyEnabled;
    @Expose
    @SerializedName("isWatermarkActive")
    private int isWatermarkActive;
    @Expose
    @SerializedName("isWebSocketEnabled")
    private int isWebSocketEnabled;
    @Expose
    @SerializedName("restrictScreenCast")
    private int restrictScreenCast;
    @Expose
    @SerializedName("sendSmsEnabled")
    private int sendSmsEnabled;
    @Expose
    @SerializedName("isNewStoreUI")
    private int isNewStoreUI;
    @Expose
    @SerializedName("newLoader")
    private int newLoader;
    @Expose
    @SerializedName("isWebStoreEnabled")
    private int isWebStoreEnabled;
    @Expose
    @SerializedName("isDiy")
    private int isDiy;
    @Expose
    @SerializedName("isActiveSubscriber")
    private int isActiveSubscriber;
    @Expose
    @SerializedName("canAssignLiveClass")
    private int canAssignLiveClass;
    @Expose
    @SerializedName("isCourseMultipleValidityEnabled")
    private int isCourseMultipleValidityEnabled;
    @Expose
    @SerializedName("isInternational")
    private int isInternational;
    @Expose
    @SerializedName("isPaymentEnabled")
    private int isPaymentEnabled;
    @Expose
    @SerializedName("isNotificationPanel")
    private int isNotificationPanel;
    @Expose
    @SerializedName("isVoiceNotes")
    private int isVoiceNotes;
    @Expose
    @SerializedName("youtubeKey")
    private String youtubeKey;
    @Expose
    @SerializedName("youtubeHtml")
    private String youtubeHtml;
    @Expose
    @SerializedName("helpVideos")
    private ArrayList<HelpVideoData> helpVideos;
    @Expose
    @SerializedName("facebookAppId")
    private String facebookAppId;
    @Expose
    @SerializedName("facebookClientToken")
    private String facebookClientToken;
    @Expose
    @SerializedName("imgMarketing")
    private String imgMarketing;
    @Expose
    @SerializedName("totalStudents")
    private int totalStudents;
    @Expose
    @SerializedName("orgCreatedDate")
    private String orgCreatedDate;
    @Expose
    @SerializedName("totalSignedUp")
    private int totalSignedUp;
    @Expose
    @SerializedName("totalStudyMaterial")
    private int totalStudyMaterial;
    @Expose
    @SerializedName("appUsageStartDate")
    private String appUsageStartDate;
    @Expose
    @SerializedName("currencySymbol")
    private String currencySymbol;
    @Expose
    @SerializedName("isInternationalFormat")
    private int isInternationalFormat;
    @Expose
    @SerializedName("isPostfix")
    private int isPostfix;
    @Expose
    @SerializedName("appIconUrl")
    private String appIconUrl;
    @Expose
    @SerializedName("orgName")
    private String orgName;
    @Expose
    @SerializedName("orgAppColor")
    private String orgAppColor;
    @Expose
    @SerializedName("contactUs")
    private JsonObject contactUs;
    @Expose
    @SerializedName("webStoreUrl")
    private String webStoreUrl;
    @Expose
    @SerializedName("buildType")
    private int buildType;
    @Expose
    @SerializedName("offlineDeletionOnLogout")
    private int offlineDeletionOnLogout;
    @Expose
    @SerializedName("offlineCheckMaxHours")
    private int offlineCheckMaxHours;

    public int getIsStoreEnabled() {
        return isStoreEnabled;
    }

    public int getIsGenericShare() {
        return isGenericShare;
    }

    public int getIsGroupStudyEnabled() {
        return isGroupStudyEnabled;
    }

    public int getIsWatermarkActive() {
        return isWatermarkActive;
    }

    public int getIsWebSocketEnabled() {
        return isWebSocketEnabled;
    }

    public int getRestrictScreenCast() {
        return restrictScreenCast;
    }

    public int getSendSmsEnabled() {
        return sendSmsEnabled;
    }

    public int getIsNewStoreUI() {
        return isNewStoreUI;
    }

    public int getNewLoader() {
        return newLoader;
    }

    public int getIsWebStoreEnabled() {
        return isWebStoreEnabled;
    }

    public int getIsDiy() {
        return isDiy;
    }

    public int getIsActiveSubscriber() {
        return isActiveSubscriber;
    }

    public int getCanAssignLiveClass() {
        return canAssignLiveClass;
    }

    public int getIsCourseMultipleValidityEnabled() {
        return isCourseMultipleValidityEnabled;
    }

    public int getIsInternational() {
        return isInternational;
    }

    public int getIsPaymentEnabled() {
        return isPaymentEnabled;
    }

    public int getIsNotificationPanel() {
        return isNotificationPanel;
    }

    public int getIsVoiceNotes() {
        return isVoiceNotes;
    }

    public String getYoutubeKey() {
        return youtubeKey;
    }

    public String getYoutubeHtml() {
        return youtubeHtml;
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        return helpVideos;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getFacebookClientToken() {
        return facebookClientToken;
    }

    public String getImgMarketing() {
        return imgMarketing;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public String getOrgCreatedDate() {
        return orgCreatedDate;
    }

    public int getTotalSignedUp() {
        return totalSignedUp;
    }

    public int getTotalStudyMaterial() {
        return totalStudyMaterial;
    }

    public String getAppUsageStartDate() {
        return appUsageStartDate;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public int getIsInternationalFormat() {
        return isInternationalFormat;
    }

    public int getIsPostfix() {
        return isPostfix;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgAppColor() {
        return orgAppColor;
    }

    public JsonObject getContactUs() {
        return contactUs;
    }

    public String getWebStoreUrl() {
        return webStoreUrl;
    }

    public int getBuildType() {
        return buildType;
    }

    public int getOfflineDeletionOnLogout() {
        return offlineDeletionOnLogout;
    }

    public int getOfflineCheckMaxHours() {
        return offlineCheckMaxHours;
    }

    // Home screens: toolbar items, the app-sharing prompts and the category picker flag
    @Expose
    @SerializedName("toolbarItems")
    private ArrayList<ToolbarItem> toolbarItems;
    @Expose
    @SerializedName("appSharingData")
    private List<AppSharingData> appSharingDataList;
    @Expose
    @SerializedName("toShowCategorySelection")
    private int toShowCategorySelection;

    public ArrayList<ToolbarItem> getToolbarItems() {
        return toolbarItems;
    }

    public List<AppSharingData> getAppSharingDataList() {
        return appSharingDataList;
    }

    public void setAppSharingDataList(List<AppSharingData> appSharingDataList) {
        this.appSharingDataList = appSharingDataList;
    }

    public int getToShowCategorySelection() {
        return toShowCategorySelection;
    }

    // Side drawer of the homes: its options, the share button, the survey, the store link and the
    // attributes the user is identified with
    @Expose
    @SerializedName("drawerOptions")
    private ArrayList<DrawerOptionsModel> drawerOptions;
    @Expose
    @SerializedName("isShareOnFacebookVisible")
    private Integer isShareOnFacebookVisible;
    @Expose
    @SerializedName("surveyEnabled")
    private Integer surveyEnabled;
    @Expose
    @SerializedName("appUrl")
    private String appUrl;
    @Expose
    @SerializedName("countryCode")
    private String countryCode;
    @Expose
    @SerializedName("weCategory")
    private String weCategory;
    @Expose
    @SerializedName("weCohort")
    private String weCohort;
    @Expose
    @SerializedName("weIsBlacklisted")
    private Integer weIsBlacklisted;
    @Expose
    @SerializedName("weIsStore")
    private Integer weIsStore;
    @Expose
    @SerializedName("weIsSale")
    private Integer weIsSale;

    public ArrayList<DrawerOptionsModel> getDrawerOptions() {
        return drawerOptions;
    }

    public Integer getIsShareOnFacebookVisible() {
        return isShareOnFacebookVisible;
    }

    public Integer getSurveyEnabled() {
        return surveyEnabled;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getWeCategory() {
        return weCategory;
    }

    public String getWeCohort() {
        return weCohort;
    }

    public Integer getWeIsBlacklisted() {
        return weIsBlacklisted;
    }

    public Integer getWeIsStore() {
        return weIsStore;
    }

    public Integer getWeIsSale() {
        return weIsSale;
    }

    // Bulk-upload error list: where help and support opens
    @Expose
    @SerializedName("helpAndSupport")
    private HelpAndSupport helpAndSupport;

    public HelpAndSupport getHelpAndSupport() {
        return helpAndSupport;
    }

    public static class HelpAndSupport {
        @Expose
        @SerializedName("deeplink")
        private co.valmera.app.data.model.common.deeplink.DeeplinkModel deeplink;

        public co.valmera.app.data.model.common.deeplink.DeeplinkModel getDeeplink() {
            return deeplink;
        }
    }

    // Profile forms: the contact rules of the parent form
    @Expose
    @SerializedName("mobileRegex")
    private String mobileRegex;

    @Expose
    @SerializedName("countryISO")
    private String countryISO;

    /** OnboardingUtils.ContactChannel: which of a contact's mobile and email are required. */
    @Expose
    @SerializedName("saveUserInfoType")
    private Integer saveUserInfoType;

    public String getMobileRegex() {
        return mobileRegex;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public Integer getSaveUserInfoType() {
        return saveUserInfoType;
    }
}
