/*
 * Turns login and profile JSON responses into typed session objects and reads a few flags from
 * them. Each static parser looks under the top-level "data" object, deserializes the "user" block
 * first, and branches on the user's role to fill a student, parent, tutor or guest subtype through
 * the shared setters declared here. parseLoginDetails reads data directly and expects organization
 * and user settings; parseUserDetails reads data.responseData and carries no tokens;
 * parseUserDetailsV2 reads data directly with tokens but no organization or settings. A null
 * result means the expected keys were absent or the role matched no branch.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.common.acceptance.PermissionAcceptance;
import co.valmera.app.data.model.signups.CountryResponse;
import co.valmera.app.utils.OnboardingUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.google.gson.reflect.TypeToken;

/**
 * Base holder for a signed-in session: user, organization, settings, acceptance, tokens and
 * creation date. The parsers here return role-specific subtypes of it, so callers get this type
 * back and check the concrete class for role fields.
 */
public class UserLoginDetails {

    private static final String USER_KEY = "user";
    private static final String ORG_KEY = "organization";
    private static final String COUNTRY_KEY = "countryList";
    private static final String USER_SETTINGS_KEY = "userSettings";
    private static final String TOKEN_KEY = "token";
    private static final String REFRESH_TOKEN_KEY = "refreshToken";
    private static final String TOKEN_EXPIRY_TIME_KEY = "tokenExpiryTime";
    private static final String NOTIFICATION_COUNT = "notificationCount";
    private static final String PERMISSION_ACCEPTANCE_KEY = "acceptance";
    private static final String USER_CREATED_DATE = "userCreatedDate";

    /**
     * Returns null, not an empty list, when "data" or its "countryList" key is missing, so callers
     * must check for null. Gson needs the TypeToken to keep the element type CountryResponse,
     * since ArrayList's type argument is erased at runtime.
     */
    public static ArrayList<CountryResponse> parseCountryList(JsonObject jsonObject) {
        ArrayList<CountryResponse> countryList = null;
        if (jsonObject.has("data")) {
            JsonObject object = jsonObject.getAsJsonObject("data");
            if (object.has(COUNTRY_KEY)) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<CountryResponse>>() {
                }.getType();
                countryList = gson.fromJson(object.getAsJsonArray(COUNTRY_KEY), type);
            }
        }

