/*
 * Gson reads the body's "data" object into Data and its "list" array into NameId entries, which
 * callers reach through getData().getList(). Either getter returns null when its key is missing
 * from the JSON.
 */
package co.valmera.app.data.model.enquiry;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.NameId;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The organisation's tutors that enquiries can be assigned to.
 */
public class GetTutorResponse extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @Expose
        @SerializedName("list")
        private ArrayList<NameId> list;

        public ArrayList<NameId> getList() {
            return list;
        }
    }
}
