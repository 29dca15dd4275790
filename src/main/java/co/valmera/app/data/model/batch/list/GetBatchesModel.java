/*
 * Unwraps one page of batches, and the total the server reports, from "data".
 */
package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** One page of the tutor's batches. */
public class GetBatchesModel extends BaseResponseModel {

    @SerializedName("data")
    private Data data;

    public ArrayList<BatchModel> getBatches() {
        // Never returns null: missing data or a missing list gives an empty list, so callers can
        // iterate without checks.
        return data == null || data.batches == null ? new ArrayList<>() : data.batches;
    }

    public int getTotal() {
        // 0 when data is missing; otherwise the server's total, which need not equal
        // getBatches().size().
        return data == null ? 0 : data.total;
    }

    static class Data {
        @SerializedName("batches")
        ArrayList<BatchModel> batches;

        @SerializedName("total")
        int total;
    }
}
