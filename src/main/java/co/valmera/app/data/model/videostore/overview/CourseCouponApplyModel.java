/*
 * Parses the apply-coupon reply: BaseResponseModel's common fields, a list of error messages and a
 * redemption holding its id.
 */
package co.valmera.app.data.model.videostore.overview;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to applying a coupon to courses: the redemption, or the errors that kept the
 * coupon from applying.
 */
public class CourseCouponApplyModel extends BaseResponseModel {

    /**
     * Error here is the nested class below, which hides java.lang.Error throughout this file; the
     * JDK type needs its full name here.
     */
    @Expose
    @SerializedName("errors")
    private List<Error> errors;
    @Expose
    @SerializedName("data")
    private Redemption data;

    public List<Error> getErrors() {
        return errors;
    }

    public Redemption getData() {
        return data;
    }

    public static class Error {
        @Expose
        @SerializedName("message")
        private String message;

        public String getMessage() {
            return message;
        }
    }

    public static class Redemption {
        @Expose
        @SerializedName("redemptionId")
        private String redemptionId;

        /**
         * A String, the same type that ApiService.releaseCoupon takes as its path segment.
         */
        public String getRedemptionId() {
            return redemptionId;
        }
    }
}
