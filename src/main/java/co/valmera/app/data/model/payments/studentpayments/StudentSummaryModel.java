/*
 * Wraps a base response and binds its "data" object to a StudentPaymentSummary holding the four
 * totals. getStudentPaymentSummary returns null when the response has no "data".
 */
package co.valmera.app.data.model.payments.studentpayments;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A student's fee totals under "data".
 */
public class StudentSummaryModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private StudentPaymentSummary studentPaymentSummary;

    public StudentPaymentSummary getStudentPaymentSummary() {
        return studentPaymentSummary;
    }
}
