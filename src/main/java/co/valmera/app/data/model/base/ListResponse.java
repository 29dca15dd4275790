package co.valmera.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A server answer that carries one list (chapters, topics, library tests) under data.list.
 */
public class ListResponse<T> extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Data<T> data;

    public ArrayList<T> getList() {
        return data == null || data.list == null ? new ArrayList<>() : data.list;
    }

    static class Data<T> {
        @Expose
        @SerializedName("list")
        ArrayList<T> list;
    }
}