        return countryList;
    }

    /**
     * Reduces the organization's notification-panel value to one of two outcomes: YES's value when
     * it equals YES, otherwise NO's value. Any other value, such as a third TriState value or an
     * unexpected number, comes out as NO.
     */
    public static int parseIsNotificationEnabled(OrganizationDetails organizationDetails) {
        return organizationDetails.getIsNotificationPanel() == OnboardingUtils.TriState.YES.getValue() ?
                OnboardingUtils.TriState.YES.getValue() :
                OnboardingUtils.TriState.NO.getValue();
    }

    /**
     * Same two-way reduction as the notification flag, applied to the voice-notes value: only an
     * exact match with YES gives YES, and everything else gives NO.
     */
    public static int parseIsVoiceNotesEnabled(OrganizationDetails organizationDetails) {
        return organizationDetails.getIsVoiceNotes() == OnboardingUtils.TriState.YES.getValue() ?
                OnboardingUtils.TriState.YES.getValue() :
                OnboardingUtils.TriState.NO.getValue();
    }

    /**
     * Parses a full login response. The six keys for user, settings, organization, token, refresh
     * token and expiry must all be present; any JSON value, null included, counts as present. If
     * one is missing the method skips all parsing and returns null.
     */
    public static UserLoginDetails parseLoginDetails(JsonObject jsonObject) {
        // Only the guest branch assigns this variable. The student, parent and tutor branches
        // return directly, so reaching the final return means a guest result or null.
        GuestLoginDetails guestLoginDetails = null;
        Gson gson = new Gson();
        if (jsonObject.has("data")) {
            JsonObject object = jsonObject.getAsJsonObject("data");
            if (object.has(USER_KEY) && object.has(USER_SETTINGS_KEY)
                    && object.has(ORG_KEY) && object.has(TOKEN_KEY)
                    && object.has(REFRESH_TOKEN_KEY)
                    && object.has(TOKEN_EXPIRY_TIME_KEY)) {

                UserBaseModel user = gson.fromJson(object.getAsJsonObject(USER_KEY), UserBaseModel.class);
                UserSettings userSettings = gson.fromJson(object.getAsJsonObject(USER_SETTINGS_KEY), UserSettings.class);
                OrganizationDetails organizationDetails = gson.fromJson(object.getAsJsonObject(ORG_KEY), OrganizationDetails.class);
                // A JSON null token becomes a Java null. getAsString also accepts numbers, so an
                // expiry sent as the number 3600 is stored as the string "3600".
                String token = object.get(TOKEN_KEY).isJsonNull() ? null : object.get(TOKEN_KEY).getAsString();
                String refreshToken = object.get(REFRESH_TOKEN_KEY).isJsonNull() ? null : object.get(REFRESH_TOKEN_KEY).getAsString();
                String tokenExpiryTime = object.get(TOKEN_EXPIRY_TIME_KEY).isJsonNull() ? null : object.get(TOKEN_EXPIRY_TIME_KEY).getAsString();

                // The numeric user type picks the subtype. A type matching none of the four roles
                // leaves guestLoginDetails null, so the caller gets null even though the keys were
                // valid.
                if (user.getType() == OnboardingUtils.UserRole.STUDENT.getValue()) {

                    StudentLoginDetails studentLoginDetails = new StudentLoginDetails();
                    studentLoginDetails.setUser(user);
                    studentLoginDetails.setUserSettings(userSettings);
                    studentLoginDetails.setOrganizationDetails(organizationDetails);
                    studentLoginDetails.setToken(token);
                    studentLoginDetails.setRefreshToken(refreshToken);
                    studentLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    // The student branch calls get(...).isJsonNull() on course, institution and
                    // studentId, so these keys must exist in the object, even if their value is
                    // JSON null. A JSON null maps to null for text and to -1 for the id.
                    studentLoginDetails.setCourse(object.get("course").isJsonNull() ? null : object.get("course").getAsString());
                    studentLoginDetails.setInstitution(object.get("institution").isJsonNull() ? null : object.get("institution").getAsString());
                    studentLoginDetails.setUserCreatedDate(getUserCreatedDate(object));
                    studentLoginDetails.setStudentId(object.get("studentId").isJsonNull() ? -1 : object.get("studentId").getAsInt());
                    Type parentsType = new TypeToken<ArrayList<UserBaseModel>>() {
                    }.getType();
                    // If "parents" is absent, getAsJsonArray yields null and Gson's fromJson
                    // returns null for a null element, so the parent list stays null rather than
                    // empty.
                    studentLoginDetails.setParents(gson.fromJson(object.getAsJsonArray("parents"), parentsType));
                    return studentLoginDetails;
                } else if (user.getType() == OnboardingUtils.UserRole.PARENT.getValue()) {

                    ParentLoginDetails parentLoginDetails = new ParentLoginDetails();
                    parentLoginDetails.setUser(user);
                    parentLoginDetails.setUserSettings(userSettings);
                    parentLoginDetails.setOrganizationDetails(organizationDetails);
                    parentLoginDetails.setToken(token);
                    parentLoginDetails.setRefreshToken(refreshToken);
                    parentLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    parentLoginDetails.setUserCreatedDate(getUserCreatedDate(object));
                    // A JSON null parentId is stored as -1. The key itself must be present,
                    // because isJsonNull is called on the lookup result.
                    parentLoginDetails.setParentId(object.get("parentId").isJsonNull() ? -1 : object.get("parentId").getAsInt());
                    Type childType = new TypeToken<ArrayList<StudentBaseModel>>() {
                    }.getType();
                    // Children are read as StudentBaseModel rather than UserBaseModel, so entries
                    // carry the student-specific fields. An absent array leaves the list null.
                    parentLoginDetails.setChildren(gson.fromJson(object.getAsJsonArray("children"), childType));
                    return parentLoginDetails;
                } else if (user.getType() == OnboardingUtils.UserRole.TUTOR.getValue()) {
                    TutorLoginDetails tutorLoginDetails = new TutorLoginDetails();
                    tutorLoginDetails.setUser(user);
                    tutorLoginDetails.setUserSettings(userSettings);
                    tutorLoginDetails.setOrganizationDetails(organizationDetails);
                    tutorLoginDetails.setToken(token);
                    tutorLoginDetails.setRefreshToken(refreshToken);
                    tutorLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    // Tutor numbers use -1 for a JSON null (id, experience, premium status).
                    // premiumExpiry is a boxed Long, so a JSON null becomes null instead of a
                    // sentinel. Each of these keys must be present.
                    tutorLoginDetails.setTutorId(object.get("tutorId").isJsonNull() ? -1 : object.get("tutorId").getAsInt());
                    tutorLoginDetails.setQualification(object.get("qualification").isJsonNull() ? null : object.get("qualification").getAsString());
                    tutorLoginDetails.setExperience(object.get("experience").isJsonNull() ? -1 : object.get("experience").getAsInt());
                    tutorLoginDetails.setPremiumExpiry(object.get("premiumExpiry").isJsonNull() ? null : Long.valueOf(object.get("premiumExpiry").getAsLong()));
                    tutorLoginDetails.setPremiumStatus(object.get("premiumStatus").isJsonNull() ? -1 : object.get("premiumStatus").getAsInt());
                    tutorLoginDetails.setPremiumType(object.get("premiumType").isJsonNull() ? null : object.get("premiumType").getAsString());
                    tutorLoginDetails.setUserCreatedDate(getUserCreatedDate(object));
                    return tutorLoginDetails;
                } else if (user.getType() == OnboardingUtils.UserRole.GUEST.getValue()) {
                    // Unlike the other roles, guestId is null-checked before isJsonNull, so a
                    // missing key and a JSON null both give -1. This branch does not set user
                    // settings, even though they were parsed and are required above.
                    JsonElement guestId = object.get("guestId");
                    guestLoginDetails = new GuestLoginDetails(guestId != null && !guestId.isJsonNull() ? object.get("guestId").getAsInt() : -1);
                    guestLoginDetails.setUser(user);
                    guestLoginDetails.setToken(token);
                    guestLoginDetails.setRefreshToken(refreshToken);
                    guestLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    guestLoginDetails.setOrganizationDetails(organizationDetails);
                }
            }
        }

        // Reached with a guest object or with null. Null means missing "data", a missing required
        // key, or an unmatched role.
        return guestLoginDetails;
    }

    /**
     * Reads the stored notificationCount but does not return it. The count is reduced to YES's or
     * NO's value by comparing it with YES's value, so any count that differs from that value comes
     * out as NO.
     */
    public static int parseNotificationCount(UserLoginDetails responseModel) {
        return responseModel.getNotificationCount() == OnboardingUtils.TriState.YES.getValue() ?
                OnboardingUtils.TriState.YES.getValue() :
                OnboardingUtils.TriState.NO.getValue();
    }

    /**
     * Deserializes only the "user" block under "data". If either level is missing it returns null,
     * without checking settings or tokens.
     */
    public static UserBaseModel parseUser(JsonObject jsonObject) {
        if (jsonObject.has("data")) {
            JsonObject object = jsonObject.getAsJsonObject("data");
            if (object.has(USER_KEY)) {
                Gson gson = new Gson();
                return gson.fromJson(object.getAsJsonObject(USER_KEY), UserBaseModel.class);

            }
        }

        return null;
    }


    /**
     * Parses a profile response nested one level deeper, under data.responseData. It sets no
     * tokens or organization, so callers that need those must keep them from an earlier login
     * result. Only the "user" key is required before branching.
     */
    public static UserLoginDetails parseUserDetails(JsonObject requestParams) {
        Gson gson = new Gson();
        if (requestParams.has("data")) {
            JsonObject jsonObject = requestParams.getAsJsonObject("data");
            if (jsonObject.has("responseData")) {
                JsonObject newData = jsonObject.getAsJsonObject("responseData");
                if (newData.has(USER_KEY)) {
                    UserBaseModel user = gson.fromJson(newData.getAsJsonObject(USER_KEY), UserBaseModel.class);
                    // Settings and acceptance are optional here. A missing key gives null instead
                    // of skipping the whole parse, unlike parseLoginDetails.
                    UserSettings userSettings = newData.has(USER_SETTINGS_KEY) ? gson.fromJson(newData.getAsJsonObject(USER_SETTINGS_KEY), UserSettings.class) : null;
                    PermissionAcceptance acceptance = newData.has(PERMISSION_ACCEPTANCE_KEY) ? gson.fromJson(newData.getAsJsonObject(PERMISSION_ACCEPTANCE_KEY), PermissionAcceptance.class) : null;
                    // Student, parent and tutor results need settings. If settings are absent for
                    // those roles, every branch is skipped and null is returned. A guest is
                    // accepted either way.
                    if (userSettings != null && user.getType() == OnboardingUtils.UserRole.STUDENT.getValue()) {

                        StudentLoginDetails studentLoginDetails = new StudentLoginDetails();
                        studentLoginDetails.setUser(user);
                        studentLoginDetails.setUserSettings(userSettings);
                        studentLoginDetails.setPermissionAcceptance(acceptance);
                        studentLoginDetails.setCourse(newData.get("course").isJsonNull() ? null : newData.get("course").getAsString());
                        studentLoginDetails.setInstitution(newData.get("institution").isJsonNull() ? null : newData.get("institution").getAsString());
                        studentLoginDetails.setStudentId(newData.get("studentId").isJsonNull() ? -1 : newData.get("studentId").getAsInt());
                        studentLoginDetails.setUserCreatedDate(getUserCreatedDate(newData));
                        Type parentsType = new TypeToken<ArrayList<UserBaseModel>>() {
                        }.getType();
                        studentLoginDetails.setParents(gson.fromJson(newData.getAsJsonArray("parents"), parentsType));

                        return studentLoginDetails;
                    } else if (userSettings != null && user.getType() == OnboardingUtils.UserRole.PARENT.getValue()) {

                        ParentLoginDetails parentLoginDetails = new ParentLoginDetails();
                        parentLoginDetails.setUser(user);
                        parentLoginDetails.setUserSettings(userSettings);
                        parentLoginDetails.setPermissionAcceptance(acceptance);
                        parentLoginDetails.setParentId(newData.get("parentId").isJsonNull() ? -1 : newData.get("parentId").getAsInt());
                        parentLoginDetails.setUserCreatedDate(getUserCreatedDate(newData));
                        Type childType = new TypeToken<ArrayList<StudentBaseModel>>() {
                        }.getType();
                        parentLoginDetails.setChildren(gson.fromJson(newData.getAsJsonArray("children"), childType));
                        return parentLoginDetails;
                    } else if (userSettings != null && user.getType() == OnboardingUtils.UserRole.TUTOR.getValue()) {

                        TutorLoginDetails tutorLoginDetails = new TutorLoginDetails();
                        tutorLoginDetails.setUser(user);
                        tutorLoginDetails.setUserSettings(userSettings);
                        tutorLoginDetails.setPermissionAcceptance(acceptance);
                        tutorLoginDetails.setTutorId(newData.get("tutorId").isJsonNull() ? -1 : newData.get("tutorId").getAsInt());
                        tutorLoginDetails.setQualification(newData.get("qualification").isJsonNull() ? null : newData.get("qualification").getAsString());
                        tutorLoginDetails.setExperience(newData.get("experience").isJsonNull() ? -1 : newData.get("experience").getAsInt());
                        tutorLoginDetails.setPremiumExpiry(newData.get("premiumExpiry").isJsonNull() ? null : Long.valueOf(newData.get("premiumExpiry").getAsLong()));
                        tutorLoginDetails.setPremiumStatus(newData.get("premiumStatus").isJsonNull() ? -1 : newData.get("premiumStatus").getAsInt());
                        tutorLoginDetails.setPremiumType(newData.get("premiumType").isJsonNull() ? null : newData.get("premiumType").getAsString());
                        tutorLoginDetails.setUserCreatedDate(getUserCreatedDate(newData));
                        // The "upgradeToPro" key must exist because isJsonNull is called on its
                        // lookup. When its value is JSON null the model stays unset; otherwise the
                        // object is deserialized into UpgradeToProModel.
                        JsonObject upgradeToProObj = null;
                        if (!newData.get("upgradeToPro").isJsonNull())
                            upgradeToProObj = newData.get("upgradeToPro").getAsJsonObject();

                        if (upgradeToProObj != null)
                            tutorLoginDetails.setUpgradeToProModel(new Gson().fromJson(upgradeToProObj, UpgradeToProModel.class));

                        return tutorLoginDetails;
                    } else if (user.getType() == OnboardingUtils.UserRole.GUEST.getValue()) {
                        JsonElement guestId = newData.get("guestId");
                        GuestLoginDetails guestLoginDetails = new GuestLoginDetails(guestId != null && !guestId.isJsonNull() ? newData.get("guestId").getAsInt() : -1);
                        guestLoginDetails.setUser(user);
                        if (userSettings != null) {
                            guestLoginDetails.setUserSettings(userSettings);
                        }
                        return guestLoginDetails;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Login-style parse without organization or user settings: "user" and the three token keys
     * must be present under "data". Role fields are filled as in parseLoginDetails, and null is
     * returned for missing keys or an unmatched role.
     */
    public static UserLoginDetails parseUserDetailsV2(JsonObject requestParams) {
        Gson gson = new Gson();
        if (requestParams.has("data")) {
            JsonObject jsonObject = requestParams.getAsJsonObject("data");
            // A key counts as present even when its value is JSON null, so a response with
            // "token": null passes this check and yields a null token.
            if (jsonObject.has(USER_KEY)
                    && jsonObject.has(TOKEN_KEY)
                    && jsonObject.has(REFRESH_TOKEN_KEY)
                    && jsonObject.has(TOKEN_EXPIRY_TIME_KEY)) {

                UserBaseModel user = gson.fromJson(jsonObject.getAsJsonObject(USER_KEY), UserBaseModel.class);
                String token = jsonObject.get(TOKEN_KEY).isJsonNull() ? null : jsonObject.get(TOKEN_KEY).getAsString();
                String refreshToken = jsonObject.get(REFRESH_TOKEN_KEY).isJsonNull() ? null : jsonObject.get(REFRESH_TOKEN_KEY).getAsString();
                String tokenExpiryTime = jsonObject.get(TOKEN_EXPIRY_TIME_KEY).isJsonNull() ? null : jsonObject.get(TOKEN_EXPIRY_TIME_KEY).getAsString();


                // The branches match parseLoginDetails, minus the settings and organization
                // setters. Role keys such as course, parentId or tutorId must exist in the object,
                // while guestId may be absent.
                if (user.getType() == OnboardingUtils.UserRole.STUDENT.getValue()) {

                    StudentLoginDetails studentLoginDetails = new StudentLoginDetails();
                    studentLoginDetails.setUser(user);
                    studentLoginDetails.setToken(token);
                    studentLoginDetails.setRefreshToken(refreshToken);
                    studentLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    studentLoginDetails.setCourse(jsonObject.get("course").isJsonNull() ? null : jsonObject.get("course").getAsString());
                    studentLoginDetails.setInstitution(jsonObject.get("institution").isJsonNull() ? null : jsonObject.get("institution").getAsString());
                    studentLoginDetails.setStudentId(jsonObject.get("studentId").isJsonNull() ? -1 : jsonObject.get("studentId").getAsInt());
                    studentLoginDetails.setUserCreatedDate(getUserCreatedDate(jsonObject));
                    Type parentsType = new TypeToken<ArrayList<UserBaseModel>>() {
                    }.getType();
                    studentLoginDetails.setParents(gson.fromJson(jsonObject.getAsJsonArray("parents"), parentsType));

                    return studentLoginDetails;
                } else if (user.getType() == OnboardingUtils.UserRole.PARENT.getValue()) {

                    ParentLoginDetails parentLoginDetails = new ParentLoginDetails();
                    parentLoginDetails.setUser(user);
                    parentLoginDetails.setToken(token);
                    parentLoginDetails.setRefreshToken(refreshToken);
                    parentLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    parentLoginDetails.setParentId(jsonObject.get("parentId").isJsonNull() ? -1 : jsonObject.get("parentId").getAsInt());
                    parentLoginDetails.setUserCreatedDate(getUserCreatedDate(jsonObject));
                    Type childType = new TypeToken<ArrayList<StudentBaseModel>>() {
                    }.getType();
                    parentLoginDetails.setChildren(gson.fromJson(jsonObject.getAsJsonArray("children"), childType));
                    return parentLoginDetails;
                } else if (user.getType() == OnboardingUtils.UserRole.TUTOR.getValue()) {

                    TutorLoginDetails tutorLoginDetails = new TutorLoginDetails();
                    tutorLoginDetails.setUser(user);
                    tutorLoginDetails.setToken(token);
                    tutorLoginDetails.setRefreshToken(refreshToken);
                    tutorLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    tutorLoginDetails.setTutorId(jsonObject.get("tutorId").isJsonNull() ? -1 : jsonObject.get("tutorId").getAsInt());
                    tutorLoginDetails.setQualification(jsonObject.get("qualification").isJsonNull() ? null : jsonObject.get("qualification").getAsString());
                    tutorLoginDetails.setExperience(jsonObject.get("experience").isJsonNull() ? -1 : jsonObject.get("experience").getAsInt());
                    tutorLoginDetails.setPremiumExpiry(jsonObject.get("premiumExpiry").isJsonNull() ? null : Long.valueOf(jsonObject.get("premiumExpiry").getAsLong()));
                    tutorLoginDetails.setPremiumStatus(jsonObject.get("premiumStatus").isJsonNull() ? -1 : jsonObject.get("premiumStatus").getAsInt());
                    tutorLoginDetails.setPremiumType(jsonObject.get("premiumType").isJsonNull() ? null : jsonObject.get("premiumType").getAsString());
                    tutorLoginDetails.setUserCreatedDate(getUserCreatedDate(jsonObject));
                    return tutorLoginDetails;
                } else if (user.getType() == OnboardingUtils.UserRole.GUEST.getValue()) {
                    // Missing guestId and JSON-null guestId both give -1, because the lookup
                    // result is checked for null before isJsonNull.
                    JsonElement guestId = jsonObject.get("guestId");
                    GuestLoginDetails guestLoginDetails = new GuestLoginDetails(guestId != null && !guestId.isJsonNull() ? jsonObject.get("guestId").getAsInt() : -1);
                    guestLoginDetails.setUser(user);
                    guestLoginDetails.setToken(token);
                    guestLoginDetails.setRefreshToken(refreshToken);
                    guestLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    return guestLoginDetails;
                }
            }
        }
        return null;
    }

    /**
     * Stays -1 unless the JSON carries notificationCount or setNotificationCount is called. None
     * of the parsers in this class set it.
     */
    public int getNotificationCount() {
        return notificationCount;
    }

    public OrganizationDetails getOrganizationDetails() {
        return organizationDetails;
    }

    public PermissionAcceptance getPermissionAcceptance() {
        return permissionAcceptance;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getToken() {
        return token;
    }

    public String getTokenExpiryTime() {
        return tokenExpiryTime;
    }

    public UserBaseModel getUser() {
        return user;
    }

    public String getUserCreatedDate() {
        return userCreatedDate;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public void setOrganizationDetails(OrganizationDetails organizationDetails) {
        this.organizationDetails = organizationDetails;
    }

    public void setPermissionAcceptance(PermissionAcceptance permissionAcceptance) {
        this.permissionAcceptance = permissionAcceptance;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenExpiryTime(String tokenExpiryTime) {
        this.tokenExpiryTime = tokenExpiryTime;
    }

    public void setUser(UserBaseModel user) {
        this.user = user;
    }

    public void setUserCreatedDate(String userCreatedDate) {
        this.userCreatedDate = userCreatedDate;
    }

    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    /**
     * Returns the creation date as text, or null when the key is absent or JSON null. The presence
     * check uses a literal that equals USER_CREATED_DATE, so both lookups name the same key. Every
     * role branch in the three parsers uses this helper for its created date.
     */
    public static String getUserCreatedDate(JsonObject requestParams) {
        return requestParams.has("userCreatedDate") && !requestParams.get(USER_CREATED_DATE).isJsonNull() ? requestParams.get(USER_CREATED_DATE).getAsString() : null;
    }

    public class UserSettings {
        @SerializedName("emails")
        @Expose
        public int emails;
        @SerializedName("notifications")
        @Expose
        public int notifications;
        @SerializedName("sms")
        @Expose
        public int sms;

        public int getEmails() {
            return emails;
        }

        public int getNotifications() {
            return notifications;
        }

        public int getSms() {
            return sms;
        }

        public void setEmails(int emails) {
            this.emails = emails;
        }

        public void setNotifications(int notifications) {
            this.notifications = notifications;
        }

        public void setSms(int sms) {
            this.sms = sms;
        }
    }

    @SerializedName("user")
    @Expose
    private UserBaseModel user;
    @SerializedName("organization")
    @Expose
    private OrganizationDetails organizationDetails;
    @SerializedName("acceptance")
    @Expose
    private PermissionAcceptance permissionAcceptance;
    @SerializedName("userSettings")
    @Expose
    private UserSettings userSettings;
    @SerializedName(TOKEN_KEY)
    @Expose
    private String token;
    @SerializedName(REFRESH_TOKEN_KEY)
    @Expose
    private String refreshToken;
    @SerializedName(TOKEN_EXPIRY_TIME_KEY)
    @Expose
    private String tokenExpiryTime;
    /**
     * Starts at -1, and both Gson, through the implicit no-arg constructor, and the static
     * parsers, through new, keep that value when the JSON has no count.
     */
    @SerializedName(NOTIFICATION_COUNT)
    @Expose
    private int notificationCount = -1;
    @SerializedName(USER_CREATED_DATE)
    @Expose
    private String userCreatedDate;
}
