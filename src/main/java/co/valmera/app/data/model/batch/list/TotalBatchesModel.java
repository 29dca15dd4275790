/*
 * Unwraps the batches a tutor may see from "data.batches" as BatchList entries.
 */
package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The batches a tutor may see, under "data".
 */
public class TotalBatchesModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private TotalBatches totalBatches;

    /**
     * Null when the response lacks "data".
     */
    public TotalBatches getTotalBatches() {
        return totalBatches;
    }

    public static class TotalBatches {
        @Expose
        @SerializedName("batches")
        private ArrayList<BatchList> batchesList;

        /**
         * Unlike GetBatchesModel, there is no empty-list fallback: a missing "batches" key leaves
         * this null, so check it before iterating.
         */
        public ArrayList<BatchList> getBatchesList() {
            return batchesList;
        }
    }
}
