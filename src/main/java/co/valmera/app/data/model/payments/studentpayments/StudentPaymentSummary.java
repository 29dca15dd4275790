package co.valmera.app.data.model.payments.studentpayments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A student's active instalments summed, tax included: all of them, the paid ones, the unpaid ones
 * and, among those, the overdue ones.
 */
public class StudentPaymentSummary {

    @Expose
    @SerializedName("totalAmount")
    private double totalAmount;
    @Expose
    @SerializedName("paidAmount")
    private double paidAmount;
    @Expose
    @SerializedName("pendingAmount")
    private double pendingAmount;
    @Expose
    @SerializedName("overdueAmount")
    private double overdueAmount;

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public double getPendingAmount() {
        return pendingAmount;
    }

    public double getOverdueAmount() {
        return overdueAmount;
    }
}
