package co.valmera.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A list of choices (a batch's subjects, its faculties) under "data".
 */
public class NameIdListResponse extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private ArrayList<NameId> data;

    public ArrayList<NameId> getData() {
        return data;
    }
}
