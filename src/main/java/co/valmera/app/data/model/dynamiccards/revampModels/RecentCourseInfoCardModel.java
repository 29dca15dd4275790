/*
 * Holds the purchase details Gson reads from a checkout deeplink's JSON. Every field is a boxed
 * type or a string, so each is null when its key is absent, and only courseName has a setter.
 */
package co.valmera.app.data.model.dynamiccards.revampModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The course a checkout deeplink carries (as JSON in its paramFour): the courses bought, the price,
 * the coupon and where the payment returns.
 */
public class RecentCourseInfoCardModel {

    /**
     * The course ids as a list of Integer; courseStringArray below holds the courses again as one
     * string, and the class does not keep the two in step.
     */
    @Expose
    @SerializedName("courseList")
    private ArrayList<Integer> courseList;
    @Expose
    @SerializedName("courseName")
    private String courseName;
    @Expose
    @SerializedName("currentAmount")
    private Double currentAmount;
    /**
     * An Integer rather than a Boolean, since the JSON gives this flag as a number.
     */
    @Expose
    @SerializedName("isCouponApplied")
    private Integer isCouponApplied;
    @Expose
    @SerializedName("couponCode")
    private String couponCode;
    /**
     * installmentId and deliveryAddressId are Integer, so an absent one stays null rather than 0.
     */
    @Expose
    @SerializedName("installmentId")
    private Integer installmentId;
    @Expose
    @SerializedName("courseStringArray")
    private String courseStringArray;
    @Expose
    @SerializedName("deliveryAddressId")
    private Integer deliveryAddressId;
    @Expose
    @SerializedName("returnUrl")
    private String returnUrl;

    public ArrayList<Integer> getCourseList() {
        return courseList;
    }

    public String getCourseName() {
        return courseName;
    }

    /**
     * The only setter, so code can replace the course name after parsing.
     */
    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public Double getCurrentAmount() {
        return currentAmount;
    }

    public Integer getIsCouponApplied() {
        return isCouponApplied;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public Integer getInstallmentId() {
        return installmentId;
    }

    public String getCourseStringArray() {
        return courseStringArray;
    }

    public Integer getDeliveryAddressId() {
        return deliveryAddressId;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
