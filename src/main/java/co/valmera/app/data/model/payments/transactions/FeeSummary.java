package co.valmera.app.data.model.payments.transactions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The total, tax included, and the count of the instalments a fee list matches.
 */
public class FeeSummary {

    @Expose
    @SerializedName("totalAmount")
    private double totalAmount;
    @Expose
    @SerializedName("count")
    private int count;

    public double getTotalAmount() {
        return totalAmount;
    }

    public int getCount() {
        return count;
    }
}
