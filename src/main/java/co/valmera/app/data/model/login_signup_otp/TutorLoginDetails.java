/*
 * Adds the tutor-specific fields of a login response to the shared user fields: id, qualification,
 * experience and the premium plan values. These are plain getter and setter pairs with no checks.
 * The premium fields are stored as given and never compared or combined here, so any decision
 * about the plan is made by whoever reads them.
 */
package co.valmera.app.data.model.login_signup_otp;

/**
 * A tutor's login: the user plus the tutor id, profile and premium plan.
 */
public class TutorLoginDetails extends UserLoginDetails {

    private int tutorId;
    private String qualification;
    private int experience;
    /**
     * A boxed Long, unlike the int fields, so it stays null when unset instead of 0. Callers that
     * unbox it to a long must check for null first.
     */
    private Long premiumExpiry;
    private int premiumStatus;
    private String premiumType;
    /**
     * Set only through setUpgradeToProModel. UpgradeToProModel declares no fields, so this object
     * carries nothing readable beyond its presence or absence.
     */
    private UpgradeToProModel upgradeToProModel;

    public int getTutorId() {
        return tutorId;
    }

    public void setTutorId(int tutorId) {
        this.tutorId = tutorId;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public Long getPremiumExpiry() {
        return premiumExpiry;
    }

    public void setPremiumExpiry(Long premiumExpiry) {
        this.premiumExpiry = premiumExpiry;
    }

    public int getPremiumStatus() {
        return premiumStatus;
    }

    public void setPremiumStatus(int premiumStatus) {
        this.premiumStatus = premiumStatus;
    }

    public String getPremiumType() {
        return premiumType;
    }

    public void setPremiumType(String premiumType) {
        this.premiumType = premiumType;
    }

    public UpgradeToProModel getUpgradeToProModel() {
        return upgradeToProModel;
    }

    public void setUpgradeToProModel(UpgradeToProModel upgradeToProModel) {
        this.upgradeToProModel = upgradeToProModel;
    }
}
