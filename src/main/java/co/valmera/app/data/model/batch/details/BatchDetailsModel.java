/*
 * Reads the answer to a batch lookup: the matching batches and their subjects, both under "data".
 */
package co.valmera.app.data.model.batch.details;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A batch looked up by its code, with the subjects taught in it.
 */
public class BatchDetailsModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Data data;

    /**
     * Null when the response has no "data", so callers check it before reaching the lists.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Gson builds Data through its default constructor and overwrites only the keys it finds.
         * A response that omits "batches" or "subjects" therefore gives an empty list, while an
         * explicit null still yields null.
         */
        @Expose
        @SerializedName("batches")
        private ArrayList<BatchBaseModel> batches = new ArrayList<>();
        @Expose
        @SerializedName("subjects")
        private ArrayList<NameId> subjects = new ArrayList<>();

        public ArrayList<BatchBaseModel> getBatches() {
            return batches;
        }

        public ArrayList<NameId> getSubjects() {
            return subjects;
        }
    }
}
