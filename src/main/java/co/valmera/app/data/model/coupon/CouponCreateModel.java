/*
 * Gathers a coupon's fields across the two creation steps and is turned into JSON by Gson for the
 * server. Every field is a boxed type or a String, so one step can leave the other step's fields
 * null, and with Gson's default settings null fields are left out of the written JSON. Each field
 * has only a plain getter and setter, and the class checks no value itself.
 */
package co.valmera.app.data.model.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A coupon as the two creation steps fill it in and the server stores it: the discount (type,
 * amount, cap, validity window, minimum order) from the first step, name, code, audience and
 * limits from the second. Times are epoch-ms strings; -1 means no end, no cap or no limit.
 */
public class CouponCreateModel {

    /**
     * discountType and creditMode are free strings; the class does not limit them to any set of
     * values.
     */
    @Expose
    @SerializedName("discountType")
    private String discountType;

    @Expose
    @SerializedName("creditMode")
    private String creditMode;

    /**
     * Float rather than float, so an amount not yet entered stays null instead of reading as 0.
     */
    @Expose
    @SerializedName("amount")
    private Float amount;

    @Expose
    @SerializedName("maxAmount")
    private Float maxAmount;

    /**
     * Kept as strings, so a time stays in the form the setter was given; nothing here parses the
     * start or end or compares them.
     */
    @Expose
    @SerializedName("startDateTime")
    private String startDateTime;

    @Expose
    @SerializedName("endDateTime")
    private String endDateTime;

    @Expose
    @SerializedName("minimumCartValueAllowed")
    private Float minimumCartValueAllowed;

    /**
     * Boolean rather than boolean, so an unset flag stays null and can be told apart from false;
     * the same holds for the other three flags.
     */
    @Expose
    @SerializedName("active")
    private Boolean active;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * name and code, like the audience flags and limits below, belong to the second step.
     */
    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("couponType")
    private String couponType;

    @Expose
    @SerializedName("applicableToAllStudents")
    private Boolean applicableToAllStudents;

    @Expose
    @SerializedName("applicableToAllCourses")
    private Boolean applicableToAllCourses;

    /**
     * Integer, so -1, a real count and an unset null are three distinct states; userLimit works
     * the same way.
     */
    @Expose
    @SerializedName("totalLimit")
    private Integer totalLimit;

    @Expose
    @SerializedName("userLimit")
    private Integer userLimit;

    @Expose
    @SerializedName("visible")
    private Boolean visible;

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getCreditMode() {
        return creditMode;
    }

    public void setCreditMode(String creditMode) {
        this.creditMode = creditMode;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public Float getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(Float maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Float getMinimumCartValueAllowed() {
        return minimumCartValueAllowed;
    }

    public void setMinimumCartValueAllowed(Float minimumCartValueAllowed) {
        this.minimumCartValueAllowed = minimumCartValueAllowed;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public Boolean getApplicableToAllStudents() {
        return applicableToAllStudents;
    }

    public void setApplicableToAllStudents(Boolean applicableToAllStudents) {
        this.applicableToAllStudents = applicableToAllStudents;
    }

    public Boolean getApplicableToAllCourses() {
        return applicableToAllCourses;
    }

    public void setApplicableToAllCourses(Boolean applicableToAllCourses) {
        this.applicableToAllCourses = applicableToAllCourses;
    }

    public Integer getTotalLimit() {
        return totalLimit;
    }

    public void setTotalLimit(Integer totalLimit) {
        this.totalLimit = totalLimit;
    }

    public Integer getUserLimit() {
        return userLimit;
    }

    public void setUserLimit(Integer userLimit) {
        this.userLimit = userLimit;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }
}
