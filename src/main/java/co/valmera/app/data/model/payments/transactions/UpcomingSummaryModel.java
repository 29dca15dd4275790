/*
 * Same shape as UnpaidSummaryModel: a base response whose "data" object Gson binds to a
 * FeeSummary, or null when the key is absent.
 */
package co.valmera.app.data.model.payments.transactions;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The upcoming instalments' summary under "data".
 */
public class UpcomingSummaryModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private FeeSummary summary;

    public FeeSummary getSummary() {
        return summary;
    }
}
